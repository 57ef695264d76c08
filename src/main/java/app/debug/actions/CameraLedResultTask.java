/*
 * Applies the device's reply to a camera LED command to the camera settings screen. Mode 0 handles
 * a failure and any other mode handles a success. Both paths first check that the helper's
 * activity is still alive and that the BLE session id and key captured when the command was sent
 * still match; if not, the reply is only logged. The option dialog is dismissed only on an
 * accepted success, or on a failure whose level is 100.
 */
package app.debug.actions;

import android.app.Activity;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.dialog.AppDialog;

import app.keepalive.AppUtils;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.home.setting.DeviceCommandCallback;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingCameraHelper;

public final class CameraLedResultTask
implements Runnable {
    public final int mode;
    public final DeviceCommandCallback callback;
    public final String sessionKey;
    public final long sessionId;
    /**
     * Logged in both paths; only the failure path compares it with 100, and only the success path
     * stores it.
     */
    public final int level;
    public final AppDialog dialog;

    public CameraLedResultTask(DeviceCommandCallback deviceCommandCallback, String sessionKey, long sessionId, int level, AppDialog optionDialog, int mode) {
        this.mode = mode;
        this.callback = deviceCommandCallback;
        this.sessionKey = sessionKey;
        this.sessionId = sessionId;
        this.level = level;
        this.dialog = optionDialog;
    }

    @Override
    public final void run() {
        AppDialog dialog = this.dialog;
        int level = this.level;
        long sessionId = this.sessionId;
        String sessionKey = this.sessionKey;
        DeviceCommandCallback callback = this.callback;
        switch (mode) {
            case 0: {
                SettingCameraHelper owner = callback.helper;
                Activity activity = owner.activity;
                int type = SettingCameraActivity.DEFAULT_STATE;
                // The reply is stale when the activity is finishing or destroyed, or when the
                // session id and key no longer match; in that case nothing is changed.
                if (!(!activity.isFinishing() && !activity.isDestroyed() && BleSessionHolder.instance.isSessionMatch(sessionId, sessionKey))) {
                    AppLog.logInfoDefault("Ignore stale Camera LED setting failure: " + level);
                } else {
                    // Any other failure level is only logged, and the dialog stays open.
                    AppLog.logTrace("Camera LED level set failed: " + level);
                    // 错误码 100 时清除本地保存的 LED 等级
                    if (level == 100) {
                        VersionedLiveData deviceLock = DeviceCache.deviceLock;
                        // Stores -1 under the LED key, then refreshes the photo settings so the
                        // screen shows the cleared value before the dialog closes.
                        PrefsHolder.prefs.putInt(-1, "device_camera_led_level");
                        owner.activity.refreshPhotoSettings();
                        dialog.dismiss();
                    }
                }
                return;
            }
            default: {
                SettingCameraHelper owner = callback.helper;
                Activity activity = owner.activity;
                int type = SettingCameraActivity.DEFAULT_STATE;
                if (!activity.isFinishing() && !activity.isDestroyed() && BleSessionHolder.instance.isSessionMatch(sessionId, sessionKey)) {
                    // The level is saved only when it passes the index check, but the view model
                    // is updated and the dialog dismissed even when it fails.
                    if (DeviceCache.isValidVideoDurationIndex(level)) {
                        PrefsHolder.prefs.putInt(level, "device_camera_led_level");
                    }
                    SettingCameraActivity cameraActivity = owner.activity;
                    cameraActivity.viewModel.videoFlag.set(Boolean.TRUE);
                    // The label shown comes from the same level value, through getSpeedLabel.
                    cameraActivity.viewModel.videoDuration.set(AppUtils.getSpeedLabel(level));
                    AppLog.logInfoDefault("Camera LED level set successfully: " + level);
                    dialog.dismiss();
                } else {
                    AppLog.logInfoDefault("Ignore stale Camera LED setting success");
                }
                return;
            }
        }
    }
}
