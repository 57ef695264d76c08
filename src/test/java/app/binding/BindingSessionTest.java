package app.binding;

import static org.junit.Assert.*;

import app.ble.GlassesLink;

import com.dravelio.glasses.conn.protos.BindingCtrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The handshake: a link that comes up checks the stored pairing code with the glasses; their confirm makes it ready. */
@RunWith(RobolectricTestRunner.class)
public class BindingSessionTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void confirmedPairingCodeMakesTheLinkReady() throws Exception {
        GlassesLink glasses = GlassesLink.connectMy();
        byte[] written = glasses.writes.toByteArray();
        assertTrue(written.length >= 6);
        assertEquals(2, written[4]);
        assertEquals(43, written[5]);
        BindingCtrl check = BindingCtrl.parseFrom(java.util.Arrays.copyOfRange(written, 6, 6 + (written[2] & 0xFF)));
        assertEquals(BindingCtrl.CtrlType.CheckPairingCode, check.getType());
        assertEquals(482913, check.getPairingCode());
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.connectionState.getValue());

        glasses.notifyMy(2, 43, BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setBindingVersion(2).build().toByteArray());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.connectionState.getValue());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.authState.getValue());
    }

    @Test
    public void glassesBoundElsewhereRefuseTheCodeAndAskForRecovery() throws Exception {
        GlassesLink glasses = GlassesLink.connect();
        assertEquals(BindingCtrl.CtrlType.CheckPairingCode, BindingCtrl.parseFrom(payload(glasses.sent(1024))).getType());
        // Another code: the glasses answer a Request without a code; the app asks how they bind.
        glasses.notifyRaw("EA01", GlassesLink.packet(1024, 0, BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Request)
                .setBindingVersion(2).build().toByteArray()));
        assertEquals(BindingCtrl.CtrlType.Request, BindingCtrl.parseFrom(payload(glasses.sent(1024))).getType());
        glasses.notifyRaw("EA01", GlassesLink.packet(1024, 0, BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setBindingVersion(2).setBindingMode(BindingCtrl.BindingMode.FactoryReset).build().toByteArray()));
        assertEquals(6, ((BindStatus) BindingSession.INSTANCE.stateNotifier.getValue()).state);
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.connectionState.getValue());
    }

    private static byte[] payload(byte[] packet) {
        return java.util.Arrays.copyOfRange(packet, 4, packet.length);
    }
}
