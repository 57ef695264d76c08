/*
 * Fails a Bluetooth pairing flow when its prepare step times out or its timer errors, with a
 * different reason in each case. Both paths first call claimFlow with the flow and the shared
 * AtomicBoolean, and only a true result leads to failFlow, so the flag is shared with other paths
 * acting on the same flow.
 */
package app.binding;

import java.util.concurrent.atomic.AtomicBoolean;

import app.func.Callback;
import app.bridge2.BtPairControllerRegistry;
import app.log.AppLog;
import app.translation.config.BindingStatus;

public final class PairingTimeoutConsumer implements Callback {
    public final int kind; // 0=timeout, 1=timer-error
    public final AuthClock owner;
    public final BindingStatus flow;
    public final AtomicBoolean completed;

    public PairingTimeoutConsumer(AuthClock owner, BindingStatus flow, AtomicBoolean completed, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.flow = flow;
        this.completed = completed;
    }

    @Override
    public final void accept(Object first) {
        switch (kind) {
            case 0: {
                // The tick value is not used; its arrival alone means the timeout.
                Long tick = (Long) first;
                BindingStatus status = flow;
                AtomicBoolean flag = completed;
                // prepareBtPairing timeout — fail the flow
                if (owner.claimFlow(status, flag)) {
                    AppLog.logWarnDefault("BtBondFlow prepareBtPairing timeout flowId=" + status.flowId + " timeoutSeconds=10");
                    BtPairControllerRegistry.manager.failFlow(status, "prepare_bt_pairing_timeout");
                }
                return;
            }
            default: {
                Throwable error = (Throwable) first;
                BindingStatus status = flow;
                AtomicBoolean flag = completed;
                // prepareBtPairing timer error
                if (owner.claimFlow(status, flag)) {
                    BtPairControllerRegistry.manager.failFlow(status, "prepare_bt_pairing_timer_error");
                }
            }
        }
    }
}
