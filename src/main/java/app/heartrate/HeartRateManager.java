/*
 * Sends a health-check packet to the glasses through the shared CommandSender. While connected it
 * sends a high-priority heartbeat that carries a rising counter. Otherwise it sends a
 * normal-priority packet with no payload. getInstance returns the holder's single instance, so
 * every caller shares the counter and the connected flag.
 */
package app.heartrate;

import com.dravelio.glasses.conn.protos.HeartBeatPacket;

import app.glasses.command.CommandSender;
import packet.PacketBuilder;
import app.avi.util.CommonHelpers;

public final class HeartRateManager {
    public boolean connected;
    public int heartbeatCount;

    public static HeartRateManager getInstance() {
        return HeartRateHolder.manager;
    }

    public final void healthCheck() {
        CommonHelpers.logVerboseTagged("AllwinnerHeartRateManager", "healthCheck: " + this.connected);
        if (this.connected) {
            // Post-increment sends the current count and then bumps it, so the first heartbeat
            // carries 1 and the next carries 2.
            CommandSender.getInstance().sendHighPriority(PacketBuilder.build(1, 10, HeartBeatPacket.newBuilder().setCountValue(this.heartbeatCount++).build().toByteArray()));
        } else {
            CommandSender.getInstance().sendNormal(PacketBuilder.build(4, 2, null));
        }
    }
}
