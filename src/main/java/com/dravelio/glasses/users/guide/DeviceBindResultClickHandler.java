/*
 * Routes the user on from the bind result screen according to the view model's bind state. State 2
 * allows reconnection, posts a bond change event and picks the next screen from two stored flags
 * and the cached device name. State 0 goes back to scanning, and any other state does nothing. The
 * activity is finished after every navigation it starts.
 */
package com.dravelio.glasses.users.guide;

import org.greenrobot.eventbus.EventBus;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bond.BondStateChangeEvent;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import storage.KeyValueStore;

import android.content.Intent;

import com.dravelio.glasses.MainActivity;
import com.dravelio.glasses.users.guide.keepalive.StartGuideProtectionActivity;

public final class DeviceBindResultClickHandler {
    public final DeviceBindActivity activity;

    public DeviceBindResultClickHandler(DeviceBindActivity activity) {
        this.activity = activity;
    }

    public final void onResultClicked() {
        DeviceBindActivity activity = this.activity;
        AppLog.logMessage("DeviceBind result clicked state=" + activity.viewModel.bindState.mValue);
        if (((Integer) activity.viewModel.bindState.mValue).intValue() == 2) {
            // Reconnection is allowed on the shared manager before the bond change event is
            // posted, so listeners see it already set.
            BleSessionHolder.manager.reconnectAllowed = true;
            EventBus.getDefault().post(new BondStateChangeEvent(true));
            KeyValueStore prefsHolder = PrefsHolder.prefs;
            // When "first_keep_alieve_guide" is false or unset, the protection guide in the else
            // branch opens instead of home or the operating guide.
            if (prefsHolder.preferences.getBoolean("first_keep_alieve_guide", false)) {
                String pref = DeviceCache.getPref("device_name");
                int i = GuideOperatingActivity.DEFAULT_PAGE;
                // Home is chosen unless the trimmed name equals "eyewear cam03" ignoring case and
                // "use_guidance_has_shown" is false. For example, " Eyewear CAM03 " with that flag
                // unset opens GuideOperatingActivity, while a null name always goes home.
                if (pref == null || !"eyewear cam03".equalsIgnoreCase(pref.trim()) || prefsHolder.preferences.getBoolean("use_guidance_has_shown", false)) {
                    AppLog.logMessage("DeviceBind navigate reason=success target=home");
                    activity.startActivity(MainActivity.createStartIntent(activity, true));
                } else {
                    activity.startActivity(new Intent(activity, GuideOperatingActivity.class));
                }
            } else {
                AppLog.logMessage("DeviceBind navigate reason=success target=protection_guide");
                activity.startActivity(new Intent(activity, StartGuideProtectionActivity.class));
            }
            // Finishing here covers all three success targets, so Back does not return to the bind
            // screen.
            activity.finish();
        } else if (((Integer) activity.viewModel.bindState.mValue).intValue() == 0) {
            // State 0 is the retry case: scanning restarts in a new screen and this one closes.
            AppLog.logMessage("DeviceBind navigate reason=retry_clicked target=scan");
            activity.startActivity(new Intent(activity, GuideScanningActivity.class));
            activity.finish();
        }
    }
}
