/*
 * Applies one choice from a camera-settings option dialog, branching on the selector fixed at
 * construction: 0 sends a maximum video duration, 1 sends a camera LED level through the device
 * controller, 2 stores the photo orientation on the phone only, and any other value sets the video
 * orientation. Every branch reads the current BLE session key, session id or connection state from
 * BleSessionHolder.instance before acting. Nothing is sent, stored or shown when that check fails.
 * Duration sends first reserve a generation handle in the shared VideoStateHolder.videoState, and
 * the callback carries that handle so the pending state can later be cleared for the session that
 * issued it.
 */
package app.debug.actions;


import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.dialog.AppDialog;

import app.device.ToastUtils;
import app.keepalive.AppUtils;
import app.live.VersionedLiveData;
import app.log.AppLog;

import app.prefs2.PrefsHolder;
import app.ui.items.PositionListener;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.VideoConfig;
import com.dravelio.glasses.home.setting.DeviceCommandCallback;
import com.dravelio.glasses.home.setting.SettingCameraActivity;
import com.dravelio.glasses.home.setting.SettingCameraHelper;
import com.dravelio.glasses.home.setting.VideoConfigCallback;
import device.firmware.VideoSettingState;
import device.firmware.VideoStateHolder;

/**
 * Built per dialog, so the same helper and dialog serve whichever setting the selector names.
 */
public final class CameraSettingSelectListener implements PositionListener {
    /**
     * Chooses the switch branch: 0, 1 and 2 have their own cases and any other value is treated as
     * video orientation.
     */
    public final int selector;
    public final SettingCameraHelper helper;
    public final AppDialog optionDialog;

    public CameraSettingSelectListener(SettingCameraHelper activity, AppDialog dialog, int selector) {
        this.selector = selector;
        this.helper = activity;
        this.optionDialog = dialog;
    }

