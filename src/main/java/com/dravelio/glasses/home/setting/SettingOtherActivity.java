/*
 * Drives the "other settings" screen for the paired glasses: it builds a view model from saved
 * preferences and cached device data, binds it to the settings layout, then keeps it current by
 * observing the shared device live data sources. The setup order matters because the view model is
 * held in a static field that the binding config and the static helpers read. It must be created
 * in onPreCreate before the config or any helper runs. Volume, auto power off, custom AI key,
 * voice wake-up and wear detection each follow one path. A per-device feature tracker plus saved
 * preferences decide what is shown, and the user's changes are sent over BLE only while connected
 * and are written back to preferences.
 */
package com.dravelio.glasses.home.setting;

import app.dialog.DialogAction;

import app.util3.AlertDialogBuilder;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.SparseArray;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.base.activity.LoaderBaseActivity;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import com.dravelio.base.utils.MediaImportCallback;

import app.databinding.SettingsBinding;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import device.firmware.AiButtonHolder;
import app.bluetooth.AiModule;
import device.firmware.AutoShutdownHolder;
import device.firmware.AutoShutdownState;
import device.firmware.ConfigRecord;
import device.firmware.ConfigSnapshot;
import device.firmware.DeviceSessionHolder;
import device.firmware.LanguageInfoHolder;
import device.firmware.SchedulerHolder;
import device.firmware.VoiceWakeUpHolder;
import device.firmware.PendingRequest;
import devicestate.VolumeRange;

import app.firmware.ota.OtaDialog;

import java.util.EnumSet;
import java.util.HashMap;

import app.listeners.ViewClickHandler;

import app.live.VersionedLiveData;

import app.log.AppLog;

import app.observable.ObservableValue;

import app.keepalive.SettingOptions;

import app.prefs2.PrefsHolder;

import ota.VisionOtaAddressRequester;

import app.debug.actions.BrightScreenListener;
import app.debug.actions.FeatureSwitchTracker;
import app.debug.actions.SettingFeature;
import app.debug.actions.SettingOtherObserver;

import app.callback.DeviceCallbacks;

import config.SharedPools;

import storage.KeyValueStore;

import app.device.ToastUtils;

public class SettingOtherActivity extends LoaderBaseActivity {
    public SettingsBinding binding;
    /**
     * Tracks which optional features the current device supports, keyed by its normalized address;
     * reset on each initSettings and cleared on destroy.
     */
    public final FeatureSwitchTracker settingsCache = new FeatureSwitchTracker();
    /**
     * Last valid volume range shown on the bar, or null when the device reported an unusable
     * range; draggability of the volume bar depends on it.
     */
    public VolumeRange volumeRange;
    /**
     * Set once the app has pushed the volume up to the maximum for an out-of-window value, so the
     * BLE command is sent only once until an in-window volume clears the flag.
     */
    public boolean volumeAdjusted;

    /**
     * Static so the static helpers (isConnected, isCurrentDeviceVolume) can read it; it is
     * replaced on every onPreCreate, so those helpers depend on that call having run.
     */
    public static SettingViewModel viewModel;

    @Override
    public final LayoutSpec getLoaderConfig() {
        // Reads the static view model, so onPreCreate must already have assigned it or the layout
        // is bound to null.
        LayoutSpec config = new LayoutSpec(Integer.valueOf(R.layout.settings), viewModel);
        SettingOtherHolder holder = new SettingOtherHolder(this);
        // Register the click holder as binding variable 7 unless one is already set.
        SparseArray variables = config.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        return config;
    }

    @Override
    public final void onPreCreate() {
        // Point the device cache at the stored device address before the view model is created.
        DeviceCache.cacheDeviceAddress(DeviceCache.getPref("device_address"));
        // A ViewModelProvider returns the same instance across configuration changes, so a
        // recreated activity keeps its observable state.
        viewModel = new ViewModelProvider(this).get(SettingViewModel.class);
    }

