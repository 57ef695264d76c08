/*
 * Checks that the link reassembles a packet split over two raw notifications and skips bytes
 * before it. It hand-builds a battery packet, feeds part of it after stray bytes, confirms that
 * nothing is delivered yet, then feeds the rest and expects the level to arrive.
 */
package app.glasses.log;

import static org.junit.Assert.*;

import app.battery.BatteryListenerHolder;
import app.ble.GlassesLink;

import com.dravelio.glasses.conn.protos.BatteryInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A MY packet may span notifications and follow stray bytes; the link reads it whole. */
@RunWith(RobolectricTestRunner.class)
public class PacketStreamParserTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void batteryPacketSplitOverTwoNotificationsIsReadOnce() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        // A level other than the one the app shows now (its battery listener is the app's one).
        BatteryInfo shown = (BatteryInfo) BatteryListenerHolder.listener.batteryRepository.getValue();
        // The level must differ from the shown one so that delivery is visible. For example, shown
        // 99 gives (99+1)%100 = 0, and no battery shown gives 71.
        int level = shown == null ? 71 : (shown.getLvl() + 1) % 100;
        byte[] payload = BatteryInfo.newBuilder().setLvl(level).setCharging(false).build().toByteArray();
        byte[] packet = new byte[6 + payload.length];
        packet[0] = 'M';
        packet[1] = 'Y';
        // The length goes in byte 2 only, with byte 3 left zero, which holds while the small
        // battery payload stays under 256 bytes.
        packet[2] = (byte) payload.length;
        packet[4] = 1;
        packet[5] = 1;
        System.arraycopy(payload, 0, packet, 6, payload.length);
        byte[] first = new byte[3 + 4];
        // These three leading bytes include an 'M' not followed by 'Y', so the parser must keep
        // scanning to find the real start.
        first[0] = 0x13;
        first[1] = 'M';
        first[2] = 0x00;
        // Only the first four packet bytes go out now, so the header itself is split across
        // notifications.
        System.arraycopy(packet, 0, first, 3, 4);

        glasses.notifyRaw("FE10", first);
        // Half a packet must not reach the listener: the same object is still in place.
        assertSame(shown, BatteryListenerHolder.listener.batteryRepository.getValue());
        // The rest resumes at index 4, where the first notification stopped.
        glasses.notifyRaw("FE10", Arrays.copyOfRange(packet, 4, packet.length));
        assertEquals(level, ((BatteryInfo) BatteryListenerHolder.listener.batteryRepository.getValue()).getLvl());
    }
}
