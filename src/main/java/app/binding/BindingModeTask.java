/*
 * Handles the legacy and V1 answers to binding mode negotiation, acting only while the session is
 * current and in state 3. A legacy answer falls back or fails, depending on shouldFallBack. A V1
 * answer completes at once when confirmation is disabled. Otherwise, unless the session falls
 * back, it starts a confirm request in this order: state 4, the control callback, a Request
 * command, then state 5 with a 30 second timeout.
 */
package app.binding;

import com.dravelio.glasses.conn.protos.BindingCtrl;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

public final class BindingModeTask implements Runnable {
    public final int kind;
    public final BindingModeCallback owner;
    public final String address;
    public final long sessionId;

    public BindingModeTask(BindingModeCallback callback, String address, long sessionId, int kind) {
        this.kind = kind;
        this.owner = callback;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BindingSession session = owner.session;
                    if (BindingSession.isCurrentSession(session, sessionId, address) && session.state == 3) {
                        if (session.shouldFallBack()) {
                            session.fallBack();
                        } else {
                            session.fail();
                        }
                    }
                    return;
                }
            default:
                {
                    BindingModeCallback callback = this.owner;
                    if (BindingSession.isCurrentSession(callback.session, sessionId, address)) {
                        BindingSession session = callback.session;
                        if (session.state == 3) {
                            // With confirmation disabled, no Request is sent: the mode is cleared
                            // and the session completes directly from state 3.
                            if (!session.confirmEnabled) {
                                session.bindingMode = null;
                                session.complete();
                            } else if (session.shouldFallBack()) {
                                callback.session.fallBack();
                            } else {
                                BindingSession current = callback.session;
                                // bindingMode is null for V1, so every check against
                                // PhysicalConfirmFactoryReset is false for this session.
                                current.bindingMode = null;
                                // codeWriting and state 4 are set before the callback is
                                // registered, so a control event that arrives at once passes the
                                // checks in BindingCtrlTask.
                                current.codeWriting = true;
                                current.publishState(4);
                                String currentAddress = current.address;
                                long currentSessionId = current.sessionId;
                                AiModule module = BtConnectionRegistry.module;
                                // If the control callback cannot be registered, the session fails
                                // before any command is sent.
                                if (!module.setBindingCtrlCallback(
                                        new BindingCtrlForwarder(current, currentAddress, currentSessionId, 0))) {
                                    current.fail();
                                } else if (module.sendBindingCtrl(BindingCtrl.CtrlType.Request,
                                        new BindingCommandCallback(current, currentSessionId, currentAddress))
                                        && BkEventListener.INSTANCE.isActive(currentSessionId, currentAddress)) {
                                    // The Request counts as started only if the send returned true
                                    // and BkEventListener still reports the session as active; if
                                    // either fails, the session fails. State 5 and the timer are
                                    // set only if the session is still in state 4 after the send.
                                    if (current.state == 4) {
                                        current.publishState(5);
                                        BindingConfirmTask timeoutTask =
                                                new BindingConfirmTask(current, currentAddress, currentSessionId, 2);
                                        // The timeout, a kind 2 BindingConfirmTask, is kept in the
                                        // session's timeoutTask field and posted with a 30000 ms
                                        // delay.
                                        current.timeoutTask = timeoutTask;
                                        current.handler.postDelayed(timeoutTask, 30000L);
                                    }
                                } else {
                                    current.fail();
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
