/*
 * Exports the transcript as a PDF when subscribed, and emits the exporter's result through onNext.
 * The exporter gets the activity, the view model's current title and the transcription adapter.
 * Checked failures are wrapped in RuntimeException so RxJava reports them through onError.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableEmitter;

public final class CoverImageLoader implements ObservableOnSubscribe {
    public final PlaybackStateHolder holder;

    public CoverImageLoader(PlaybackStateHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void subscribe(ObservableEmitter emitter) {
        try {
            PlayRecordActivity activity = this.holder.owner.activity;
            emitter.onNext(com.bumptech.glide.MediaExportHelpers.exportTranscriptPdf(activity, (String) activity.viewModel.titleText.mValue, activity.waveformDataProvider));
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
