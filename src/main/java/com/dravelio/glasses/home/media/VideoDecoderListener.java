package com.dravelio.glasses.home.media;

import decoder.DecoderListener;
import app.log.AppLog;

/**
 * Logs decoder events only. Both callbacks include the fragment url so log lines can be matched to
 * a video.
 */
public final class VideoDecoderListener implements DecoderListener {

    public final VideoFragment fragment;

    public VideoDecoderListener(VideoFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onDecoderInitialized(long durationMs, String decoder) {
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
    public final void onCodecError(Exception e) {
        AppLog.logErrorWithThrowable("VideoFragment", "Video codec error, videoUrl = " + this.fragment.url, e);
    }
}
