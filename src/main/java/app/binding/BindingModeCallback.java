/*
 * Receives the device's answer to binding mode negotiation and posts it to the session's handler
 * with the captured address and session id. A failure becomes a kind 1 BindingStepTask. The legacy
 * and V1 answers become BindingModeTask kinds 0 and 1. A V2 answer and its mode go to a
 * DispatchTask built with 1.
 */
package app.binding;

import com.dravelio.glasses.conn.callback.CRPBindingModeCallback;
import com.dravelio.glasses.conn.protos.BindingCtrl;

import auth.DispatchTask;

public final class BindingModeCallback implements CRPBindingModeCallback {
    public final BindingSession session;
    public final String address;
    public final long sessionId;

    public BindingModeCallback(BindingSession session, String address, long sessionId) {
        this.session = session;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public final void onFailure(int errorCode) {
        session.handler.post(new BindingStepTask(this, address, sessionId, errorCode, 1));
    }

    @Override
    public final void onLegacy() {
        session.handler.post(new BindingModeTask(this, address, sessionId, 0));
    }

    @Override
    public final void onV1() {
        session.handler.post(new BindingModeTask(this, address, sessionId, 1));
    }

    @Override
    public final void onV2(BindingCtrl.BindingMode mode) {
        session.handler.post(new DispatchTask(1, sessionId, this, address, mode));
    }
}