    @Override
    public final void onSetupContent() {
        // The loader's manager object is the inflated binding for R.layout.settings; every later
        // method dereferences this field.
        binding = (SettingsBinding) loaderManager;
        binding.panel.titleText.setText(getString(R.string.setting_other_title));
        KeyValueStore preferenceStore = PrefsHolder.prefs;
        // Auto power off minutes default to 5 when nothing has been saved yet.
        viewModel.autoPowerOffText.set(SettingOptions.formatAutoPowerOff(this,
                preferenceStore.preferences.getInt("setting_auto_power_off_minutes", 5)));
        // A stored value of 1 means the custom AI key label; any other value, including the
        // default 0, shows the default label.
        viewModel.customAiKeyText.set(preferenceStore.preferences.getInt("setting_custom_ai_key", 0) == 1
                ? getString(R.string.setting_ai_key_custom) : getString(R.string.setting_ai_key_default));
        binding.panel.confirmButton.setOnClickListener(new ViewClickHandler(this, 23));

        // Runs before any observer delivers a value, so both bars start with draggability that
        // matches the initial connected flag and the still-null volume range.
        updateDraggableState();
        // The observer index selects which callback handles the value.
        AiModule.instance.liveData.observe(this, new SettingOtherObserver(this, 0));
        ((VersionedLiveData) VoiceWakeUpHolder.callbacks.source)
                .observe(this, new SettingOtherObserver(this, 4));
        AutoShutdownHolder.state.configLive.observe(this, new SettingOtherObserver(this, 5));
        ((VersionedLiveData) AiButtonHolder.requester.modeSubject)
                .observe(this, new SettingOtherObserver(this, 6));
        ((VersionedLiveData) DeviceSessionHolder.session.subject)
                .observe(this, new SettingOtherObserver(this, 7));
        DeviceCache.deviceLock.observe(this, new SettingOtherObserver(this, 8));
        // Populates the volume bar from the current session value or saved preferences before the
        // volume observer starts delivering updates.
        loadDeviceVolume();
        SchedulerHolder.instance.liveData
                .observe(this, new SettingOtherObserver(this, 9));
        ((VersionedLiveData) SharedPools.dispatcher.target)
                .observe(this, new SettingOtherObserver(this, 1));
        LanguageInfoHolder.callback.languageReady.observe(this, new SettingOtherObserver(this, 2));
        // The glasses are asked for their language; the answer fills the Glasses language row.
        if (BleSessionHolder.manager.isAuthenticated()) {
            // Sent only on an authenticated session, because an unauthenticated link would not
            // return the language.
            AiModule.instance.controller.queryLanguage(LanguageInfoHolder.callback);
        }
        BleSessionHolder.session.stateData.observe(this, new SettingOtherObserver(this, 3));

        // The same listener type handles both finishing and cancelling a volume drag, so the bar
        // ends up in a consistent state either way.
        binding.volumeProgress.setOnUserInteractionFinishedListener(new BrightScreenListener(this));
        binding.volumeProgress.setOnUserInteractionCanceledListener(new BrightScreenListener(this));
        refreshDeviceState();

        binding.brightnessProgress.setOnStepChangedListener(new BrightScreenListener(this));
        // Runs after every observer is registered, so the snapshots it replays go through the same
        // handlers the live callbacks use.
        initSettings();

        // Runs last so that draggability reflects the volume and wear state set by everything
        // above.
        restoreDeviceFlags();
    }

