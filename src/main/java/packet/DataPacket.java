/*
 * A Packet with a caller-given type carrying a channel, offset and data bytes.
 */
package packet;

import protocol.Packet;

public final class DataPacket extends Packet {
    public DataPacket(int type) {
        super(type);
    }

    public int channel;
    public long offset;
    public byte[] data;
}
