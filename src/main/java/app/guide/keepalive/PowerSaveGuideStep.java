/*
 * Click handler for the unlimited power-save guide screen: with index 0 it advances the host
 * activity via goNextStep, and with any other index it opens the battery settings through
 * KeepAliveHelper, passing the activity as the context.
 */
package app.guide.keepalive;

import app.keepalive.KeepAliveHelper;
import ui.dialog.ClickHandler;

import com.dravelio.glasses.users.guide.keepalive.SetUnlimitedPowerSaveActivity;

public final class PowerSaveGuideStep implements ClickHandler {
    public final int type;
    public final SetUnlimitedPowerSaveActivity activity;

    public PowerSaveGuideStep(SetUnlimitedPowerSaveActivity setUnlimitedPowerSaveActivity, int index) {
        type = index;
        activity = setUnlimitedPowerSaveActivity;
    }

    @Override // ui.dialog.ClickHandler
    public final void onClick() {
        SetUnlimitedPowerSaveActivity activity = this.activity;
        switch (this.type) {
            case 0:
                activity.goNextStep();
                return;
            default:
                KeepAliveHelper.getInstance().getClass();
                KeepAliveHelper.goToBatterySettings(activity);
                return;
        }
    }
}
