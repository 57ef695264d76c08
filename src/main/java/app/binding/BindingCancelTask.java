/*
 * Runs one of three actions on a BindingSession, chosen by kind: kind 0 resets a session with
 * confirmation enabled back to state 1, kind 1 resumes binding from state 6, and any other value
 * terminates the session with code 12. It reads and writes the session's fields directly and calls
 * its methods, with no locking of its own.
 */
package app.binding;

import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;

public final class BindingCancelTask implements Runnable {
    public final int kind;
    public final BindingSession session;

    public BindingCancelTask(BindingSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BindingSession session = this.session;
                    // Acts only when confirmation is enabled and either the session is not in
                    // state 1 or the device cache holds a nonzero pairing code for its address. A
                    // session in state 1 with no cached code is left untouched.
                    if (session.confirmEnabled
                            && (session.state != 1 || DeviceCache.getPairingCode(session.address) != 0)) {
                        int state = session.state;
                        // Sessions in states 10, 11 and 12 are neither reset nor republished.
                        if (state != 10 && state != 11 && state != 12) {
                            AppLog.logWarnDefault("BindingConfirm cancelled: bluetooth turning off, address="
                                    + session.address + ", sessionId=" + session.sessionId);
                            // Timers and queued tasks are dropped and the control callback is
                            // removed before the fields are cleared. Events that arrive later then
                            // fail the codeWriting checks.
                            session.cancelTimeout();
                            session.clearTasks();
                            session.codeWriting = false;
                            BtConnectionRegistry.module.setBindingCtrlCallback(null);
                            DeviceCache.clearPendingPairingCode();
                            session.factoryReset = false;
                            session.confirmRequested = false;
                            session.codeVerified = false;
                            session.pairingCodeMissing = false;
                            session.codeCheckFailed = false;
                            session.pairingCode = 0;
                            session.bindingMode = null;
                            // State 1 is published only after every field above has been cleared.
                            session.publishState(1);
                        }
                    }
                    return;
                }
            case 1:
                {
                    BindingSession session = this.session;
                    // Binding resumes only if the session is still in state 6 and isSessionActive
                    // holds. Otherwise the task does nothing.
                    if (session.state == 6 && session.isSessionActive()) {
                        session.continueBinding();
                    }
                    return;
                }
            default:
                // Any kind other than 0 or 1 ends the session with code 12 and false.
                // BindingCtrlTask makes the same call for a Cancel control.
                session.terminate(12, false);
                return;
        }
    }
}
