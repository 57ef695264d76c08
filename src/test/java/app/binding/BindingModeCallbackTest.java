package app.binding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import app.ble.GlassesLink;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.protos.BindingCtrl;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding new BK glasses: the app agrees a binding mode, sets a fresh pairing code, and the wearer confirms on the glasses. */
@RunWith(RobolectricTestRunner.class)
public class BindingModeCallbackTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    static byte[] reply(BindingCtrl.Builder ctrl) {
        return GlassesLink.packet(1024, 0, ctrl.setBindingVersion(2).build().toByteArray());
    }

    static BindingCtrl lastBindingRequest(GlassesLink glasses) throws Exception {
        byte[] sent = glasses.sent(1024);
        assertNotNull(sent);
        return BindingCtrl.parseFrom(java.util.Arrays.copyOfRange(sent, 4, sent.length));
    }

    static int glassesMade;
    static String address;

    /**
     * The bind screen stores the chosen glasses, new to this phone and not yet bound, and looks for
     * them; they come up. (The link manager is the app's one, active as at a start.)
     */
    static GlassesLink startFirstBind() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        AuthClock.INSTANCE.setActive(true);
        address = String.format("AA:BB:CC:DD:E1:%02X", ++glassesMade);
        PrefsHolder.prefs.putString("device_address", address);
        PrefsHolder.prefs.putBoolean("device_bound", false);
        AuthClock.INSTANCE.startScan();
        return GlassesLink.accept("FA00", "EA01", "EA02", "EA05", "EA06", "EA07");
    }

    @Test
    public void newGlassesAreBoundWithAFreshPairingCode() throws Exception {
        GlassesLink glasses = startFirstBind();

        // The glasses know no code yet; the app asks how they bind and they want a press on them.
        assertEquals(BindingCtrl.CtrlType.CheckPairingCode, lastBindingRequest(glasses).getType());
        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Request).setPairingCode(0)));
        assertEquals(BindingCtrl.CtrlType.Request, lastBindingRequest(glasses).getType());
        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setBindingMode(BindingCtrl.BindingMode.PhysicalConfirm)));

        BindingCtrl set = lastBindingRequest(glasses);
        assertEquals(BindingCtrl.CtrlType.SetPairingCode, set.getType());
        assertTrue(set.getPairingCode() >= 100000 && set.getPairingCode() <= 999999);
        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setPairingCode(set.getPairingCode())));
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.connectionState.getValue());

        // The wearer presses on the glasses; the app checks the new code and the glasses confirm it.
        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)));
        BindingCtrl check = lastBindingRequest(glasses);
        assertEquals(BindingCtrl.CtrlType.CheckPairingCode, check.getType());
        assertEquals(set.getPairingCode(), check.getPairingCode());
        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)));

        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.connectionState.getValue());
        assertEquals(set.getPairingCode(), DeviceCache.getPairingCode(address));
    }

    @Test
    public void aFirstBindFailsWithGlassesThatCannotBind() throws Exception {
        GlassesLink glasses = startFirstBind();
        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Request).setPairingCode(0)));
        assertEquals(BindingCtrl.CtrlType.Request, lastBindingRequest(glasses).getType());

        glasses.notifyRaw("EA01", reply(BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Request)
                .setBindingMode(BindingCtrl.BindingMode.NotSupport)));

        assertEquals(11, BindingSession.INSTANCE.state);
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.connectionState.getValue());
        // The glasses are told to drop the binding; the session ends once the time for that is up.
        byte[] cancel = glasses.sent(1023);
        assertNotNull(cancel);
        assertEquals(BindingCtrl.CtrlType.Cancel.getNumber(), cancel[4]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(BindingSession.INSTANCE.finished);
    }
}
