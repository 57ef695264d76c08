/*
 * A Packet with a caller-given type holding sequence, flags, length, checksum and a label.
 */
package packet;

import protocol.Packet;

public final class HeaderPacket extends Packet {
    public HeaderPacket(int type) {
        super(type);
    }
    public int sequence;
    public int flags;
    public int length;
    public int checksum;
    public String label;
}
