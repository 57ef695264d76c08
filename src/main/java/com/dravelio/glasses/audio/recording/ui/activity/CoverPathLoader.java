/*
 * Exports a summary PDF when subscribed. The view model's transcript text is first passed through
 * plainText, then handed to the exporter with the current title, and the result goes to onNext.
 * Both values are read at subscription time, not when the loader is built. Checked failures are
 * rethrown unchecked for RxJava's error path.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

public final class CoverPathLoader implements ObservableOnSubscribe {
    public final PlaybackStateHolder holder;

    public CoverPathLoader(PlaybackStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        PlaybackStateHolder holder = this.holder;
        try {
            // The transcript is cast to String straight from the observable, so it must hold a
            // String or null at this point.
            String condensedText = com.bumptech.glide.MediaExportHelpers.plainText((String) holder.owner.activity.viewModel.transcriptText.mValue);
            PlayRecordActivity activity = holder.owner.activity;
            emitter.onNext(com.bumptech.glide.MediaExportHelpers.exportSummaryPdf(activity, (String) activity.viewModel.titleText.mValue, condensedText));
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
