/*
 * Intercepts back presses on the bind screen until the bind state reaches 2 or a toast has been
 * shown. When the shared binding session reports one of the listed in-progress states, back only
 * calls postDone(false) and the screen stays open. Otherwise it releases keep-alive, removes the
 * device stored under device_address from the store, starts bond cleanup and ends binding. It then
 * lets the default back handling close the screen.
 */
package com.dravelio.glasses.users.guide;

import app.binding.BindStatus;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.state.StoreHolder;
import app.keepalive.KeepAliveManager;
import app.log.AppLog;

import androidx.activity.OnBackPressedCallback;

import device.BondCleanup;

public final class DeviceBindBackCallback extends OnBackPressedCallback {
    public final DeviceBindActivity activity;

    public DeviceBindBackCallback(DeviceBindActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        DeviceBindActivity activity = this.activity;
        if (((Integer) activity.viewModel.bindState.mValue).intValue() != 2 && !activity.toastShown) {
            BindingSession session = BindingSession.instance;
            BindStatus status = (BindStatus) session.stateNotifier.getValue();

            if (status != null) {
                int state = status.state;
                if (state == 2 || state == 3 || state == 4 || state == 5 || state == 9 || state == 6 || state == 7 || state == 8) {
                    session.postDone(false);
                    return;
                }
            }
            KeepAliveManager.getInstance().release();
            AppLog.logMessage("DeviceBind exit reason=back state=" + activity.viewModel.bindState.mValue);
            StoreHolder.store.removeDevice(DeviceCache.getPref("device_address"));
            BondCleanup.start(5);
            BleSessionHolder.manager.finishBinding(false);
            // Disabled before re-dispatching, or the dispatcher would hand this press straight
            // back to this callback.
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