    /**
     * Applies an auto power off value only if the snapshot is enabled and belongs to the current
     * BLE session (same address and session id). A stale snapshot from another device or
     * connection is dropped. The snapshot's generation field carries the minutes, which are marked
     * as a supported feature, saved and reformatted for the label.
     */
    public final void onAutoShutdownTimeChanged(ConfigSnapshot snapshot, String caller) {
        boolean applied;
        // The check runs under the shared state's lock so the snapshot fields are read together
        // with the session test while other threads may be updating the state.
        synchronized (AutoShutdownHolder.state) {
            applied = snapshot != null && snapshot.enabled
                    && BleSessionHolder.session.isCurrentSession(snapshot.address, snapshot.sessionId);
        }
        if (!applied) {
            return;
        }
        int minutes = snapshot.generation;
        settingsCache.updateFeature(BleSessionHolder.session.getAddress(), SettingFeature.AUTO_POWER_OFF, true);
        AppLog.logInfoDefault(
                "AutomaticShutdownTimeCallback, source=" + caller + ", onChanged minutes = " + minutes);
        PrefsHolder.prefs.putInt(minutes, "setting_auto_power_off_minutes");
        viewModel.autoPowerOffText.set(SettingOptions.formatAutoPowerOff(this, minutes));
        updateSettingsUi();
    }

    /**
     * Same acceptance rule as the auto power off handler, using the AI button requester's lock.
     * The generation field holds the mode: 1 selects the custom label and any other value the
     * default one. The mode is saved under setting_custom_ai_key so onSetupContent shows it on the
     * next launch.
     */
    public final void onAiButtonModeChanged(ConfigRecord record, String caller) {
        boolean applied;
        synchronized (AiButtonHolder.requester) {
            applied = record != null && record.enabled
                    && BleSessionHolder.session.isCurrentSession(record.address, record.sessionId);
        }
        if (!applied) {
            return;
        }
        int mode = record.generation;
        settingsCache.updateFeature(BleSessionHolder.session.getAddress(), SettingFeature.CUSTOM_AI_KEY, true);
        AppLog.logInfoDefault("AiButtonModeCallback, source=" + caller + ", onChanged mode = " + mode);
        PrefsHolder.prefs.putInt(mode, "setting_custom_ai_key");
        viewModel.customAiKeyText.set(
                mode == 1 ? getString(R.string.setting_ai_key_custom) : getString(R.string.setting_ai_key_default));
        updateSettingsUi();
    }

    /**
     * Recomputes feature visibility from the tracker. The voice wake-up switch can only show "on"
     * when the feature is supported and the saved state is true, so an unsupported device always
     * shows it off even if an old "true" is still saved.
     */
    public final void updateSettingsUi() {
        boolean supported = settingsCache.voiceWakeEnabled;
        viewModel.aiVoiceWakeUpSupported.set(supported);

        boolean aiVoiceWakeUpState = supported
                && PrefsHolder.prefs.preferences
                        .getBoolean("device_ai_voice_wakeup_state", false);
        viewModel.aiVoiceWakeUpState.set(aiVoiceWakeUpState);
        binding.aiVoiceWakeUpSwitch.setChecked(aiVoiceWakeUpState);

        // A1V and A5A never show auto power off or the custom AI key.
        String deviceSkuModel = DeviceCache.getDeviceType();
        boolean isA1V = "A1V".equals(deviceSkuModel);
        boolean isA5A = "A5A".equals(deviceSkuModel);
        boolean autoPowerOffFormal = isA1V || isA5A;

        // Both rows need the tracker flag and a model other than A1V or A5A; for example an A5A
        // with the auto power off feature enabled still hides the row.
        viewModel.autoPowerOffSupported.set(!autoPowerOffFormal && settingsCache.autoPowerOffEnabled);
        viewModel.customAiKeySupported.set(!autoPowerOffFormal && settingsCache.customAiKeyEnabled);
    }

    public final void updateDraggableState() {
        // mValue may be null before the session reports a state; Boolean.TRUE.equals treats that
        // as disconnected.
        boolean connected = Boolean.TRUE.equals(viewModel.connected.mValue);
        binding.volumeProgress.setDraggable(connected && isValidVolumeRange(volumeRange));
        binding.brightnessProgress.setDraggable(connected);
    }

