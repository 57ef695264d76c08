/*
 * Observes two streams for the recovery screen. Mode 0 refreshes its buttons on each Boolean
 * change, and other modes refresh them on each binding status and close the screen when that
 * status reaches state 10 or 7.
 */
package com.dravelio.glasses.users.guide;

import app.binding.BindStatus;

import androidx.lifecycle.Observer;

public final class DeviceRecoveryObserver implements Observer {
    public final int mode;
    public final DeviceRecoveryActivity activity;

    public DeviceRecoveryObserver(DeviceRecoveryActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        DeviceRecoveryActivity activity = this.activity;
        switch (mode) {
            case 0:
                Boolean bool = (Boolean) obj;
                int i = DeviceRecoveryActivity.DEFAULT_RECOVERY_STATE;
                activity.refreshButtons();
                return;
            default:
                BindStatus bindStatus = (BindStatus) obj;
                int i2 = DeviceRecoveryActivity.DEFAULT_RECOVERY_STATE;
                activity.refreshButtons();
                // A null status only refreshes the buttons, and the screen stays open.
                if (bindStatus != null) {
                    int state = bindStatus.state;
                    if (state == 10 || state == 7) {
                        activity.finish();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
