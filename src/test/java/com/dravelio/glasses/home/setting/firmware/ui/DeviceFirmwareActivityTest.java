package com.dravelio.glasses.home.setting.firmware.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.navigation.fragment.NavHostFragment;

import app.ble.GlassesLink;
import app.databinding.FirmwareBinding;
import app.firmware.update.UpgradeStatus;
import app.ota2.FirmwareCheckViewModel;
import app.ota2.FirmwareResult;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

import device.firmware.UiSettingsHolder;
import device.server.DeviceServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The firmware screen with bound BK glasses older than the device server's release: the upgrade
 * fetches the release and starts the glasses' OTA (its transfer runs over the glasses' Wi-Fi, a
 * device: the test stops at the app's first OTA command).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFirmwareActivityTest {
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

    /** The settings tab's check against the server; its answer becomes the offered firmware. */
    public static CRPNewFirmwareVersionInfo check() throws InterruptedException {
        FirmwareCheckViewModel model = new FirmwareCheckViewModel();
        model.requestFirmwareCheck();
        for (int i = 0; i < 300 && model.firmwareResult.getValue() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        CRPNewFirmwareVersionInfo info = ((FirmwareResult) model.firmwareResult.getValue()).info;
        UiSettingsHolder.delegate.onNewVersion(info);
        return info;
    }

    /** The firmware screen as the settings tab opens it to install, on a phone with internet: on its update page. */
    public static FirmwareUpdateFragment openUpdate() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFirmwareActivity.class)
                .putExtra("is_auto_update_firmware", true);
        DeviceFirmwareActivity activity = Robolectric.buildActivity(DeviceFirmwareActivity.class, intent).setup().get();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(R.id.firmwareUpdateFragment, host.getNavController().getCurrentDestination().getId());
        return (FirmwareUpdateFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void theNewerReleaseIsFetchedAndItsUpgradeStartsOnTheGlasses() throws Exception {
        File release = folder.newFile("core-1.0.10.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(release))) {
            zip.putNextEntry(new ZipEntry("app.rbl"));
            zip.write(new byte[3000]);
        }
        server.release(1, "1.0.10", release, CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
        GlassesLink glasses = GlassesLink.connectReady();
        PrefsHolder.prefs.putString("device_firmware_version", "1.0.9");
        PrefsHolder.prefs.putInt(80, "device_battery");
        assertEquals("1.0.10", check().getNewVersion());

        FirmwareUpdateFragment update = openUpdate();
        File fetched = new File(update.requireContext().getFilesDir(), "firmware/core-1.0.10.zip");
        byte[] start = null;
        for (int i = 0; i < 300 && start == null; i++) {
            Thread.sleep(10);
            glasses.settle();
            start = glasses.sent(47);
        }
        assertArrayEquals(Files.readAllBytes(release.toPath()), Files.readAllBytes(fetched.toPath()));
        // The OTA's first step: the glasses are asked to turn their Wi-Fi off for the transfer.
        assertNotNull(start);
        assertEquals(UpgradeStatus.UPGRADE_PROGRESS, update.viewModel.coreUpgradeState.mValue);
    }

    @Test
    public void theDeviceInformationShowsTheHashAndSerialNumberTheReadyLinkAsked() throws Exception {
        GlassesLink.connectMyReady();
        ShadowLooper.idleMainLooper();
        FirmwareInfoFragment.FirmwareInfoViewModel info = new FirmwareInfoFragment.FirmwareInfoViewModel();
        assertEquals("1.0.0", info.firmwareHashcode.mValue);
        assertEquals("1.0.0", info.serialNumber.mValue);
    }

    @Test
    public void theFirmwareRowOpensTheFirmwarePageAndAnInstallOpenMovesItToTheUpdatePage() throws Exception {
        PrefsHolder.prefs.putString("device_address", GlassesLink.ADDRESS);
        ActivityController<DeviceFirmwareActivity> controller = Robolectric.buildActivity(DeviceFirmwareActivity.class).setup();
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(R.id.firmwareFragment, host.getNavController().getCurrentDestination().getId());
        FirmwareFragment page = (FirmwareFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals(controller.get().getString(R.string.firmware_title),
                ((FirmwareBinding) page.binding).includedLayout.titleText.getText().toString());

        // The settings tab opens the screen again to install (single top): the shown page moves on.
        controller.newIntent(new Intent(controller.get(), DeviceFirmwareActivity.class).putExtra("is_auto_update_firmware", true));
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.firmwareUpdateFragment, host.getNavController().getCurrentDestination().getId());
        controller.pause().stop().destroy();
    }

    @Test
    public void aResumedBkUpgradeThatThisAppDoesNotRunClosesTheScreen() {
        PrefsHolder.prefs.putString("device_address", GlassesLink.ADDRESS);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceFirmwareActivity.class)
                .putExtra("resume_bk_ota", true).putExtra("bk_ota_generation", 99L);
        ActivityController<DeviceFirmwareActivity> controller = Robolectric.buildActivity(DeviceFirmwareActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }
}
