/*
 * Receives the pairing code the device reports and posts it to the session's handler as a kind 2
 * BindingStepTask. That task marks the code as verified when it matches the session's stored code
 * in PhysicalConfirmFactoryReset mode. A failure is only logged as a warning, and the session is
 * not changed.
 */
package app.binding;

import app.log.AppLog;

import com.dravelio.glasses.conn.callback.CRPBindingPairingCodeCallback;

public final class BindingPairingCodeCallback implements CRPBindingPairingCodeCallback {
    public final BindingSession session;
    public final String address;
    public final long sessionId;

    public BindingPairingCodeCallback(BindingSession session, String address, long sessionId) {
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFailure(int errorCode) {
        AppLog.logWarnDefault("BindingConfirm set reply failed code=" + errorCode);
    }

    @Override
    public final void onPairingCode(int code) {
        session.handler.post(new BindingStepTask(this, address, sessionId, code, 2));
    }
}
