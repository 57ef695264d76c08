/*
 * Click handler for wear detection confirmation. Type 0 turns off both wear detection and AI voice
 * wake-up, but only after ensureConnected passes; any other type turns off wear detection alone,
 * without a connection check.
 */
package app.debug.actions;

import ui.dialog.ClickHandler;

import com.dravelio.glasses.home.setting.SettingOtherActivity;
import com.dravelio.glasses.home.setting.SettingOtherHolder;

public final class WearConfirmCallback implements ClickHandler {

    public final int callbackType;
    public final SettingOtherHolder host;

    public WearConfirmCallback(SettingOtherHolder settingOtherHolder, int id) {
        this.callbackType=id;
        this.host=settingOtherHolder;
    }

    @Override
    public final void onClick() {
        switch (this.callbackType) {
            case 0:
                SettingOtherActivity activity=this.host.activity;
                if(activity.ensureConnected("wear_detection_confirm_both")) {
                    activity.updateWearDetection(false);
                    SettingOtherActivity.toggleAiVoiceWakeUp(activity,false);
                    break;
                }
                // A failed connection check returns without changing either setting.
                return;
            default:
                this.host.activity.updateWearDetection(false);
                break;
        }
    }
}
