package app.firmware.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.ble.GlassesLink;
import app.firmware.update.UpgradeStatus;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.home.setting.firmware.ui.DeviceFirmwareActivityTest;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

import device.server.DeviceServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The vision firmware's upgrade on bound BK glasses: the release is fetched and the glasses' Wi-Fi
 * for the transfer is set up, named and turned on (the transfer itself runs over that Wi-Fi, a device).
 */
@RunWith(RobolectricTestRunner.class)
public class VisionOtaManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DeviceServer server;

    @Before
    public void setUp() throws Exception {
        server = new DeviceServer(0).begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
    }

    @After
    public void tearDown() {
        GlassesLink.disconnect();
        server.stop();
    }

    @Test
    public void aNewerVisionReleaseIsFetchedAndTheGlassesWifiSetUpForIt() throws Exception {
        File release = folder.newFile("vision-2.2.0.bin");
        byte[] bytes = new byte[3000];
        bytes[7] = 7;
        Files.write(release.toPath(), bytes);
        server.release(2, "2.2.0", release, CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
        GlassesLink glasses = GlassesLink.connectReady();
        PrefsHolder.prefs.putString("device_firmware_version", "1.0.9");
        PrefsHolder.prefs.putString("device_allwinner_firmware_version", "2.1.0");
        PrefsHolder.prefs.putInt(80, "device_battery");
        DeviceFirmwareActivityTest.check();

        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        for (int i = 0; i < 300 && glasses.ssid == null; i++) {
            Thread.sleep(10);
            glasses.settle();
        }
        File fetched = new File(update.requireContext().getFilesDir(), "firmware/vision-2.2.0.bin");
        assertArrayEquals(bytes, Files.readAllBytes(fetched.toPath()));
        // The glasses are given the transfer's Wi-Fi name, made from their address.
        assertEquals("glasses_DD:EE:01", glasses.ssid);
        // Then they are told to turn that Wi-Fi on (44), which the transfer waits for.
        byte[] wifiOn = null;
        for (int i = 0; i < 300 && wifiOn == null; i++) {
            Thread.sleep(10);
            glasses.settle();
            wifiOn = glasses.sent(44);
        }
        assertNotNull(wifiOn);
        assertEquals(UpgradeStatus.UPGRADE_PROGRESS, update.viewModel.visionUpgradeState.mValue);
    }
}
