/*
 * Task run for the bind screen: mode 0 shows the disconnect toast for the session's latest status,
 * and other modes go back to the scanning screen.
 */
package com.dravelio.glasses.users.guide;

import app.binding.BindStatus;
import app.binding.BindingSession;

import android.content.Intent;

public final class DeviceBindTask implements Runnable {
    public final int mode;
    public final DeviceBindActivity activity;

    public DeviceBindTask(DeviceBindActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        DeviceBindActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = DeviceBindActivity.DEFAULT_BIND_STATE;
                activity.showDisconnectToast((BindStatus) BindingSession.instance.stateNotifier.getValue());
                return;
            default:
                int i2 = DeviceBindActivity.DEFAULT_BIND_STATE;
                // The task may run after the screen has started finishing or was destroyed; in
                // that case it neither navigates nor finishes again.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.startActivity(new Intent(activity, GuideScanningActivity.class));
                    activity.finish();
                }
                return;
        }
    }
}