    @Override
    public final void onPositionSelected(int position) {
        SettingCameraHelper activity = helper;
        AppDialog dialog = optionDialog;
        switch (selector) {
            case 0:
                activity.getClass();
                int[] durationSeconds = AppUtils.DURATION_SECONDS;
                int maxDuration;
                // Positions outside 0..6 fall back to the first entry, so position 3 sends
                // DURATION_SECONDS[3] while position 9 sends DURATION_SECONDS[0].
                if (position >= 0 && position < 7) {
                    maxDuration = durationSeconds[position];
                } else {
                    maxDuration = durationSeconds[0]; // 默认值
                }
                String expectedKey = BleSessionHolder.instance.getSessionKey();
                long expectedSessionId = BleSessionHolder.instance.getSessionId();
                VideoSettingState videoSettingState = VideoStateHolder.videoState;
                // A zero handle is treated as an inactive session, so no config is built and the
                // dialog just closes.
                int handle = videoSettingState.beginGeneration(expectedSessionId, expectedKey);
                if (handle == 0) {
                    AppLog.logWarnDefault("Video duration setting ignored: BLE session inactive");
                    dialog.dismiss();
                    return;
                }

                VideoConfig config = VideoConfig.newBuilder()
                    .setMaxDuration(maxDuration)
                    .setFps(0)
                    .build();
                // The callback keeps the session key, id and handle, so its result can be tied to
                // the session and generation that sent this config.
                VideoConfigCallback callback = new VideoConfigCallback(activity, expectedKey, expectedSessionId, handle, config, position);
                boolean sent = BtConnectionRegistry.manager.sendVideoConfig(config, callback);
                // When the send is refused the reserved generation is released at once and the
                // screen state is refreshed, so no pending marker is left behind.
                if (!sent) {
                    videoSettingState.clearPending(handle, expectedSessionId, expectedKey);
                    activity.updateCameraState();
                }
                dialog.dismiss();
                return;
            case 1:
                activity.getClass();
                // An invalid position returns before any session data is read, and the dialog
                // stays open.
                if (!DeviceCache.isValidVideoDurationIndex(position)) {
                    AppLog.logWarnDefault("Ignore invalid Camera LED level selection: " + position);
                    return;
                }

                AuthClock ledSession = BleSessionHolder.instance;
                String expectedKey2 = ledSession.getSessionKey();
                long expectedSessionId2 = ledSession.getSessionId();
                AiModule ledModule = BtConnectionRegistry.manager;
                // The dialog is handed to the callback, so on the sent path it is not dismissed
                // here.
                DeviceCommandCallback callback2 = new DeviceCommandCallback(activity, expectedKey2, expectedSessionId2, position, optionDialog);
                ledModule.getClass();
                boolean ledSent = false;
                if (!DeviceCache.isValidVideoDurationIndex(position)) {
                    AppLog.logWarnDefault("Camera LED level not sent: invalid level=" + position);
                } else {
                    // ledSent is true only when the level is valid and the session is active; only
                    // then does the controller get the command.
                    ledSent = ledSession.isSessionActive();
                    if (ledSent) {
                        ledModule.controller.setDeviceSetting(position, callback2);
                    }
                }
                // Covers both an invalid level and an inactive session, though the warning names
                // only the session.
                if (!ledSent) {
                    AppLog.logWarnDefault("Camera LED level setting not sent: BLE session inactive");
                    optionDialog.dismiss();
                }
                return;
            case 2:
                activity.getClass();
                // The position indexes both arrays directly, so a value beyond their length throws
                // ArrayIndexOutOfBoundsException.
                String label = AppUtils.getPermissionLabels()[position];
                boolean isPortrait = AppUtils.BOOLEAN_OPTIONS[position];

                AuthClock authClock = BleSessionHolder.instance;
                boolean connected = authClock.isConnected();
                SettingCameraActivity cameraActivity = activity.activity;
                // With no connection the user sees a toast, and neither the label nor the stored
                // preference changes.
                if (!connected) {
                    ToastUtils.showToast(cameraActivity, R.string.connect_fail_tip_text);
                    AppLog.logWarnDefault("Photo orientation setting ignored: BLE not connected, portrait=" + isPortrait);
                    dialog.dismiss();
                    return;
                }

                // The view model label is updated before the boolean is persisted, so the screen
                // and the stored value end up matching.
                cameraActivity.viewModel.photoOrientation.set(label);

                VersionedLiveData photoLock = DeviceCache.deviceLock;
                storage.KeyValueStore prefs = PrefsHolder.prefs;
                prefs.putBoolean("setting_photo_orientation_is_portrait", isPortrait);
                AppLog.logInfoDefault("Photo orientation set successfully, portrait = " + isPortrait);
                dialog.dismiss();
                return;
            default:
                activity.getClass();
                String videoLabel = AppUtils.getPermissionLabels()[position];
                boolean videoPortrait = AppUtils.BOOLEAN_OPTIONS[position];
                int type = SettingCameraActivity.DEFAULT_STATE;

                activity.activity.getClass();
                // Chooses the route: it is local if the manager reports a connection, or, when it
                // does not and the session is inactive, if the stored server_video_type is
                // "bk_video". A disconnected manager with an active session routes to the BLE
                // command.
                boolean sendByVideoStream = BtConnectionRegistry.manager.isConnected();
                if (!sendByVideoStream && !BleSessionHolder.instance.isSessionActive()) {
                    VersionedLiveData streamLock = DeviceCache.deviceLock;
                    sendByVideoStream = "bk_video".equals(PrefsHolder.prefs.preferences.getString("server_video_type", ""));
                }

                // The local route only stores the orientation and raises videoFlag, and it still
                // needs BleSessionHolder to report a connection.
                if (sendByVideoStream) {
                    if (!BleSessionHolder.instance.isConnected()) {
                        ToastUtils.showToast(activity.activity, R.string.connect_fail_tip_text);
                        AppLog.logWarnDefault("Video orientation setting ignored: BLE not connected, portrait=" + videoPortrait);
                    } else {
                        activity.activity.viewModel.videoOrientation.set(videoLabel);

                        VersionedLiveData localLock = DeviceCache.deviceLock;
                        storage.KeyValueStore prefs2 = PrefsHolder.prefs;
                        prefs2.putBoolean("setting_video_orientation_is_portrait", videoPortrait);
                        // videoFlag is raised on both successful routes after the preference is
                        // written.
                        DeviceCache.videoFlag.setValue(Boolean.TRUE);
                        AppLog.logInfoDefault("Video orientation set locally, portrait=" + videoPortrait);
                    }
                } else {
                    AuthClock videoSession = BleSessionHolder.instance;
                    // With an inactive session the user gets a toast and nothing is stored.
                    if (!videoSession.isSessionActive()) {
                        ToastUtils.showToast(activity.activity, R.string.connect_fail_tip_text);
                        AppLog.logWarnDefault("Video orientation setting ignored: BLE session inactive, portrait=" + videoPortrait);
                    } else {
                        VideoOrientationCallback orientationCallback = new VideoOrientationCallback(videoPortrait);
                        // The session state is read again just before sending, and the same value
                        // decides both the send and the local update, so they cannot diverge.
                        boolean isDispatched = videoSession.isSessionActive();
                        if (isDispatched) {
                            BtConnectionRegistry.manager.controller.setCameraOrientation(videoPortrait, orientationCallback);
                        }
                        if (isDispatched) {
                            activity.activity.viewModel.videoOrientation.set(videoLabel);

                            VersionedLiveData dispatchLock = DeviceCache.deviceLock;
                            storage.KeyValueStore prefs3 = PrefsHolder.prefs;
                            prefs3.putBoolean("setting_video_orientation_is_portrait", videoPortrait);
                            DeviceCache.videoFlag.setValue(Boolean.TRUE);
                            AppLog.logInfoDefault("Video orientation dispatched, portrait=" + videoPortrait);
                        } else {
                            AppLog.logWarnDefault("Video orientation dispatch failed, portrait=" + videoPortrait);
                        }
                    }
                }
                dialog.dismiss();
                return;
        }
    }
}
