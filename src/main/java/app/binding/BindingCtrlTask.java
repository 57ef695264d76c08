/*
 * Applies a binding control event on the session's handler. Both kinds first require codeWriting
 * to be true and BkEventListener to report the captured session id and address as active, so
 * events for an abandoned write are dropped. Kind 0 answers a Confirm in state 4 or 5 by moving to
 * state 9 and sending Confirm back, and ends the session on a Cancel. Other kinds handle a Confirm
 * in state 5 either by starting a factory reset wait or by sending the binding confirm with the
 * stored code.
 */
package app.binding;

import app.bluetooth.BtConnectionRegistry;

import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class BindingCtrlTask implements Runnable {
    public final int kind;
    public final BindingSession session;
    public final String address;
    public final long sessionId;
    public final BindingCtrl.CtrlType ctrlType;

    public BindingCtrlTask(BindingSession session, String address, long sessionId, BindingCtrl.CtrlType type, int kind) {
        this.kind = kind;
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
        this.ctrlType = type;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    if (session.codeWriting && BkEventListener.INSTANCE.isActive(sessionId, address)) {
                        BindingCtrl.CtrlType confirm = BindingCtrl.CtrlType.Confirm;
                        if (ctrlType == confirm) {
                            int state = session.state;
                            // A Confirm can arrive while the session is still in state 4, because
                            // BindingModeTask publishes state 5 only after the Request send
                            // returns.
                            if (state == 5 || state == 4) {
                                session.cancelTimeout();
                                session.cancelTimeout();
                                // State 9 is published before the reply is sent. A failed reply
                                // routed to the kind 4 BindingStepTask therefore finds the session
                                // in state 9 and fails it.
                                session.publishState(9);
                                String currentAddress = session.address;
                                long currentSessionId = session.sessionId;
                                BtConnectionRegistry.module.sendBindingCtrl(confirm,
                                        new BindingCommandCallback(session, currentAddress, currentSessionId));
                                return;
                            }
                        }
                        if (ctrlType == BindingCtrl.CtrlType.Cancel) {
                            int state = session.state;
                            if (state == 5 || state == 4) {
                                // A Cancel in state 4 or 5 ends the session with code 12. In any
                                // other state it is ignored.
                                session.terminate(12, false);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    if (session.codeWriting && BkEventListener.INSTANCE.isActive(sessionId, address)
                            && session.state == 5 && ctrlType == BindingCtrl.CtrlType.Confirm) {
                        // A factory reset wait starts only in PhysicalConfirmFactoryReset mode,
                        // when the code is not missing and no reset is already running. In every
                        // other case the timeout is cancelled and the confirm is sent with the
                        // stored pairingCode.
                        if (session.bindingMode == BindingCtrl.BindingMode.PhysicalConfirmFactoryReset
                                && !session.pairingCodeMissing && !session.factoryReset) {
                            session.startFactoryResetWait();
                        } else {
                            session.cancelTimeout();
                            session.sendBindingConfirm(session.pairingCode, true);
                        }
                    }
                    return;
                }
        }
    }
}
