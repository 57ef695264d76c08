package app.bluetooth;

import static org.junit.Assert.*;

import app.ble.GlassesLink;
import app.binding.DeviceCache;

import com.dravelio.glasses.conn.protos.VersionInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After connecting, the app asks the glasses for their versions in protobuf and keeps the firmware version. */
@RunWith(RobolectricTestRunner.class)
public class VersionQueryCallbackTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
    }

    @Test
    public void firmwareVersionOfMyGlassesIsStored() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        assertTrue(BtConnectionRegistry.manager.queryFirmwareVersion());
        glasses.settle();

        byte[] written = glasses.writes.toByteArray();
        assertTrue(written.length >= 6);
        assertEquals("MY", new String(written, 0, 2));
        assertEquals(1, written[4]);
        assertEquals(0, written[5]);
        VersionInfo asked = VersionInfo.parseFrom(java.util.Arrays.copyOfRange(written, 6, 6 + (written[2] & 0xFF)));
        assertEquals(VersionInfo.VersionType.VerFirmware, asked.getType());

        glasses.notifyMy(1, 0, VersionInfo.newBuilder().setType(VersionInfo.VersionType.VerFirmware)
                .setVer("1.4.2").build().toByteArray());
        assertEquals("1.4.2", DeviceCache.getPref("device_firmware_version"));
    }

    /** MY glasses have no audio version query: their controller answers it, so the round ends and its versions are told. */
    @Test
    public void theVersionRoundOfMyGlassesEnds() throws Exception {
        GlassesLink.connectMyReady();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(BtConnectionRegistry.manager.updateChecker.requestSent);
    }
}
