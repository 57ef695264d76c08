/*
 * Receives the result of a video-config command for the duration screen and moves the follow-up
 * work onto that activity's UI thread. It carries the session key, session id, generation handle
 * and sent config, so each posted task can match the result to the session and generation that
 * issued it.
 */
package app.debug.actions;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.home.setting.SettingCameraDurationActivity;

public final class DurationCommandCallback implements CRPCommandCallback {
    public final SettingCameraDurationActivity activity;
    public final String sessionKey;
    public final long sessionId;
    public final int handle;
    public final VideoConfig config;

    public DurationCommandCallback(SettingCameraDurationActivity settingCameraDurationActivity, String sessionKey, long sessionId, int handle, VideoConfig videoConfig) {
        this.activity = settingCameraDurationActivity;
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.handle = handle;
        this.config = videoConfig;
    }

    @Override
    public final void onFailure(int errorCode) {
        long sessionId2 = this.sessionId;
        int handle2 = this.handle;
        String sessionKey2 = this.sessionKey;
        DurationConfigErrorTask task = new DurationConfigErrorTask( handle2, errorCode, sessionKey2, sessionId2);
        this.activity.runOnUiThread(task);
    }

    @Override
    public final void onSuccess() {
        int handle = this.handle;
        VideoConfig videoConfig = this.config;
        String sessionKey = this.sessionKey;
        long sessionId = this.sessionId;
        VideoResultTask task = new VideoResultTask(this, sessionKey, sessionId, handle, videoConfig);
        this.activity.runOnUiThread(task);
    }
}
