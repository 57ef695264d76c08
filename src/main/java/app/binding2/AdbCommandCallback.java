/*
 * Logs the result of one device command, with the message chosen by mode: 0 is the AI reply-mode
 * command, 1 is the audio start, and any other value is the video start. A failure logs the error
 * code, and a success logs a verbose or debug confirmation.
 */
package app.binding2;

import app.avi.util.CommonHelpers;
import app.log.AppLog;


import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class AdbCommandCallback implements CRPCommandCallback {
    public final int mode;

    public AdbCommandCallback(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onFailure(int errorCode) {
        switch (this.mode) {
            case 0:
                app.format.LogFormatter.logFailure(errorCode, "bk ai replymode failed: ");
                break;
            case 1:
                AppLog.logError("AdbDeviceControl", "start_audio failed: " + errorCode);
                break;
            // Any mode other than 0 or 1, negative values included, is reported as the video
            // start.
            default:
                AppLog.logError("AdbDeviceControl", "start_video failed: " + errorCode);
                break;
        }
    }

    @Override
    public final void onSuccess() {
        switch (this.mode) {
            case 0:
                CommonHelpers.logVerbose("bk ai replymode sent");
                break;
            case 1:
                AppLog.logDebug("AdbDeviceControl", "start_audio success");
                break;
            default:
                AppLog.logDebug("AdbDeviceControl", "start_video success");
                break;
        }
    }
}
