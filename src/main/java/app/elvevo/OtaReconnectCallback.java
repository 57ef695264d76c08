/*
 * Reports a BLE connection coming up by posting event 9 to the ElveVoManager with the connection
 * attached, so the handler can tell which link it was.
 */
package app.elvevo;

import app.binding2.BleConnection;
import app.binding2.PacketListener;

public final class OtaReconnectCallback implements PacketListener {
    public final ElveVoManager handler;
    public final int requestId;

    public OtaReconnectCallback(ElveVoManager handler, int requestId) {
        this.handler = handler;
        this.requestId = requestId;
    }

    @Override
    public final void onConnection(BleConnection connection) {
        handler.postEvent(new OtaEvent(9, requestId, 0, connection, null, null, 0));
    }
}
