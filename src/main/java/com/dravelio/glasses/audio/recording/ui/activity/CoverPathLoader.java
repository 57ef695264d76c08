package com.dravelio.glasses.audio.recording.ui.activity;

/**
 * Emits one value built from the title and the converted transcript text. Any exception is
 * rethrown unchecked to the emitter's caller.
 */
public final class CoverPathLoader implements Fb.i_2 {
    public final PlaybackStateHolder holder;

    public CoverPathLoader(PlaybackStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void h(Rb.i_2 emitter) {
        PlaybackStateHolder holder = this.holder;
        try {
            String condensedText = com.bumptech.glide.e_2.Q((String) holder.owner.activity.viewModel.transcriptText.value);
            PlayRecordActivity activity = holder.owner.activity;
            emitter.b(com.bumptech.glide.f_2.l(activity, (String) activity.viewModel.titleText.value, condensedText));
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
