/*
 * Transfer counters in a type-2 Packet. lastSeen starts at -1 instead of 0.
 */
package packet;

import protocol.Packet;

public final class StatsPacket extends Packet {

    public long lastSeen=-1L;
    public StatsPacket() {
        super(2);
    }
    public int sentCount;
    public long sentBytes;
    public int retransmitCount;
    public int lostCount;
    public int ackCount;
    public long rttMillis;
    public long jitter;
    public long bitrate;
}
