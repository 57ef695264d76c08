/*
 * Handles a failed video config command sent from the settings dialog. It releases the pending
 * generation for the handle, session id and key captured when the command was sent, and logs the
 * error code. It then calls updateCameraState so the screen is refreshed after the failure.
 */
package app.debug.actions;

import app.log.AppLog;
import com.dravelio.glasses.home.setting.VideoConfigCallback;
import device.firmware.VideoSettingState;
import device.firmware.VideoStateHolder;

public final class VideoConfigErrorTask
implements Runnable {
    /**
     * Holds the VideoConfigCallback despite its name; run uses the callback's helper.
     */
    public final VideoConfigCallback activity;
    public final String sessionKey;
    public final long sessionId;
    public final int handle;
    public final int errorCode;

    public VideoConfigErrorTask(VideoConfigCallback videoConfigCallback, String sessionKey, long sessionId, int handle, int errorCode) {
        this.activity = videoConfigCallback;
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.handle = handle;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        VideoConfigCallback videoConfigCallback = this.activity;
        VideoSettingState videoState = VideoStateHolder.videoState;
        videoState.clearPending(handle, sessionId, sessionKey);
        AppLog.logTrace("sendVideoConfig error : " + this.errorCode);
        videoConfigCallback.helper.updateCameraState();
    }
}
