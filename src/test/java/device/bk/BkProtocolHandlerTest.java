/*
 * Feeds raw notifications into a connected fake glasses link and watches the battery level the app
 * publishes. That level changes only when a whole battery message has been rebuilt. A message can
 * arrive as split packets that carry pieces of one framed packet, or as text chunks that end with
 * a final one. Each test picks a level other than the current one, so a changed level shows that
 * the message got through.
 */
package device.bk;

import static org.junit.Assert.*;

import app.battery.BatteryListenerHolder;
import app.ble.GlassesLink;

import com.dravelio.glasses.conn.protos.BatteryInfo;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The BK glasses' long messages arrive in pieces; the link puts them together before they are read. */
@RunWith(RobolectricTestRunner.class)
public class BkProtocolHandlerTest {
    /**
     * Battery JSON in which only the level varies; the other fields stay fixed.
     */
    static String battery(int level) {
        return "{\"lvl\":" + level + ",\"charging\":0,\"volt\":3700,\"low_lvl\":20,\"power_off_lvl\":5}";
    }

    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    /** Piece index of count of a 0x5a split packet: 5a, count-1 and index nibbles, 0, length[2], data. */
    static byte[] piece(int index, int count, byte[] data) {
        // Five header bytes come before the data, and byte 2 is left at zero.
        byte[] out = new byte[5 + data.length];
        out[0] = 0x5a;
        // Count less one and the index share a byte: index 1 of 2 gives (1 << 4) | 1 = 0x11, so
        // both must stay below 16.
        out[1] = (byte) ((count - 1) << 4 | index);
        // The length is stored low byte first: a 300-byte piece gives 0x2C, then 0x01.
        out[3] = (byte) data.length;
        out[4] = (byte) (data.length >> 8);
        System.arraycopy(data, 0, out, 5, data.length);
        return out;
    }

    /** The battery level the app last took in (the listener is the app's one, shared by the tests). */
    static int shownLevel() {
        BatteryInfo info = (BatteryInfo) BatteryListenerHolder.listener.batteryRepository.getValue();
        // -1 stands for no battery info yet and can never equal a level from 0 to 99.
        return info == null ? -1 : info.getLvl();
    }

    /** A level other than the one shown now. */
    static int newLevel() {
        // A shown level of 95 gives (95 + 7) % 100 = 2, and none shown (-1) gives 6, so the result
        // always differs from the current level.
        return (shownLevel() + 7) % 100;
    }

    @Test
    public void splitPacketIsJoinedInOrder() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        int level = newLevel();
        // The whole framed packet is what gets split, so the halves cut through the frame bytes
        // and not only the JSON.
        byte[] whole = GlassesLink.packet(1022, 0, battery(level).getBytes(StandardCharsets.UTF_8));
        int half = whole.length / 2;

        glasses.notifyRaw("EA01", piece(0, 2, Arrays.copyOfRange(whole, 0, half)));
        // The first half alone must leave the level unchanged.
        assertNotEquals(level, shownLevel());
        glasses.notifyRaw("EA01", piece(1, 2, Arrays.copyOfRange(whole, half, whole.length)));
        assertEquals(level, shownLevel());
    }

    @Test
    public void aPieceOutOfOrderDropsTheMessage() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        int level = newLevel();
        byte[] whole = GlassesLink.packet(1022, 0, battery(level).getBytes(StandardCharsets.UTF_8));
        int third = whole.length / 3;

        glasses.notifyRaw("EA01", piece(0, 3, Arrays.copyOfRange(whole, 0, third)));
        // Index 2 comes straight after index 0; the late index 1 must not complete the message.
        glasses.notifyRaw("EA01", piece(2, 3, Arrays.copyOfRange(whole, 2 * third, whole.length)));
        glasses.notifyRaw("EA01", piece(1, 3, Arrays.copyOfRange(whole, third, 2 * third)));
        assertNotEquals(level, shownLevel());
    }

    @Test
    public void unfinishedChunksAreJoinedWithTheFinalOne() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        int level = newLevel();
        String battery = battery(level);
        int half = battery.length() / 2;

        // The first chunk alone leaves the level unchanged; the final chunk below completes the
        // JSON.
        glasses.notify(1022, 3, battery.substring(0, half));
        assertNotEquals(level, shownLevel());
        glasses.notify(1022, 0, battery.substring(half));
        assertEquals(level, shownLevel());
    }
}
