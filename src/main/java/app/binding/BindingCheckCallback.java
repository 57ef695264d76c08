/*
 * Receives the outcome of a binding check and posts each outcome to the session's handler as a
 * task carrying the address, session id, flag and code captured at creation. A completed check
 * goes to BindingCheckTask. A missing pairing code and a failure both go to BindingCodeTask, where
 * the constructor overload decides the kind: flag before code gives kind 1, and error code before
 * flag gives kind 0.
 */
package app.binding;

import com.dravelio.glasses.conn.callback.CRPBindingCheckCallback;

public final class BindingCheckCallback implements CRPBindingCheckCallback {
    public final BindingSession session;
    public final String address;
    public final long sessionId;
    public final boolean flag;
    public final int code;

    public BindingCheckCallback(BindingSession session, String address, long sessionId, boolean flag, int code) {
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
        this.flag = flag;
        this.code = code;
    }

    @Override
    public final void onChecked(boolean bound) {
        session.handler.post(new BindingCheckTask(this, address, sessionId, flag, bound, code));
    }

    @Override
    public final void onDevicePairingCodeMissing() {
        session.handler.post(new BindingCodeTask(this, address, sessionId, flag, code));
    }

    @Override
    public final void onFailure(int errorCode) {
        session.handler.post(new BindingCodeTask(this, address, sessionId, errorCode, flag));
    }
}
