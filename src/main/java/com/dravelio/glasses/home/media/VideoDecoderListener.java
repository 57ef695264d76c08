/*
 * Only logs for a VideoFragment: the decoder name and initialization duration when a video decoder
 * starts, and codec errors with their throwable. The fragment's url is read at each callback, so
 * each log shows the URL current at that moment.
 */
package com.dravelio.glasses.home.media;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import app.log.AppLog;

public final class VideoDecoderListener implements AnalyticsListener {

    public final VideoFragment fragment;

    public VideoDecoderListener(VideoFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onVideoDecoderInitialized(AnalyticsListener.EventTime eventTime, String decoder, long initializedTimestampMs, long durationMs) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("VideoFragment, video decoder initialized, decoder = ");
        sb2.append(decoder);
        sb2.append(", durationMs = ");
        sb2.append(durationMs);
        sb2.append(", videoUrl = ");
        sb2.append(this.fragment.url);
        AppLog.logInfoDefault(sb2.toString());
    }

    @Override
    public final void onVideoCodecError(AnalyticsListener.EventTime eventTime, Exception e) {
        AppLog.logErrorWithThrowable("VideoFragment", "Video codec error, videoUrl = " + this.fragment.url, e);
    }
}
