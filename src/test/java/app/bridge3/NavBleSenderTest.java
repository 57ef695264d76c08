/*
 * Tests that one guidance update becomes a single MY frame with model 6 and feature 27 whose
 * payload is a NavGuidanceInfo. It also checks that the dispatcher's one-at-a-time queue stays
 * busy until the glasses acknowledge that frame. The test builds a LocationUpdate, sends it, and
 * parses everything written after the six-byte header back into the protobuf.
 */
package app.bridge3;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.ble.queue.CommandDispatcher;
import app.navigation2.LocationUpdate;
import app.navigation2.MapProvider;

import com.dravelio.glasses.conn.protos.NavGuidanceInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Turn-by-turn guidance goes to the glasses' display as a protobuf message (MY model 6, feature 27). */
@RunWith(RobolectricTestRunner.class)
public class NavBleSenderTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void guidanceStepIsWrittenToTheGlasses() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();

        // Maneuver 2 is the second turn kind, a left turn.
        NavBleSender.sendGuidance(new LocationUpdate(MapProvider.GOOGLE, 2, "Main Street", "", 120, 2400, 600, 35, false, true));
        glasses.settle();

        byte[] written = glasses.writes.toByteArray();
        assertTrue(written.length > 6);
        assertEquals("MY", new String(written, 0, 2));
        assertEquals(6, written[4]);
        assertEquals(27, written[5]);
        // Everything past the header is taken as the payload, which holds only while this is the
        // sole frame written.
        NavGuidanceInfo info = NavGuidanceInfo.parseFrom(Arrays.copyOfRange(written, 6, written.length));
        assertEquals(NavGuidanceInfo.TurnType.TurnType_Left, info.getTurnType());
        assertEquals("Main Street", info.getNextRoadName());
        // The 120 and 35 given to the update come back as the next distance in meters and the
        // progress percent.
        assertEquals(120, info.getNextDistanceM());
        assertEquals(35, info.getProgressPercent());

        // The glasses' ack frees the one-at-a-time queue for the next message.
        assertFalse(CommandDispatcher.getInstance().messageHandleComplete);
        // An acknowledgement is a MY frame with model 0xFF, feature 0 and an empty payload.
        glasses.notifyMy(0xFF, 0, new byte[0]);
        assertTrue(CommandDispatcher.getInstance().messageHandleComplete);
    }
}
