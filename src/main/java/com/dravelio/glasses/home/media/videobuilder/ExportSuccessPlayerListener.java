package com.dravelio.glasses.home.media.videobuilder;

import app.log.AppLog;
import player.PlayerError;
import player.PlayerListener;

/**
 * Logs playback failures on the export success page together with the played path; nothing else is
 * done on error.
 */
public final class ExportSuccessPlayerListener implements PlayerListener {
    public final String path;

    public ExportSuccessPlayerListener(String path) {
        this.path = path;
    }

    @Override
    public final void onPlayerError(PlayerError playerError) {
        String errorCode = playerError.getErrorCode();
        Throwable cause = playerError.getCause();
        // A missing cause is logged as "null" rather than dereferenced.
        AppLog.logError("ExportSuccess", "Success page play error, path=" + this.path + ", errorCode=" + errorCode + ", message=" + playerError.getMessage() + ", cause=" + (cause == null ? "null" : cause.getClass().getSimpleName() + ":" + cause.getMessage()));
    }
}
