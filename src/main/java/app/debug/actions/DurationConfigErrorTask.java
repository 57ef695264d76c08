/*
 * Runs on the UI thread after a video-config send fails, clearing the pending generation for the
 * handle and session that issued it, then logging the error code.
 */
package app.debug.actions;

import app.log.AppLog;
import device.firmware.VideoSettingState;
import device.firmware.VideoStateHolder;

public final class DurationConfigErrorTask implements Runnable {
    public final String sessionKey;
    public final long sessionId;
    public final int handle;
    public final int errorCode;

    /**
     * The parameter order is handle, errorCode, key, id, unlike the field order, and callers
     * follow the parameter order.
     */
    public DurationConfigErrorTask(int handle, int errorCode, String sessionKey, long sessionId) {
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.handle = handle;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        VideoSettingState videoState = VideoStateHolder.videoState;
        // Clearing by handle and session together releases only the pending state that this failed
        // send reserved.
        videoState.clearPending(handle, sessionId, sessionKey);
        AppLog.logTrace("sendVideoConfig error:" + this.errorCode);
    }
}
