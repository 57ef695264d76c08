/*
 * Sends commands through the runtime's command dispatcher and answers them with injected replies,
 * checking the CRPCommandCallback outcome. BK replies are matched by opcode and read by their
 * status and JSON payload. MY replies arrive as model 0xFF packets carrying an optional error
 * code. The tests cover success, a refused status, an unparseable reply, commands with no callback
 * that must not block the queue, and the MY ack and error replies.
 */
package app.binding2;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.bluetooth.BtConnectionRegistry;
import app.command.CommandId;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.TakePhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A command to the glasses goes out on the link and its reply completes the caller's callback. */
@RunWith(RobolectricTestRunner.class)
public class CommandRuntimeTest {
    /**
     * Records every callback call in order, so each assert checks both the outcome and that it
     * fired only once.
     */
    static final class Result implements CRPCommandCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess() {
            calls.add("success");
        }

        @Override
        public void onFailure(int code) {
            calls.add("failure " + code);
        }
    }

    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void timeSyncIsWrittenAndItsReplyCompletes() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        Result result = new Result();
        // SYNC_TIME goes out on opcode 43 with a JSON timestamp.
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null, result, null);
        glasses.settle();

        byte[] written = glasses.sent(43);
        assertNotNull(written);
        JSONObject time = new JSONObject(GlassesLink.payload(written));
        // The timestamp is Unix seconds in a string, allowed 60 s off the test's clock.
        assertEquals(System.currentTimeMillis() / 1000L, Long.parseLong(time.getString("timestamp")), 60);

        glasses.notify(43, 0, "");
        assertEquals(List.of("success"), result.calls);
    }

    @Test
    public void aRefusedStatusFailsTheCommandWithThatStatus() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        Result result = new Result();
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null, result, null);
        glasses.settle();

        // A nonzero status in the reply is passed to onFailure as is, here 2.
        glasses.notify(43, 2, "");
        assertEquals(List.of("failure 2"), result.calls);
    }

    @Test
    public void anUnreadableReplyFailsTheCommand() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        Result result = new Result();
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.QUERY_DEVICE_VOLUME, null, result, null);
        glasses.settle();
        assertNotNull(glasses.sent(54));

        // Truncated JSON in an otherwise successful reply fails with -8.
        glasses.notify(54, 0, "{\"volume\":");
        assertEquals(List.of("failure -8"), result.calls);
    }

    @Test
    public void aCommandWithoutReplyFreesTheQueueWithItsWrite() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        // Both commands have no callback. Both must still be written, in order, so neither holds
        // the queue waiting for a reply.
        BtConnectionRegistry.manager.takePhoto(TakePhoto.PhotoMode.ModeAIRecognition, null);
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null, null, null);
        glasses.settle();

        List<Integer> opcodes = new ArrayList<>();
        for (byte[] packet : glasses.sent()) {
            // The opcode is the first two bytes, little endian.
            opcodes.add((packet[0] & 0xFF) | (packet[1] & 0xFF) << 8);
        }
        assertEquals(List.of(50, 43), opcodes);
    }

    @Test
    public void myGlassesAckCompletesAndTheirErrorReplyFailsWithItsCode() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        Result acked = new Result();
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null, acked, null);
        glasses.settle();
        byte[] written = glasses.writes.toByteArray();
        // On MY glasses SYNC_TIME is model 2, feature 3.
        assertEquals(2, written[4]);
        assertEquals(3, written[5]);
        // A model 0xFF reply with an empty payload counts as an ack.
        glasses.notifyMy(0xFF, 0, new byte[0]);
        assertEquals(List.of("success"), acked.calls);

        Result refused = new Result();
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null, refused, null);
        glasses.settle();
        // The four bytes 5, 0, 0, 0 give error code 5, which reaches onFailure.
        glasses.notifyMy(0xFF, 0, new byte[]{5, 0, 0, 0});
        assertEquals(List.of("failure 5"), refused.calls);
    }
}
