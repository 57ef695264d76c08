/*
 * A Packet built with 2 whose type is then set to 4. It carries mode, state, message and counters.
 */
package packet;

import protocol.Packet;

public final class StatusPacket extends Packet {

    public StatusPacket() {
        super(2);
        type = 4;
    }
    public int mode;
    public int state;
    public String message = "";
    public long startedAt;
    public long updatedAt;
    public int count;
    public int code;
}
