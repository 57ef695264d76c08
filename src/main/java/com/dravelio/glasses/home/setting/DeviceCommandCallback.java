/*
 * Relays the result of a device command to the camera settings screen. Success and failure both
 * post a CameraLedResultTask to the activity's UI thread through the helper. Each task carries the
 * address, timestamp and dialog given at construction, plus an outcome flag: 1 on success, 0 on
 * failure.
 */
package com.dravelio.glasses.home.setting;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.dialog.AppDialog;

import app.debug.actions.CameraLedResultTask;

public final class DeviceCommandCallback implements CRPCommandCallback {

    public final String address;
    public final long timestamp;
    public final int commandId;
    public final AppDialog dialog;

    public final SettingCameraHelper helper;

    public DeviceCommandCallback(SettingCameraHelper helper, String address, long timestamp, int commandId, AppDialog dialog) {
        this.helper = helper;
        this.address = address;
        this.timestamp = timestamp;
        this.commandId = commandId;
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess() {
        helper.activity.runOnUiThread(new CameraLedResultTask(this, address, timestamp, commandId, dialog, 1));
    }

    @Override
    public final void onFailure(int errorCode) {
        // The error code is passed where onSuccess passes commandId, so the task receives no
        // command id on failure.
        helper.activity.runOnUiThread(new CameraLedResultTask(this, address, timestamp, errorCode, dialog, 0));
    }
}
