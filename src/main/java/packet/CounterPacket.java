/*
 * A Packet with a caller-given type plus delay, index and retry counters.
 */
package packet;

import protocol.Packet;

public final class CounterPacket extends Packet {
    public CounterPacket(int type) {
        super(type);
    }

    public long delay;
    public int index;
    public int retryCount;
}
