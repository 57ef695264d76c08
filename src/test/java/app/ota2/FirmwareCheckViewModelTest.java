/*
 * Tests FirmwareCheckViewModel against a local DeviceServer. setUp points the AI runtime's base
 * URL at that server and stores a device address and two firmware versions in PrefsHolder. Each
 * test publishes a release, starts a check and polls the model's LiveData. The result is read as a
 * FirmwareResult that carries the id requestFirmwareCheck returned, so a test can tie an answer to
 * its request. The stored preferences are shared process state, so setUp rewrites them before
 * every test.
 */
package app.ota2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.prefs2.PrefsHolder;
import app.task.AiRuntime;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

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
import org.robolectric.shadows.ShadowLooper;

/** The firmware check against the device server: a newer release is offered, the latest request alone may answer. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckViewModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DeviceServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server bind any free port; baseUrl() then reports the real one, which is
        // why the tests build expected URLs from it.
        server = new DeviceServer(0).begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        PrefsHolder.prefs.putString("device_address", "AA:BB:CC:DD:EE:01");
        // The installed core version is 1.0.9, so a release of 1.0.10 counts as newer and a
        // release of 1.0.9 as current in the tests below.
        PrefsHolder.prefs.putString("device_firmware_version", "1.0.9");
        PrefsHolder.prefs.putString("device_allwinner_firmware_version", "2.1.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(FirmwareCheckViewModel model) throws InterruptedException {
        // Polls at most 300 times with 10 ms sleeps, about 3 s, and stops early once either a
        // result or a failure event is posted; on timeout it returns quietly and the asserts that
        // follow fail.
        for (int i = 0; i < 300 && model.firmwareResult.getValue() == null && model.failureEvents.getValue() == null; i++) {
            Thread.sleep(10);
            // LiveData posts land on the main looper, which Robolectric only runs when it is idled
            // here.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void checkFindsTheNewerCoreFirmware() throws Exception {
        File file = folder.newFile("core-1.0.10.ufw");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        server.release(1, "1.0.10", file, CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
        FirmwareCheckViewModel model = new FirmwareCheckViewModel();
        long id = model.requestFirmwareCheck();
        await(model);
        FirmwareResult result = (FirmwareResult) model.firmwareResult.getValue();
        // The id returned by requestFirmwareCheck must come back inside the result.
        assertEquals(id, result.requestId);
        CRPNewFirmwareVersionInfo info = result.info;
        assertTrue(info.isUpgradeAvailable());
        assertEquals("1.0.10", info.getNewVersion());
        assertEquals(CRPNewFirmwareVersionInfo.FIRMWARE_TYPE_JIELI, info.getFirmwareType());
        // The file URL is the server's own base URL followed by firmware/ and the released file's
        // name.
        assertEquals(server.baseUrl() + "firmware/core-1.0.10.ufw", info.getFileUrl());
        assertEquals("5289df737df57326fcdd22597afb1fac", info.getMd5());
    }

    @Test
    public void currentFirmwareHasNoUpgrade() throws Exception {
        server.release(1, "1.0.9", folder.newFile("core.ufw"), CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
        FirmwareCheckViewModel model = new FirmwareCheckViewModel();
        model.requestFirmwareCheck();
        await(model);
        assertFalse(((FirmwareResult) model.firmwareResult.getValue()).info.isUpgradeAvailable());
    }

    @Test
    public void withoutAFirmwareVersionNothingIsAsked() {
        PrefsHolder.prefs.putString("device_firmware_version", "");
        // An empty stored core version makes requestFirmwareCheck return -1 at once, so this test
        // needs no await.
        assertEquals(-1L, new FirmwareCheckViewModel().requestFirmwareCheck());
    }

    @Test
    public void aLaterRequestOrAnotherDeviceMakesAResultStale() throws Exception {
        server.release(1, "1.0.10", folder.newFile("core.ufw"), CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
        FirmwareCheckViewModel model = new FirmwareCheckViewModel();
        long first = model.requestFirmwareCheck();
        long second = model.requestFirmwareCheck();
        // Right after a second request, the first id is no longer current, even for the same
        // device address.
        assertFalse(FirmwareCheckViewModel.isCurrentRequest(model, first, "AA:BB:CC:DD:EE:01", 0));
        await(model);
        assertEquals(second, ((FirmwareResult) model.firmwareResult.getValue()).requestId);

        // Changing the stored address makes the second id stale as well, because the address
        // passed in no longer matches the stored one.
        PrefsHolder.prefs.putString("device_address", "AA:BB:CC:DD:EE:02");
        assertFalse(FirmwareCheckViewModel.isCurrentRequest(model, second, "AA:BB:CC:DD:EE:01", 0));
        model.cancelRequest(second);
        // Cancelling the current request clears the posted result back to null.
        assertNull(model.firmwareResult.getValue());
    }
}
