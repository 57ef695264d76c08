package app.debug.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dravelio.glasses.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab checks the glasses' firmware once their link is up (a class of its own: one main screen in the JVM, as on a phone). */
@RunWith(RobolectricTestRunner.class)
public class SettingFirmwareCheckTest {
    @Test
    public void connectedGlassesGetTheDeviceServersNewerRelease() throws Exception {
        device.server.DeviceServer server = new device.server.DeviceServer(0).begin();
        app.task.AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        server.release(2, "1.1.0", java.io.File.createTempFile("vision", ".bin"), 0);
        device.firmware.UiSettingsHolder.delegate.delegate = null;
        try {
            app.ble.GlassesLink glasses = app.ble.GlassesLink.connectReady();
            Robolectric.buildActivity(MainActivity.class).setup();
            // The settings tab waits for the glasses' versions (they answer the round), then asks the device server.
            for (int i = 0; i < 300 && device.firmware.UiSettingsHolder.delegate.delegate == null; i++) {
                for (byte[] asked : glasses.sent()) {
                    int opcode = (asked[0] & 0xFF) | (asked[1] & 0xFF) << 8;
                    glasses.notify(opcode, 0, opcode == 66 ? "{\"VerFirmware\":\"1.0.0\",\"VerVision\":\"1.0.0\",\"VerAudio\":\"1.0.0\"}" : "{}");
                }
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo info =
                    (com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo) device.firmware.UiSettingsHolder.delegate.delegate;
            assertNotNull(info);
            assertEquals("1.1.0", info.getNewVersion());
        } finally {
            app.ble.GlassesLink.disconnect();
            server.stop();
        }
    }

}
