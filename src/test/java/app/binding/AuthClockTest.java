/*
 * Robolectric tests of how AuthClock handles a lost or silent glasses link, with GlassesLink
 * faking the glasses over Robolectric's Bluetooth shadows. The first test queues a SYNC_TIME
 * command, drops the GATT connection, and checks the failure code, both connection values, and
 * that a new GATT is opened after the reconnect delay. The second starts a connection that never
 * answers, then steps the main looper past the connect timeout and past the longer reconnect
 * delay. tearDown disconnects so the singleton's link does not carry into the next test.
 */
package app.binding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import app.ble.BleGatt;
import app.ble.GlassesLink;
import app.bluetooth.BtConnectionRegistry;
import app.command.CommandId;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** When the glasses drop the link, what was waiting fails, the screens see it down, and the app connects again. */
@RunWith(RobolectricTestRunner.class)
public class AuthClockTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void droppedLinkFailsWaitingCommandsAndReconnects() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        List<Integer> failures = new ArrayList<>();
        BtConnectionRegistry.manager.runtime.getCommandDispatcher().sendCommand(CommandId.SYNC_TIME, null,
                new CRPCommandCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(int code) {
                        failures.add(code);
                    }
                }, null);
        // Runs pending link work so the command is waiting when the connection drops.
        glasses.settle();
        // Kept so the test can tell that the reconnect opens a new GATT instead of reusing this
        // one.
        BleGatt first = AuthClock.INSTANCE.gatt;

        // The glasses' side ends the connection, reported with a success status.
        shadowOf(first.device.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        glasses.settle();
        assertEquals(List.of(-6), failures);
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.connectionState.getValue());
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.bandConnected.getValue());

        // Moves the main looper's clock forward by the reconnect delay, so the scheduled reconnect
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AuthClock.INSTANCE.reconnectDelaySec));
        assertNotSame(first, AuthClock.INSTANCE.gatt);
        GlassesLink.acceptReady();
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.connectionState.getValue());
    }

    @Test
    public void glassesThatNeverAnswerTimeOutAndAreTriedAgainLater() throws Exception {
        GlassesLink.bind();
        AuthClock clock = AuthClock.INSTANCE;
        int delay = clock.reconnectDelaySec;
        // Cleared so that any value found afterwards can only come from the timeout.
        clock.eventData.setValue(null);
        clock.startBle();
        BleGatt first = clock.gatt;

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clock.getConnectTimeoutMs()));
        assertTrue(shadowOf(first.bluetoothGatt).isClosed());
        assertEquals(GlassesLink.ADDRESS, ((binding.ConnectAttempt) clock.eventData.getValue()).address);
        assertFalse(clock.connecting);
        // Each timeout adds 5 seconds to the delay, capped at 120: a delay of 10 becomes 15, and
        // one of 118 becomes 120.
        assertEquals(Math.min(delay + 5, 120), clock.reconnectDelaySec);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(clock.reconnectDelaySec));
        assertNotSame(first, clock.gatt);
        assertTrue(clock.connecting);
    }
}
