/*
 * Logs MediaPlayer errors with their what and extra codes. Returning false reports the error as
 * unhandled, so MediaPlayer goes on to call its completion listener, if one is set.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.log.AppLog;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        int initMarker = VideoBuilderTemplateActivity.INIT_MARKER;
        AppLog.logError("VideoBuilderTemplate", "MediaPlayer error: what=" + what + ", extra=" + extra);
        return false;
    }
}
