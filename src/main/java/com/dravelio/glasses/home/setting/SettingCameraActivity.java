/*
 * Shows the camera settings screen from a view model of observable values that are filled from
 * shared preferences and the device cache when built. They are rewritten on resume and by the two
 * refresh methods. getLoaderConfig wraps the layout around whatever viewModel holds, so it carries
 * null unless onPreCreate has already run. onSetupContent wires the confirm button, the title and
 * three observers on authentication, video flag and video state. While authenticated, it also
 * resets the camera module and asks for the camera orientation.
 */
package com.dravelio.glasses.home.setting;

import android.util.SparseArray;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.databinding.SettingCameraBinding;
import app.debug.actions.CameraSettingObserver;
import app.keepalive.AppUtils;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.listeners.ViewClickHandler;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;
import device.firmware.VideoStateHolder;

public class SettingCameraActivity extends LoaderBaseActivity {

    public static final int DEFAULT_STATE = 0;

    public CameraSettingsViewModel viewModel;

    /**
     * Each field takes its value once, in the constructor, from preferences, the device cache or
     * the BLE session. Later changes arrive only through set calls on this activity.
     */
    public static class CameraSettingsViewModel extends ActivityViewModel {
        public final ObservableValue autoFlag;
        public final ObservableValue photoOrientation;
        public final ObservableValue photoResolution;
        public final ObservableValue photoAudio;
        public final ObservableValue videoOrientation;
        public final ObservableValue videoStabilization;
        public final ObservableValue videoAudio;
        public final ObservableValue videoFlag;
        public final ObservableValue videoDuration;

        public CameraSettingsViewModel() {
            autoFlag = new ObservableValue(BleSessionHolder.manager.isAuthenticated());

            boolean isPortrait = PrefsHolder.prefs.preferences.getBoolean("setting_photo_orientation_is_portrait", false);
            // The label array is indexed 1 for portrait and 0 otherwise, so it must hold at least
            // two entries. A stored true picks the second label.
            photoOrientation = new ObservableValue(AppUtils.getPermissionLabels()[isPortrait ? 1 : 0]);
            photoResolution = new ObservableValue(AppUtils.getDurationLabel(AppUtils.getSavedVideoDurationIndex()));
            photoAudio = new ObservableValue(DeviceCache.isVideoRadioEnabled());

            boolean isVideoPortrait = PrefsHolder.prefs.preferences.getBoolean("setting_video_orientation_is_portrait", false);
            videoOrientation = new ObservableValue(AppUtils.getPermissionLabels()[isVideoPortrait ? 1 : 0]);
            videoStabilization = new ObservableValue(PrefsHolder.prefs.preferences.getBoolean("server_show_video_stabilization_switch", false));
            videoAudio = new ObservableValue(DeviceCache.isVideoStabilizationEnabled());

            // Both values come from the same camera LED level. Here the duration label is built
            // even when the flag turns out false, unlike refreshPhotoSettings, which only replaces
            // the label for a valid level.
            videoFlag = new ObservableValue(DeviceCache.isValidVideoDurationIndex(DeviceCache.getCameraLedLevel()));
            videoDuration = new ObservableValue(AppUtils.getSpeedLabel(DeviceCache.getCameraLedLevel()));
        }
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec spec = new LayoutSpec(R.layout.setting_camera, viewModel);
        SettingCameraHelper helper = new SettingCameraHelper(this);
        // The spec's binding parameters map binding variable ids to objects. Slot 7 gets the
        // helper only when it is still empty, so any entry already there is kept.
        SparseArray bindingParams = spec.bindingParams;
        // 仅在该绑定变量尚未设置时添加
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, helper);
        }
        return spec;
    }

    @Override
    public final void onPreCreate() {
        // viewModel stays null until this runs, and every other method here dereferences it.
        viewModel = taskQueue.getViewModel(this, CameraSettingsViewModel.class);
    }

    @Override
    public final void onSetupContent() {
        // loaderManager is cast to the generated binding of setting_camera; any other binding type
        // fails here with a ClassCastException.
        SettingCameraBinding binding = (SettingCameraBinding) loaderManager;

        // The handler is told which action to run by the id 22.
        binding.includedLayout.confirmButton.setOnClickListener(
            new ViewClickHandler(this, 22));
        binding.includedLayout.titleText.setText(R.string.setting_camera_title);

        // 观察各种状态变化
        BleSessionHolder.manager.authState.observe(this, new CameraSettingObserver(
            this,
            0));
        // The three observers share one class and differ only by index (0 auth state, 1 video
        // flag, 2 video state), which tells it which source changed.
        DeviceCache.videoFlag.observe(this, new CameraSettingObserver(
            this,
            1));
        VideoStateHolder.videoState.callbackHolder.observe(this, new CameraSettingObserver(
            this,
            2));

        // Only while authenticated: a camera orientation from an earlier session is dropped, and
        // it is asked for when it is not known on this one.
        AuthClock authClock = BleSessionHolder.manager;
        if (authClock.isAuthenticated()) {
            AiModule aiModule = BtConnectionRegistry.manager;
            aiModule.resetCamera();
            if (authClock.isAuthenticated() && !aiModule.isCameraReady()) {
                aiModule.queryCameraOrientation();
            }
        }
    }

    /**
     * Reads the LED level once and uses it for both values. For an invalid level, videoFlag
     * becomes false and videoDuration keeps whatever label it showed before.
     */
    public final void refreshPhotoSettings() {
        int photoIndex = DeviceCache.getCameraLedLevel();
        boolean isPhotoValid = DeviceCache.isValidVideoDurationIndex(photoIndex);
        viewModel.videoFlag.set(isPhotoValid);

        if (isPhotoValid) {
            viewModel.videoDuration.set(AppUtils.getSpeedLabel(photoIndex));
        }
    }

    /**
     * Only photoAudio and the video orientation are reread here; photo orientation and resolution
     * keep their constructor values.
     */
    public final void refreshVideoSettings() {
        viewModel.photoAudio.set(DeviceCache.isVideoRadioEnabled());

        boolean isVideoPortrait = PrefsHolder.prefs.preferences.getBoolean("setting_video_orientation_is_portrait", false);
        viewModel.videoOrientation.set(AppUtils.getPermissionLabels()[isVideoPortrait ? 1 : 0]);
    }

    /**
     * Rereading on every resume makes changes made on other screens show when the user comes back.
     * The stabilization pref and video audio are refreshed first, then the two refresh methods.
     */
    @Override
    public final void onResume() {
        super.onResume();

        viewModel.videoStabilization.set(
            PrefsHolder.prefs.preferences.getBoolean("server_show_video_stabilization_switch", false));
        viewModel.videoAudio.set(DeviceCache.isVideoStabilizationEnabled());

        refreshPhotoSettings();
        refreshVideoSettings();
    }
}
