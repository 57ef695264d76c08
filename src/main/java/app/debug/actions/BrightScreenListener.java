/*
 * Handles a step change on the brightness slider. If the activity's connection check fails, the
 * slider snaps back to the cached luminance. Otherwise a BrightScreenInfo with the new luminance
 * and the cached display time is sent when the BLE session is ready, and it is saved to the cache
 * either way.
 */
package app.debug.actions;

import app.binding.DeviceCache;
import app.binding.BleSessionHolder;
import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import listeners.ActivityTransition;
import listeners.BindingCallback;
import listeners.FileUtils;

import com.dravelio.glasses.conn.protos.BrightScreenInfo;
import com.dravelio.glasses.home.setting.SettingOtherActivity;

public final class BrightScreenListener implements ActivityTransition, FileUtils, BindingCallback {
    public final SettingOtherActivity activity;

    public BrightScreenListener(SettingOtherActivity settingOtherActivity) {
        this.activity=settingOtherActivity;
    }

    public void onStepChanged(int progress) {
        if(!this.activity.ensureConnected("screen_brightness")) {
            this.activity.binding.brightnessProgress.selectStep(DeviceCache.getWaveGuideConfig().getLuminance(),false);
        } else {
            AppLog.logInfoDefault("updateBrightScreenLuminance, onStepChanged = "+progress);
            BrightScreenInfo brightnessScreenInfo = BrightScreenInfo.newBuilder().setLuminance(progress).setTime(DeviceCache.getWaveGuideConfig().getTime()).build();
            if(BleSessionHolder.manager.isSessionReady()) {
                BtConnectionRegistry.manager.controller.setBrightScreen(brightnessScreenInfo);
            }
            // Saving happens even when nothing was sent, so the stored value follows the slider.
            DeviceCache.saveBrightScreen(brightnessScreenInfo,false);
        }
    }
}
