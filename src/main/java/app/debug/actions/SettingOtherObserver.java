/*
 * Routes LiveData updates to SettingOtherActivity, one observer instance per source, chosen by
 * callbackId. Each branch casts the incoming value to its own type, so an id must only be attached
 * to LiveData of the matching type. Most branches act only while
 * SettingOtherActivity.isConnected() holds and write both the static view model and the activity's
 * bound widgets. The connection branch, case 3, resets volume and feature-tracking state on
 * disconnect before reinitialising the settings.
 */
package app.debug.actions;

import device.firmware.VoiceWakeUpHolder;
import device.firmware.PendingRequest;
import device.firmware.ConfigSnapshot;
import device.firmware.ConfigRecord;
import devicestate.VolumeRange;

import app.binding.DeviceCache;
import app.keepalive.SettingOptions;
import app.log.AppLog;
import app.prefs2.PrefsHolder;


import androidx.lifecycle.Observer;

import com.dravelio.glasses.home.setting.SettingOtherActivity;

public final class SettingOtherObserver implements Observer {

    /**
     * Ids 0 to 8 have their own branches; every other value falls to the default branch, which
     * handles the screen config.
     */
    public final int callbackId;
    public final SettingOtherActivity settingActivity;

    public SettingOtherObserver(SettingOtherActivity settingOtherActivity, int i) {
        this.callbackId=i;
        this.settingActivity=settingOtherActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.callbackId) {
            // Wear detection state is mirrored into the view model and the switch only while
            // connected.
            case 0:
                Boolean isOpen=(Boolean)obj;
                if(SettingOtherActivity.isConnected()) {
                    AppLog.logInfoDefault("WearCheckCallback, onChanged isOpen = "+String.valueOf(isOpen));
                    SettingOtherActivity.viewModel.wearDetection.set(isOpen);
                    this.settingActivity.binding.wearDetectionSwitch.setChecked(isOpen);
                    break;
                }
                break;
            case 1:
                Boolean isOpen2=(Boolean)obj;
                // Acts only on TRUE; the displayed values come from the cached waveguide config,
                // not from obj.
                if(Boolean.TRUE.equals(isOpen2)&&SettingOtherActivity.isConnected()) {
                    AppLog.logInfoDefault("NotificationConfigCallback, onChanged(setting)");
                    SettingOtherActivity.viewModel.durationText.set(SettingOptions.formatDisplayTime(DeviceCache.getWaveGuideConfig().getMsgDisplayTime()));
                    SettingOtherActivity.viewModel.isDeviceSwitchOn.set(DeviceCache.getWaveGuideConfig().isEnableMsgDisplay());
                    this.settingActivity.binding.deviceSwitch.setChecked(DeviceCache.getWaveGuideConfig().isEnableMsgDisplay());
                    break;
                }
                break;
            case 2:
                // obj is ignored; the language level is read from the cached config.
                if(SettingOtherActivity.isConnected()) {
                    AppLog.logInfoDefault("DeviceLanguageInfoCallback, onChanged(setting)");
                    SettingOtherActivity.viewModel.levelText.set(SettingOptions.formatLevel(DeviceCache.getWaveGuideConfig().getLanguage()));
                    break;
                }
                break;
            case 3:
                Boolean isOpen4=(Boolean)obj;
                // Written for every value, null included; only a non-TRUE value triggers the reset
                // below, while initSettings and restoreDeviceFlags run in both cases.
                SettingOtherActivity.viewModel.connected.set(isOpen4);
                if(!Boolean.TRUE.equals(isOpen4)) {
                    // Progress is synced before volumeRange is cleared.
                    this.settingActivity.syncVolumeProgress();
                    this.settingActivity.volumeRange=null;
                    this.settingActivity.volumeAdjusted=false;
                    FeatureSwitchTracker cache=this.settingActivity.settingsCache;
                    cache.enabledFeatures.clear();
                    cache.pendingFeatures.clear();
                    cache.failedFeatures.clear();
                }
                this.settingActivity.initSettings();
                this.settingActivity.restoreDeviceFlags();
                break;
            case 4:
                PendingRequest request=(PendingRequest)obj;
                if(SettingOtherActivity.isConnected()&&request!=null) {
                    int state=request.versionType;
                    // versionType 1 is ignored; requests that VoiceWakeUpHolder.callbacks no
                    // longer treats as current are logged and dropped.
                    if(state!=1) {
                        boolean handled=VoiceWakeUpHolder.callbacks.isCurrent(request);
                        if(!handled) {
                            AppLog.logInfoDefault("SettingOtherActivity ignore stale voice wake up state, source=callback");
                            break;
                        } else {
                            boolean isEnable=false;
                            // Supported only for type 2; enabled only for type 2 with forced set.
                            // For example, type 3 with forced true gives supported false and
                            // enabled false, and type 2 with forced false gives a visible but
                            // unchecked switch.
                            boolean isEnable2=state==2;
                            this.settingActivity.settingsCache.updateFeature(DeviceCache.getPref("device_address"), SettingFeature.VOICE_WAKE_UP, isEnable2);
                            if(isEnable2&&request.forced) {
                                isEnable=true;
                            }

                            AppLog.logInfoDefault("VoiceWakeUpCallback, source=callback, capability="+(state!=1?(state!=2?(state!=3?"null":"UNSUPPORTED"):"SUPPORTED"):"UNKNOWN")+", enabled="+String.valueOf(isEnable));
                            SettingOtherActivity.viewModel.aiVoiceWakeUpSupported.set(isEnable2);
                            SettingOtherActivity.viewModel.aiVoiceWakeUpState.set(isEnable);
                            this.settingActivity.binding.aiVoiceWakeUpSwitch.setChecked(isEnable);
                            break;
                        }
                    }
                }
                break;
            case 5:
                ConfigSnapshot configSnapshot=(ConfigSnapshot)obj;
                // Delegated with source "callback".
                this.settingActivity.onAutoShutdownTimeChanged(configSnapshot,"callback");
                break;
            case 6:
                ConfigRecord configRecord=(ConfigRecord)obj;
                this.settingActivity.onAiButtonModeChanged(configRecord,"callback");
                break;
            case 7:
                VolumeRange volumeInfo=(VolumeRange)obj;
                // A non-current volume only refreshes the draggable state; a current one also
                // updates support and applies the values.
                if(!SettingOtherActivity.isCurrentDeviceVolume(volumeInfo)) {
                    this.settingActivity.updateDraggableState();
                } else {
                    AppLog.logInfoDefault("DeviceVolumeCallback, onChanged current="+volumeInfo.current+", min="+volumeInfo.min+", max="+volumeInfo.max);
                    SettingOtherActivity.viewModel.volumeSupported.set(DeviceCache.isDeviceVolumeEnabled());
                    this.settingActivity.applyDeviceVolume(volumeInfo);
                    break;
                }
                break;
            case 8:
                Boolean isOpen5=(Boolean)obj;
                // On TRUE, re-reads the support flags from prefs and cache, then reloads volume
                // and device flags.
                if(Boolean.TRUE.equals(isOpen5)) {
                    SettingOtherActivity.viewModel.wearDetectionSupported.set(PrefsHolder.prefs.preferences.getBoolean("device_enable_wear_detection",false));
                    SettingOtherActivity.viewModel.volumeSupported.set(DeviceCache.isDeviceVolumeEnabled());
                    this.settingActivity.loadDeviceVolume();
                    this.settingActivity.restoreDeviceFlags();
                    break;
                }
                break;
            default:
                if(SettingOtherActivity.isConnected()) {
                    AppLog.logInfoDefault("ScreenInfoConfigCallback, onChanged(setting)");
                    int luminance,stepCount;
                    luminance=DeviceCache.getWaveGuideConfig().getLuminance();
                    stepCount=DeviceCache.getWaveGuideConfig().getLuminanceLevel();
                    // The step count is applied before the luminance step is selected, so the
                    // selection uses the updated count.
                    this.settingActivity.binding.brightnessProgress.setStepCount(stepCount);
                    this.settingActivity.binding.brightnessProgress.selectStep(luminance,false);
                    SettingOtherActivity.viewModel.timeText.set(SettingOptions.formatDisplayTime(DeviceCache.getWaveGuideConfig().getTime()));
                    break;
                }
                break;
        }
    }
}
