/*
 * Click handler on the debug settings screen that asks the device for its wear state. Both modes
 * send the same queryDeviceWearState command with an empty parameter type list, so mode makes no
 * difference to what happens.
 */
package app.debug.actions;

import android.view.View;

import app.bluetooth.BtConnectionRegistry;
import com.dravelio.glasses.home.setting.SettingDebugActivity;

public final class DebugClickListener implements View.OnClickListener {
    public final int mode;

    public DebugClickListener(SettingDebugActivity activity, int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                int type = SettingDebugActivity.DEFAULT_STATE;
                BtConnectionRegistry.manager.sendCommand("queryDeviceWearState", new Class[0]);
                return;
            default:
                int type2 = SettingDebugActivity.DEFAULT_STATE;
                BtConnectionRegistry.manager.sendCommand("queryDeviceWearState", new Class[0]);
        }
    }

}
