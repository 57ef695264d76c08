/*
 * Logs playback failures of the export success preview under the ExportSuccess tag. Each entry
 * holds the file path, the error code name, the message, and the cause's class and message, or
 * "null" when there is no cause.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.log.AppLog;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public final class ExportSuccessPlayerListener implements Player.Listener {
    public final String path;

    public ExportSuccessPlayerListener(String path) {
        this.path = path;
    }

    @Override
    public final void onPlayerError(PlaybackException playerError) {
        String errorCode = playerError.getErrorCodeName();
        Throwable cause = playerError.getCause();
        AppLog.logError("ExportSuccess", "Success page play error, path=" + this.path + ", errorCode=" + errorCode + ", message=" + playerError.getMessage() + ", cause=" + (cause == null ? "null" : cause.getClass().getSimpleName() + ":" + cause.getMessage()));
    }
}
