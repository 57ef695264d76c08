/*
 * Reacts to LiveData changes on the camera settings screen, choosing the branch from the index
 * given at construction. Index 0 takes a Boolean enable flag, stores it in the view model and
 * refreshes the video settings. When the flag is true, it also resets the camera. Index 1
 * refreshes the video settings only on TRUE. Any other index takes a VideoConfigState and turns
 * the device's maximum video duration into the selected duration index and its label. Config
 * states from another session or address are logged and dropped.
 */
package app.debug.actions;

import androidx.lifecycle.Observer;

import com.dravelio.glasses.home.setting.SettingCameraActivity;

import app.binding.BleSessionHolder;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.keepalive.AppUtils;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import device.firmware.VideoConfigState;
import storage.KeyValueStore;

// 相机设置页 LiveData 观察回调，按数据源区分 3 种响应（启用状态/刷新视频参数/视频配置变更）
public final class CameraSettingObserver implements Observer {

    public final int index;
    public final SettingCameraActivity activity;

    public CameraSettingObserver(SettingCameraActivity settingCameraActivity, int i) {
        this.index = i;
        this.activity = settingCameraActivity;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        SettingCameraActivity settingCameraActivity = this.activity;
        switch (this.index) {
            case 0:
                Boolean bool = (Boolean) obj;
                settingCameraActivity.viewModel.autoFlag.set(bool);
                settingCameraActivity.refreshVideoSettings();
                if (bool.booleanValue()) {
                    AiModule manager = BtConnectionRegistry.manager;
                    // The camera is reset on every enable. Its orientation is asked for only when connected and
                    // not already ready.
                    manager.resetCamera();
                    if (BleSessionHolder.manager.isConnected() && !manager.isCameraReady()) {
                        manager.queryCameraOrientation();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                Boolean bool2 = (Boolean) obj;
                int i = SettingCameraActivity.DEFAULT_STATE;
                settingCameraActivity.getClass();
                // Boolean.TRUE.equals also accepts null, which is treated like false.
                if (Boolean.TRUE.equals(bool2)) {
                    settingCameraActivity.refreshVideoSettings();
                    return;
                }
                return;
            default:
                VideoConfigState videoConfigState = (VideoConfigState) obj;
                int i2 = SettingCameraActivity.DEFAULT_STATE;
                settingCameraActivity.getClass();
                // A null state, or a state without a config, leaves the screen unchanged.
                if (videoConfigState == null || videoConfigState.config == null) {
                    return;
                }
                // Only a state tagged with the current session id and address is applied, so a
                // late result from an earlier connection cannot overwrite the setting.
                if (!BleSessionHolder.manager.isCurrent(videoConfigState.sessionId, videoConfigState.address)) {
                    AppLog.logInfoDefault("Ignore stale video config state, sessionId=" + videoConfigState.sessionId);
                    return;
                }
                int maxDuration = videoConfigState.config.getMaxDuration();
                // The saved index is the fallback, clamped to 0 when it is outside the 0..6 range
                // of the seven entries.
                int savedVideoDurationIndex = AppUtils.getSavedVideoDurationIndex();
                if (savedVideoDurationIndex < 0 || savedVideoDurationIndex >= 7) {
                    savedVideoDurationIndex = 0;
                }
                int i3 = 0;
                // This is a linear search for the first of the seven durations equal to the
                // device's maximum. A match is persisted as the new index. For example, if the
                // device reports the value stored at position 2, index 2 is saved and its label is
                // shown. With no match, the saved or clamped index is shown and nothing is
                // written.
                while (true) {
                    if (i3 >= 7) {
                        break;
                    }
                    if (AppUtils.DURATION_SECONDS[i3] == maxDuration) {
                        KeyValueStore prefs = PrefsHolder.prefs;
                        if (i3 < 0 || i3 >= 7) {
                            i3 = 0;
                        }
                        prefs.putInt(i3, "setting_video_duration_index");
                        savedVideoDurationIndex = i3;
                        break;
                    }
                    i3++;
                }
                // The duration label is written into the view model's photoResolution field.
                settingCameraActivity.viewModel.photoResolution.set(AppUtils.getDurationLabel(savedVideoDurationIndex));
                return;
        }
    }
}