    /**
     * On a BK device the change is applied at once. Other devices get a confirmation dialog first,
     * and only its positive button carries the requested state onward. The dialog cannot be
     * cancelled by back or by touching outside, so the user must choose a button.
     */
    public static void toggleAiVoiceWakeUp(SettingOtherActivity activity, boolean enabled) {
        if (AiModule.instance.isBkDevice()) {
            activity.updateAiVoiceWakeUp(enabled);
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.title = activity.getString(R.string.setting_restore_title);
        builder.showTitle = true;
        builder.setPositiveButton(R.string.action_ok, new MediaImportCallback(activity, enabled));
        builder.setNegativeButton(R.string.dialog_no, new DialogAction(12));
        Dialog dialog = new OtaDialog(builder);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Does nothing when disconnected (a toast is shown) or when the feature is unsupported.
     * Otherwise it sends the command if the BLE session is still connected, then saves and shows
     * the new state whether or not the command went out. On non-BK devices the screen then closes.
     */
    public final void updateAiVoiceWakeUp(boolean enabled) {
        if (!ensureConnected("ai_voice_wake_up_update")) {
            return;
        }
        if (!Boolean.TRUE.equals(viewModel.aiVoiceWakeUpSupported.mValue)) {
            AppLog.logMessage("SettingOtherActivity skip AI voice wake up update: unsupported");
            return;
        }
        AiModule commandManager = AiModule.instance;
        if (BleSessionHolder.session.isConnected()) {
            commandManager.controller.setVoiceWakeUp(enabled);
        }
        PrefsHolder.prefs.putBoolean("device_ai_voice_wakeup_state", enabled);
        viewModel.aiVoiceWakeUpState.set(enabled);
        binding.aiVoiceWakeUpSwitch.setChecked(enabled);

        if (!commandManager.isBkDevice()) {
            finish();
        }
    }

    /**
     * Gate for the user-triggered updates: it logs the action name and shows a retry toast when
     * the view model says the glasses are disconnected.
     */
    public final boolean ensureConnected(String action) {
        if (isConnected()) {
            return true;
        }
        AppLog.logWarnDefault("SettingOtherActivity skip setting operation while BLE disconnected: " + action);
        ToastUtils.showToast(this, R.string.glasses_disconnected_retry);
        return false;
    }

    /**
     * Reads the static view model, so it is only valid after onPreCreate has run.
     */
    public static boolean isConnected() {
        return Boolean.TRUE.equals(viewModel.connected.mValue);
    }

    /**
     * Copies the cached display settings into the brightness bar and the view model. selectStep is
     * passed false throughout, and the same flag is used when the value comes from the device
     * rather than from the user.
     */
    public final void refreshDeviceState() {
        int brightness = DeviceCache.getDisplaySettings().getBrightnessLevel();
        int stepCount = DeviceCache.getDisplaySettings().getBrightnessStepCount();

        binding.brightnessProgress.setStepCount(stepCount);
        binding.brightnessProgress.selectStep(brightness, false);

        viewModel.wakeMode.set(SettingOptions.formatDisplayTime(DeviceCache.getDisplaySettings().getWakeMode()));
        viewModel.wakeTime.set(SettingOptions.formatDisplayTime(DeviceCache.getDisplaySettings().getWakeTime()));

        boolean enabled = DeviceCache.getDisplaySettings().isPalmEnabled();
        viewModel.palmEnabled.set(enabled);
        binding.palmSwitch.setChecked(enabled);
        viewModel.quality.set(SettingOptions.formatQuality(DeviceCache.getDisplaySettings().getQuality()));
    }

    /**
     * Shows the volume on a six-step bar that ends at the device maximum.
     * A volume below that window is raised to the maximum.
     */
    public final void applyDeviceVolume(VolumeRange volumeRange) {
        // A range that is null, has current outside min..max, or spans fewer than 6 values clears
        // the stored range, which also disables dragging the volume bar.
        if (!isValidVolumeRange(volumeRange)) {
            AppLog.logTrace(
                    "Invalid device volume range, current=" + volumeRange.current
                            + ", min=" + volumeRange.min
                            + ", max=" + volumeRange.max);
            this.volumeRange = null;
            updateDraggableState();
            return;
        }
        this.volumeRange = volumeRange;

        // The bar shows the top six levels. For example, min 0, max 15 and current 12 give
        // displayMin 10 and select step 2.
        int displayMin = volumeRange.max - 5;
        int appliedVolume = volumeRange.current;
        // With the same range and current 4, the value is below 10: the device is set to 15 once,
        // the stored range is rebuilt with current 15, and step 5 is selected.
        if (appliedVolume < displayMin) {
            if (!volumeAdjusted && isConnected()) {
                volumeAdjusted = true;
                AppLog.logInfoDefault("Device volume below displayed range, adjust to max=" + volumeRange.max);
                AiModule commandManager = AiModule.instance;
                if (BleSessionHolder.session.isConnected()) {
                    commandManager.controller.setDeviceVolumeLevel(volumeRange.max);
                }
                PrefsHolder.prefs.putInt(volumeRange.max, "setting_device_alert_sound_volume");
            }
            appliedVolume = volumeRange.max;
            // The rebuilt range keeps min, max and address, so syncVolumeProgress later maps it to
            // the top step.
            this.volumeRange = new VolumeRange(
                    appliedVolume,
                    volumeRange.min,
                    volumeRange.max,
                    volumeRange.address);
        } else {
            // An in-window value re-arms the one-time raise to maximum.
            volumeAdjusted = false;
        }

        binding.volumeProgress.setStepCount(6);
        binding.volumeProgress.selectStep(appliedVolume - displayMin, false);
        // The label beside the bar tells the glasses' volume as stored for them.
        viewModel.progressText.set(DeviceCache.getVolumeProgress());
        updateDraggableState();
    }

    // Keep the mapped value feeding the shared progress bar aligned with the visible range.
    public final void syncVolumeProgress() {
        if (!isValidVolumeRange(volumeRange)) {
            return;
        }
        // Uses the same mapping as applyDeviceVolume: current minus (max minus 5) gives a step
        // from 0 to 5.
        binding.volumeProgress.selectStep(volumeRange.current - (volumeRange.max - 5), false);
    }

    /**
     * Prefers the live session volume when it belongs to the connected device; otherwise it uses
     * the saved volume. Before any range has been saved, min and max default to -1, so the range
     * spans one value, fails validation, and nothing is shown. Returns early when device volume is
     * disabled for this device.
     */
    public final void loadDeviceVolume() {
        VolumeRange volume = (VolumeRange) ((VersionedLiveData) DeviceSessionHolder.session.subject).getValue();
        if (!DeviceCache.isDeviceVolumeEnabled()) {
            return;
        }
        if (!isCurrentDeviceVolume(volume)) {
            // Fall back to the persisted volume range.
            SharedPreferences preferences = PrefsHolder.prefs.preferences;
            int defVolume = preferences.getInt("setting_device_alert_sound_volume", 0);
            int defMin = preferences.getInt("setting_device_alert_sound_volume_min", -1);
            int defMax = preferences.getInt("setting_device_alert_sound_volume_max", -1);
            volume = new VolumeRange(defVolume, defMin, defMax, DeviceCache.getPref("device_address"));
        }
        if (isValidVolumeRange(volume)) {
            // Volume support is only switched on here, never off, so a model flag set at
            // construction stays as it was.
            viewModel.volumeSupported.set(Boolean.TRUE);
            applyDeviceVolume(volume);
        }
    }

    /**
     * True only while connected, for a valid range whose address matches the session address
     * without regard to case; a null on either side counts as a mismatch.
     */
    public static boolean isCurrentDeviceVolume(VolumeRange volumeRange) {
        if (!isConnected() || !isValidVolumeRange(volumeRange)) {
            return false;
        }
        String currentAddress = BleSessionHolder.session.getAddress();
        String deviceAddress = volumeRange.address;
        return currentAddress != null
                && deviceAddress != null
                && currentAddress.equalsIgnoreCase(deviceAddress);
    }

    /**
     * Requires at least six levels so the six-step bar can map onto max-5..max; for example min 0
     * max 5 passes, min 0 max 4 fails.
     */
    public static boolean isValidVolumeRange(VolumeRange volumeRange) {
        return volumeRange != null
                && volumeRange.min <= volumeRange.current
                && volumeRange.current <= volumeRange.max
                && volumeRange.max - volumeRange.min + 1 >= 6;
    }

    /**
     * Rebuilds the feature tracker for the current device. It picks an address, restores the
     * enabled features shared for that key, overlays the saved capabilities, and then the voice
     * wake-up result of a pending request that belongs to the current session. Last, it replays
     * the latest auto power off and AI button snapshots through their handlers before refreshing
     * visibility.
     */
    public final void initSettings() {
        // Use the live session address when connected, otherwise the stored one.
        AuthClock cachedValue = BleSessionHolder.session;
        // Both the view model flag and the live session must agree before the session address is
        // trusted.
        boolean connected = isConnected() && cachedValue.isConnected();

        String initAddress = connected
                ? cachedValue.getAddress()
                : DeviceCache.getPref("device_address");

        // The address keys the settings cache; a missing one becomes empty.
        if (initAddress == null) {
            initAddress = "";
        }

        if (connected) {
            cachedValue.resolveDeviceType();
        }
        DeviceCache.cacheDeviceAddress(initAddress);

        settingsCache.deviceKey = FeatureSwitchTracker.normalizeKey(initAddress);
        // Clears the per-screen sets so nothing from a previous device or launch carries over.
        settingsCache.enabledFeatures.clear();
        settingsCache.pendingFeatures.clear();
        settingsCache.failedFeatures.clear();
        // The features kept enabled for this device key in the trackers' shared map.
        synchronized (settingsCache.lock) {
            EnumSet stored = (EnumSet) ((HashMap) settingsCache.lock.target).get(settingsCache.deviceKey);
            settingsCache.voiceWakeEnabled = stored != null && stored.contains(SettingFeature.VOICE_WAKE_UP);
            settingsCache.autoPowerOffEnabled = stored != null && stored.contains(SettingFeature.AUTO_POWER_OFF);
            settingsCache.customAiKeyEnabled = stored != null && stored.contains(SettingFeature.CUSTOM_AI_KEY);
        }

        KeyValueStore preferenceStore = PrefsHolder.prefs;
        settingsCache.updateFeature(
                initAddress,
                SettingFeature.VOICE_WAKE_UP,
                preferenceStore.preferences.getInt("device_ai_voice_wakeup_capability", 0) == 1
        );
        settingsCache.updateFeature(
                initAddress,
                SettingFeature.AUTO_POWER_OFF,
                preferenceStore.preferences.getInt("device_auto_power_off_capability", 0) == 1
        );
        settingsCache.updateFeature(
                initAddress,
                SettingFeature.CUSTOM_AI_KEY,
                preferenceStore.preferences.getInt("device_custom_ai_key_capability", 0) == 1
        );

        DeviceCallbacks voiceStore = VoiceWakeUpHolder.callbacks;
        PendingRequest voice;
        synchronized (voiceStore) {
            voice = (PendingRequest) voiceStore.pending;
        }
        // Only a request that belongs to the current connection can override the saved capability:
        // version type 0x02 enables voice wake-up, 0x03 disables it, and any other value leaves it
        // as the preferences set it.
        boolean voiceCurrent = connected && voiceStore.isCurrent(voice);
        if (voiceCurrent && voice.versionType == 0x02) {
            settingsCache.updateFeature(initAddress, SettingFeature.VOICE_WAKE_UP, true);
        } else if (voiceCurrent && voice.versionType == 0x03) {
            settingsCache.updateFeature(initAddress, SettingFeature.VOICE_WAKE_UP, false);
        }

        AutoShutdownState autoShutdownState = AutoShutdownHolder.state;
        ConfigSnapshot autoShutdown;
        synchronized (autoShutdownState) {
            // Each snapshot is copied under its owner's lock and then handled outside it; the
            // handler takes the lock again only for its own check.
            autoShutdown = autoShutdownState.config;
        }
        onAutoShutdownTimeChanged(autoShutdown, "snapshot");

        VisionOtaAddressRequester aiButtonStore = AiButtonHolder.requester;
        ConfigRecord aiButtonMode;
        synchronized (aiButtonStore) {
            aiButtonMode = (ConfigRecord) aiButtonStore.state;
        }
        onAiButtonModeChanged(aiButtonMode, "snapshot");

        updateSettingsUi();
    }

    /**
     * Reapplies saved flags after setup. It reloads display settings for device type 1, shows the
     * saved wear detection state only when supported, resets the volume bar to six steps when
     * volume is supported, and refreshes draggability.
     */
    public final void restoreDeviceFlags() {
        KeyValueStore preferenceStore = PrefsHolder.prefs;
        int deviceType = preferenceStore.preferences.getInt("glasses_device_type", -1);
        if (deviceType == 1) {
            // Device type 1 reloads the display settings.
            refreshDeviceState();
        }

        AppLog.logMessage("isEnableWearDetection === " + viewModel.wearDetectionSupported.mValue);
        if (Boolean.TRUE.equals(viewModel.wearDetectionSupported.mValue)) {
            // Show the last stored wear detection state when the device supports it.
            boolean enabled = preferenceStore.preferences
                    .getBoolean("device_wear_detection_state", false);
            viewModel.wearDetection.set(enabled);
        }

        if (Boolean.TRUE.equals(viewModel.volumeSupported.mValue)) {
            binding.volumeProgress.setStepCount(6);
        }

        updateDraggableState();
    }

    /**
     * Like updateAiVoiceWakeUp, it sends the command only if the BLE session is connected, but
     * always saves and shows the new state once the connected check passes; the screen stays open.
     */
    public final void updateWearDetection(boolean enabled) {
        if (!ensureConnected("wear_detection_update")) {
            return;
        }
        AiModule commandManager = AiModule.instance;
        if (BleSessionHolder.session.isConnected()) {
            commandManager.controller.setWearCheck(enabled);
        }

        // Persist the switch state.
        PrefsHolder.prefs.putBoolean("device_wear_detection_state", enabled);
        viewModel.wearDetection.set(enabled);
        binding.wearDetectionSwitch.setChecked(enabled);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Only the per-screen sets are cleared; the shared enabled-feature map read in
        // initSettings keeps its entries for later screens.
        settingsCache.enabledFeatures.clear();
        settingsCache.pendingFeatures.clear();
        settingsCache.failedFeatures.clear();
    }

    /**
     * Holds the bindable state for the settings layout; every field starts from the session, saved
     * preferences or cached display settings, and the activity updates them afterwards.
     */
    public static class SettingViewModel extends ViewModel {
        /**
         * Connected flag taken from the BLE session; it gates draggability and every
         * user-triggered update.
         */
        public final ObservableValue connected;

        /**
         * True when the saved glasses device type is 1, matching the case in which
         * restoreDeviceFlags reloads the display settings.
         */
        public final ObservableValue displayDevice;
        public final ObservableValue wakeMode;
        public final ObservableValue wakeTime;
        public final ObservableValue palmEnabled;
        public final ObservableValue quality;

        /**
         * Saved voice wake-up state; updateSettingsUi forces it to false when the feature is
         * unsupported.
         */
        public final ObservableValue aiVoiceWakeUpState;

        public final ObservableValue aiVoiceWakeUpSupported;
        public final ObservableValue wearDetection;
        public final ObservableValue wearDetectionSupported;

        public final ObservableValue autoPowerOffSupported;

        public final ObservableValue customAiKeySupported;

        /**
         * Both labels start empty and are filled by onSetupContent and the snapshot handlers.
         */
        public final ObservableValue autoPowerOffText;

        public final ObservableValue customAiKeyText;

        public final ObservableValue volumeSupported;

        /**
         * Starts at "0%" until applyDeviceVolume writes the stored volume label.
         */
        public final ObservableValue progressText;

        /** Screen time, message display time and device language labels, and the message display switch. */
        public final ObservableValue timeText;

        public final ObservableValue durationText;

        public final ObservableValue levelText;

        /**
         * Starts off; nothing in this activity changes it.
         */
        public final ObservableValue isDeviceSwitchOn;

        public SettingViewModel() {
            // The session's connected state may be null before any state is known; isConnected
            // treats that as disconnected.
            Boolean connected = BleSessionHolder.session.getConnectedState();
            this.connected = new ObservableValue(connected);

            KeyValueStore preferenceStore = PrefsHolder.prefs;
            boolean defaultBound = preferenceStore.preferences
                    .getInt("glasses_device_type", -1) == 1;
            this.displayDevice = new ObservableValue(defaultBound);

            String wakeMode = SettingOptions.formatDisplayTime(DeviceCache.getDisplaySettings().getWakeMode());
            this.wakeMode = new ObservableValue(wakeMode);

            String wakeTime = SettingOptions.formatDisplayTime(DeviceCache.getDisplaySettings().getWakeTime());
            this.wakeTime = new ObservableValue(wakeTime);

            boolean palm = DeviceCache.getDisplaySettings().isPalmEnabled();
            this.palmEnabled = new ObservableValue(palm);

            String quality = SettingOptions.formatQuality(DeviceCache.getDisplaySettings().getQuality());
            this.quality = new ObservableValue(quality);

            boolean aiVoiceWakeUpState = preferenceStore.preferences
                    .getBoolean("device_ai_voice_wakeup_state", false);
            this.aiVoiceWakeUpState = new ObservableValue(aiVoiceWakeUpState);

            boolean capAiVoiceWakeUp = preferenceStore.preferences
                    .getInt("device_ai_voice_wakeup_capability", 0) == 1;
            this.aiVoiceWakeUpSupported = new ObservableValue(capAiVoiceWakeUp);

            boolean wearDetection = preferenceStore.preferences
                    .getBoolean("device_wear_detection_state", false);
            this.wearDetection = new ObservableValue(wearDetection);

            boolean capWearDetection = preferenceStore.preferences
                    .getBoolean("device_enable_wear_detection", false);
            this.wearDetectionSupported = new ObservableValue(capWearDetection);

            boolean capAutoPowerOff = preferenceStore.preferences
                    .getInt("device_auto_power_off_capability", 0) == 1;
            this.autoPowerOffSupported = new ObservableValue(capAutoPowerOff);

            boolean capCustomAiKey = preferenceStore.preferences
                    .getInt("device_custom_ai_key_capability", 0) == 1;
            this.customAiKeySupported = new ObservableValue(capCustomAiKey);

            this.autoPowerOffText = new ObservableValue("");
            this.customAiKeyText = new ObservableValue("");

            boolean showSystemVolume = DeviceCache.isDeviceVolumeEnabled();
            this.volumeSupported = new ObservableValue(showSystemVolume);

            this.progressText = new ObservableValue("0%");

            this.timeText = new ObservableValue("");
            this.durationText = new ObservableValue("");
            this.levelText = new ObservableValue("");
            this.isDeviceSwitchOn = new ObservableValue(Boolean.FALSE);
        }
    }
}
