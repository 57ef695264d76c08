/*
 * Dispatches the store's timer and subscription callbacks by kind. Kinds 0 and 6 run a convergence
 * check or a bond poll, and the default kind handles the create bond fallback. The other kinds log
 * an error and drop the stored subscription, or abort the pending pair with a reason that names
 * the failed timer. Every branch acts only on the shared BtConnectionStateStore or the pair
 * controller.
 */
package app.bluetooth.state;

import app.bridge2.BtPairControllerRegistry;
import app.log.AppLog;
import app.reminder.StateNames;
import app.func.Callback;

public final class ConvergenceCallback implements Callback {
    public final int kind;

    public final BtConnectionStateStore store;

    public ConvergenceCallback(BtConnectionStateStore store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final void accept(Object value) {
        switch (this.kind) {
            case 0:
                // The value is ignored and the check runs with a null argument.
                this.store.runConvergenceCheck(null);
                return;
            case 1: {
                Throwable error = (Throwable) value;
                AppLog.logError("BtConnectionStateStore", "scheduleRetry failed: " + error.getMessage());
                this.store.onRetryFailed();
                return;
            }
            case 2:
                // The stored recheck is nulled because its timer has ended with this error; kind 4
                // does the same for the factory reset check.
                this.store.convergenceRecheck = null;
                StateNames.logThrowableWithBuilder((Throwable) value, new StringBuilder("local bt convergence recheck failed: "), "BtConnectionStateStore");
                return;
            case 3:
                // Only the request timeout failure aborts with true; the settle and verify timer
                // failures pass false.
                this.store.abortPendingPair("request_timeout_timer_failed", true);
                return;
            case 4:
                this.store.factoryResetTransitionCheck = null;
                StateNames.logThrowableWithBuilder((Throwable) value, new StringBuilder("factory reset profile transition check failed: "), "BtConnectionStateStore");
                return;
            case 5:
                this.store.abortPendingPair("clear_local_bond_settle_failed", false);
                return;
            case 6:
                this.store.checkBondState("bond_poll");
                return;
            case 7:
                this.store.abortPendingPair("clear_device_bond_settle_timer_failed", false);
                return;
            case 8:
                this.store.abortPendingPair("clear_device_bond_verify_timer_failed", false);
                return;
            default: {
                // The fallback first re-evaluates and does nothing when BLE is up with both
                // profile states at 2. Otherwise it posts a fixed snapshot for the pairedByOther
                // prompt and pushes states 2 and 0 with false to the pair controller.
                ProfileSnapshot snapshot = this.store.evaluateConnection();
                if (snapshot.bleConnected && snapshot.hfpState == 2 && snapshot.a2dpState == 2) {
                    AppLog.logInfo("BtConnectionStateStore", "create bond fallback ignored, profiles connected");
                } else {
                    AppLog.logWarn("BtConnectionStateStore", "create bond fallback timeout, post pairedByOther prompt");
                    this.store.postSnapshot(new ProfileSnapshot(2, 2, 0, 1, true, false, true));
                    BtPairControllerRegistry.manager.updateProfileStates(2, 0, false);
                }
                return;
            }
        }
    }
}
