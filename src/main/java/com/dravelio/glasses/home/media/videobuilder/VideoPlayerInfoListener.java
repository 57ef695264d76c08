/*
 * Logs every MediaPlayer info event with its what and extra codes and returns false, reporting the
 * event as not handled.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.media.MediaPlayer;

import app.log.AppLog;

public final class VideoPlayerInfoListener implements MediaPlayer.OnInfoListener {
    @Override // android.media.MediaPlayer.OnInfoListener
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        int marker = VideoBuilderTemplateActivity.INIT_MARKER;
        AppLog.logDebug("VideoBuilderTemplate", "MediaPlayer info: what=" + what + ", extra=" + extra);
        return false;
    }
}
