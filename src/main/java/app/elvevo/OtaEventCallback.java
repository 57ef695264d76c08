/*
 * Forwards the outcome of a P2P connection attempt to the ElveVoManager. Ready posts event 14 and
 * a failed connect posts event 15, both tagged with the request id.
 */
package app.elvevo;

import app.p2p.ConnectionListener;

public final class OtaEventCallback implements ConnectionListener {
    public final ElveVoManager handler;
    public final int requestId;

    public OtaEventCallback(ElveVoManager handler, int requestId) {
        this.handler = handler;
        this.requestId = requestId;
    }

    @Override
    public void onReady() {
        handler.postEvent(OtaEvent.of(14, requestId));
    }

    @Override
    public void onConnectFailed() {
        handler.postEvent(new OtaEvent(15, requestId, 0, null, null, null, 0));
    }
}
