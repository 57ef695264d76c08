/*
 * Forwards each binding control event to the session's handler as a BindingCtrlTask tagged with
 * this forwarder's kind, address and session id. BindingModeTask registers kind 0, which routes to
 * the Confirm and Cancel handling for states 4 and 5. Any other kind routes to the state 5 confirm
 * path.
 */
package app.binding;

import com.dravelio.glasses.conn.callback.CRPBindingCtrlCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class BindingCtrlForwarder implements CRPBindingCtrlCallback {
    public final int kind;
    public final BindingSession session;
    public final String address;
    public final long sessionId;

    public BindingCtrlForwarder(BindingSession session, String address, long sessionId, int kind) {
        this.kind = kind;
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public final void onBindingCtrl(BindingCtrl.CtrlType type) {
        switch (kind) {
            case 0:
                session.handler.post(new BindingCtrlTask(session, address, sessionId, type, 0));
                return;
            default:
                session.handler.post(new BindingCtrlTask(session, address, sessionId, type, 1));
                return;
        }
    }
}
