package com.dravelio.glasses.home.setting.firmware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import app.binding.AuthClock;
import app.ble.GlassesLink;
import app.databinding.FirmwareUpdateBinding2;
import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The update page's rules: the battery floor, an up-to-date device, a start the glasses can't take,
 * the offered MD5 (a fetched file unlike it, a kept package like it).
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private DeviceServer server;
    private File release;

    @Before
    public void setUp() throws Exception {
        server = new DeviceServer(0).begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        PrefsHolder.prefs.putString("device_address", "AA:BB:CC:DD:EE:01");
        PrefsHolder.prefs.putString("device_firmware_version", "1.0.9");
        PrefsHolder.prefs.putInt(80, "device_battery");
        release = folder.newFile("core-1.0.10.ufw");
        Files.write(release.toPath(), new byte[] {1, 2, 3, 4, 5});
        server.release(1, "1.0.10", release, CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void awaitFailed(FirmwareUpdateFragment update) throws InterruptedException {
        for (int i = 0; i < 300 && update.viewModel.coreUpgradeState.mValue != UpgradeStatus.UPGRADE_FAILED; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static File fetched(FirmwareUpdateFragment update) {
        return new File(update.requireContext().getFilesDir(), "firmware/core-1.0.10.ufw");
    }

    @Test
    public void withoutGlassesOnTheLinkTheFetchedUpgradeIsRefused() throws Exception {
        DeviceFirmwareActivityTest.check();
        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        awaitFailed(update);
        assertTrue(fetched(update).exists());
        assertEquals(UpgradeStatus.UPGRADE_FAILED, update.viewModel.coreUpgradeState.mValue);
        assertEquals(UpgradeStage.STAGE_NOT_IN_UPGRADING, update.viewModel.upgradeStage.mValue);
    }

    @Test
    public void aFetchedFileUnlikeTheOfferedOneIsNotInstalled() throws Exception {
        DeviceFirmwareActivityTest.check();
        Files.write(release.toPath(), new byte[] {9, 9, 9});
        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        awaitFailed(update);
        assertEquals(UpgradeStatus.UPGRADE_FAILED, update.viewModel.coreUpgradeState.mValue);
        // The MD5 check stops it before the install stage.
        assertEquals(UpgradeStage.STAGE_DOWNLOAD_FILE_FROM_SERVER, update.viewModel.upgradeStage.mValue);
    }

    @Test
    public void aKeptPackageWithTheOfferedMd5IsInstalledWithoutFetching() throws Exception {
        DeviceFirmwareActivityTest.check();
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "firmware/core-1.0.10.ufw");
        kept.getParentFile().mkdirs();
        Files.copy(release.toPath(), kept.toPath());
        server.stop();
        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        awaitFailed(update);
        // It reached the install, which no glasses on the link take.
        assertEquals(UpgradeStage.STAGE_NOT_IN_UPGRADING, update.viewModel.upgradeStage.mValue);
    }

    @Test
    public void belowSixtyPercentBatteryNothingStarts() throws Exception {
        PrefsHolder.prefs.putInt(59, "device_battery");
        DeviceFirmwareActivityTest.check();
        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(fetched(update).exists());
        assertFalse(UpgradeStatus.UPGRADE_PROGRESS == update.viewModel.coreUpgradeState.mValue);
    }

    @Test
    public void glassesOnTheReleasedVersionAreShownUpToDate() throws Exception {
        PrefsHolder.prefs.putString("device_firmware_version", "1.0.10");
        DeviceFirmwareActivityTest.check();
        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        assertEquals(UpgradeStatus.UPGRADE_LATEST, update.viewModel.coreUpgradeState.mValue);
        assertFalse(fetched(update).exists());
    }

    @Test
    public void anUpgradeTheDroppedGlassesCannotTakeTurnsTheirReconnectBackOn() throws Exception {
        server.release(1, "1.0.10", release, CRPNewFirmwareVersionInfo.OTA_TYPE_RED_POINT);
        GlassesLink glasses = GlassesLink.connectMyReady();
        DeviceFirmwareActivityTest.check();
        FirmwareUpdateFragment update = DeviceFirmwareActivityTest.openUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals(UpgradeStatus.UPGRADE_UNSTART, update.viewModel.coreUpgradeState.mValue);
        // The user taps the upgrade; the MY glasses drop while the package downloads.
        ((FirmwareUpdateBinding2) update.binding).primaryUpgradeButton.performClick();
        shadowOf(glasses.link.device.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        for (int i = 0; i < 300 && update.viewModel.upgradeStage.mValue != UpgradeStage.STAGE_NOT_IN_UPGRADING; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(fetched(update).exists());
        assertEquals(UpgradeStatus.UPGRADE_FAILED, update.viewModel.coreUpgradeState.mValue);
        assertTrue(AuthClock.INSTANCE.autoReconnect);
        assertFalse((Boolean) update.viewModel.otaRunningFlag.mValue);
        GlassesLink.disconnect();
    }
}
