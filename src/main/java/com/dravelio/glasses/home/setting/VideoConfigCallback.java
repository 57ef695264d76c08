/*
 * Relays the outcome of a video configuration command to the camera settings screen, posting a
 * task through the helper to the activity's UI thread. On success the task is a
 * VideoDurationSaveTask carrying the config and mode. On failure it is a VideoConfigErrorTask
 * carrying the error code. Both tasks also receive the callback itself, the device address,
 * timestamp and command id.
 */
package com.dravelio.glasses.home.setting;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.VideoConfig;

import app.debug.actions.VideoConfigErrorTask;
import app.debug.actions.VideoDurationSaveTask;

public final class VideoConfigCallback implements CRPCommandCallback {

    public final SettingCameraHelper helper;
    public final long timestamp;
    public final String address;
    public final int commandId;
    public final VideoConfig videoConfig;
    public final int mode;

    public VideoConfigCallback(
            SettingCameraHelper helper,
            String address,
            long timestamp,
            int commandId,
            VideoConfig videoConfig,
            int mode) {
        this.helper = helper;
        this.address = address;
        this.timestamp = timestamp;
        this.commandId = commandId;
        this.videoConfig = videoConfig;
        this.mode = mode;
    }

    @Override
    public final void onSuccess() {
        helper.activity.runOnUiThread(new VideoDurationSaveTask(this, address, timestamp, commandId, videoConfig, mode));
    }

    @Override
    public final void onFailure(int errorCode) {
        helper.activity.runOnUiThread(new VideoConfigErrorTask(this, address, timestamp, commandId, errorCode));
    }
}
