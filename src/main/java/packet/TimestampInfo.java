/*
 * A Packet with a caller-given type holding sent, received and created times plus a hop count.
 */
package packet;

import protocol.Packet;

public final class TimestampInfo extends Packet {
    public TimestampInfo(int type) {
        super(type);
    }
    public long sentAt;
    public long receivedAt;
    public long createdAt;
    public int hops;
}
