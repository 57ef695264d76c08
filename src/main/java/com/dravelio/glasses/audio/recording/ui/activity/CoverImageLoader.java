package com.dravelio.glasses.audio.recording.ui.activity;

/**
 * Emits one value built from the current title and waveformDataProvider. Any exception is rethrown
 * unchecked.
 */
public final class CoverImageLoader implements Fb.i_2 {
    public final PlaybackStateHolder holder;

    public CoverImageLoader(PlaybackStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void h(Rb.i_2 emitter) {
        try {
            PlayRecordActivity activity = this.holder.owner.activity;
            emitter.b(com.bumptech.glide.f_2.m(activity, (String) activity.viewModel.titleText.value, activity.waveformDataProvider));
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
