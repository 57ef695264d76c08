/*
 * Reacts to four LiveData streams of the bind screen, picking the branch by mode. Mode 0 marks the
 * bind successful once a connection is reported. Mode 1 passes each binding status to the
 * disconnect toast. Mode 2 counts failed connection attempts for the target device and gives up
 * after too many. Other modes end the attempt on some disconnect reasons. Each branch that changes
 * state goes through updateBindState, and branches 0, 2 and default act only in certain current
 * bind states.
 */
package com.dravelio.glasses.users.guide;

import app.binding.BindStatus;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import binding.ConnectAttempt;
import app.binding.DeviceCache;
import app.log.AppLog;
import app.device.bk.PhotoBatchTask;

import androidx.lifecycle.Observer;

public final class DeviceBindObserver implements Observer {
    public final int mode;
    public final DeviceBindActivity activity;

    public DeviceBindObserver(DeviceBindActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        DeviceBindActivity activity = this.activity;
        switch (mode) {
            case 0:
                Boolean isConnected = (Boolean) obj;
                int i = DeviceBindActivity.DEFAULT_BIND_STATE;
                activity.getClass();
                // Ignored after a toast or when already at state 2, so repeated true values do not
                // call updateBindState(2) again.
                if (Boolean.TRUE.equals(isConnected) && !activity.toastShown && ((Integer) activity.viewModel.bindState.mValue).intValue() != 2) {
                    activity.updateBindState(2);
                    return;
                }
                return;
            case 1:
                BindStatus status = (BindStatus) obj;
                int i2 = DeviceBindActivity.DEFAULT_BIND_STATE;
                activity.showDisconnectToast(status);
                return;
            case 2:
                ConnectAttempt result = (ConnectAttempt) obj;
                int i3 = DeviceBindActivity.DEFAULT_BIND_STATE;
                activity.getClass();
                if (result != null) {
                    BindingSession session = BindingSession.instance;
                    // During a factory reset, failures reported for the session's own address are
                    // not counted; the addresses are compared ignoring case.
                    if (session.factoryReset) {
                        String address = result.address;
                        if (address != null && address.equalsIgnoreCase(session.address)) return;
                    }
                    if (((Integer) activity.viewModel.bindState.mValue).intValue() == 1) {
                        PhotoBatchTask cache = activity.deviceInfoCache;
                        String address2 = result.address;
                        if (((String) cache.target) != null && ((String) cache.target).equalsIgnoreCase(address2)) {
                            long attemptId = result.attemptId;
                            long cachedId = cache.bits;
                            // Only attempt ids newer than the one stored in cache.bits count, so a
                            // repeated report of the same attempt adds nothing; e.g. with 7
                            // stored, ids 7 then 8 add one failure.
                            if (attemptId > cachedId) {
                                cache.bits = attemptId;
                                AppLog.logMessage("DeviceBind connection failed attemptId=" + attemptId);
                                // Pre-increment: failures 1 to 3 only log, while the fourth turns
                                // off reconnecting, clears the pending pairing code and sets state
                                // 0.
                                if (3 < ++activity.failureCount) {
                                    AppLog.logWarnDefault("DeviceBind reconnect stopped, retry limit reached, retryCount=" + activity.failureCount + ", reason=BLE_CONNECT_TIMEOUT_OR_FAILURE");
                                    BleSessionHolder.manager.reconnectAllowed = false;
                                    DeviceCache.clearPendingPairingCode();
                                    activity.updateBindState(0);
                                    return;
                                }
                                AppLog.logMessage("配对" + activity.failureCount + "次");
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                Integer disconnectReason = (Integer) obj;
                int i4 = DeviceBindActivity.DEFAULT_BIND_STATE;
                activity.getClass();
                // Disconnect reasons 13 and 10 end an attempt that is still at state 1, without
                // further retries.
                if (disconnectReason != null && (disconnectReason == 13 || disconnectReason == 10) && ((Integer) activity.viewModel.bindState.mValue).intValue() == 1) {
                    BleSessionHolder.manager.reconnectAllowed = false;
                    activity.updateBindState(0);
                    return;
                }
                return;
        }
    }
}
