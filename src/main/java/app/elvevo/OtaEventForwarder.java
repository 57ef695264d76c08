/*
 * Filters incoming command packets by opcode and posts matching ones to the ElveVoManager with the
 * packet attached. Opcodes that do not match are dropped without any event.
 */
package app.elvevo;

import app.binding2.CommandListener;
import app.command.Packet;

public final class OtaEventForwarder implements CommandListener {
    public final int mode;
    public final ElveVoManager handler;
    public final int requestId;

    public OtaEventForwarder(ElveVoManager handler, int requestId, int mode) {
        this.mode = mode;
        this.handler = handler;
        this.requestId = requestId;
    }

    /**
     * Mode 0 forwards only opcode 59, as event 24. Every other mode forwards only opcode 67, as
     * event 17.
     */
    @Override
    public final void onCommand(Packet packet) {
        switch (mode) {
            case 0:
                if (packet.getOpcode() == 59) {
                    handler.postEvent(new OtaEvent(24, requestId, 0, null, packet, null, 0));
                }
                break;
            default:
                if (packet.getOpcode() == 67) {
                    handler.postEvent(new OtaEvent(17, requestId, 0, null, packet, null, 0));
                }
                break;
        }
    }
}
