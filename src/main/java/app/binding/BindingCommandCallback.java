/*
 * Receives the result of a binding control command and posts the follow-up to the session's
 * handler. The constructor's argument order sets the kind. BindingModeTask builds kind 0 with
 * (session, sessionId, address) for the Request command. BindingCtrlTask builds kind 1 with
 * (session, address, sessionId) for Confirm.
 */
package app.binding;

import app.ai.history.DelayedTask;
import app.log.AppLog;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

public final class BindingCommandCallback implements CRPCommandCallback {
    public final int kind;
    public final BindingSession session;
    public final long sessionId;
    public final String address;

    public BindingCommandCallback(BindingSession session, long sessionId, String address) {
        this.kind = 0;
        this.session = session;
        this.sessionId = sessionId;
        this.address = address;
    }

    public BindingCommandCallback(BindingSession session, String address, long sessionId) {
        this.kind = 1;
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFailure(int errorCode) {
        switch (kind) {
            case 0:
                // A failed Request becomes a kind 3 BindingStepTask, which fails the session if it
                // is still in state 4 or 5.
                session.handler.post(new BindingStepTask(this, address, sessionId, errorCode, 3));
                return;
            default:
                // A failed Confirm becomes a kind 4 BindingStepTask, which fails the session only
                // while it is in state 9.
                session.handler.post(new BindingStepTask(this, address, sessionId, errorCode, 4));
                return;
        }
    }

    @Override
    public final void onSuccess() {
        switch (kind) {
            case 0:
                // An accepted Request is only logged, and nothing is posted to the handler.
                AppLog.logMessage("BindingConfirm request accepted sessionId=" + sessionId);
                return;
            default:
                session.handler.post(new DelayedTask(this, address,
                        sessionId, 2));
                return;
        }
    }
}
