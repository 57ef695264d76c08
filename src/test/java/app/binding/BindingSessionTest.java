/*
 * Checks the MY glasses' binding handshake from both sides, using GlassesLink to connect and to
 * inject the glasses' replies. The test reads the first packet the app writes as a pairing-code
 * check, then answers with a confirm and expects AuthClock's connection and auth flags to turn on.
 */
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
        // The MY packet layout is 'M' 'Y' length[2] model feature payload, so index 4 is the model
        // (2) and index 5 is the feature (43).
        byte[] written = glasses.writes.toByteArray();
        assertTrue(written.length >= 6);
        assertEquals(2, written[4]);
        assertEquals(43, written[5]);
        // Only the low length byte is read here, which is enough while the encoded BindingCtrl
        // stays under 256 bytes.
        BindingCtrl check = BindingCtrl.parseFrom(java.util.Arrays.copyOfRange(written, 6, 6 + (written[2] & 0xFF)));
        assertEquals(BindingCtrl.CtrlType.CheckPairingCode, check.getType());
        // This is the code GlassesLink.bind stored for the glasses' address.
        assertEquals(482913, check.getPairingCode());
        // Before the glasses confirm, the link is up but not yet counted as connected.
        assertEquals(Boolean.FALSE, AuthClock.INSTANCE.connectionState.getValue());

        // The confirm comes back on the same model and feature as the check, with binding version
        // 2.
        glasses.notifyMy(2, 43, BindingCtrl.newBuilder().setType(BindingCtrl.CtrlType.Confirm)
                .setBindingVersion(2).build().toByteArray());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.connectionState.getValue());
        assertEquals(Boolean.TRUE, AuthClock.INSTANCE.authState.getValue());
    }
}
