package com.dravelio.glasses.home.setting.firmware.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.ble.GlassesLink;
import app.databinding.FirmwareBinding;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

import device.server.DeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The firmware page's rows follow the glasses' link (AuthClock's connection state). */
@RunWith(RobolectricTestRunner.class)
public class FirmwareFragmentTest {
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
    public void boundGlassesOlderThanTheReleaseGetTheUpdateRowsUntilTheyDisconnect() throws Exception {
        server.release(1, "1.0.10", folder.newFile("core-1.0.10.zip"), CRPNewFirmwareVersionInfo.OTA_TYPE_PROGRESS);
        GlassesLink.connectReady();
        PrefsHolder.prefs.putString("device_firmware_version", "1.0.9");
        assertEquals("1.0.10", DeviceFirmwareActivityTest.check().getNewVersion());

        ActivityController<DeviceFirmwareActivity> controller = Robolectric.buildActivity(DeviceFirmwareActivity.class).setup();
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FirmwareFragment page = (FirmwareFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        FirmwareBinding binding = (FirmwareBinding) page.binding;
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.TRUE, page.viewModel.hasFirmwareUpdate.mValue);
        assertTrue(binding.upgradeLayout.isClickable());
        assertTrue(binding.checkLayout.isClickable());

        // The first and third rows open the firmware info and update pages.
        NavController nav = NavHostFragment.findNavController(page);
        ((app.databinding.FirmwareBinding2) binding).onItemClicked(1);
        assertEquals(R.id.firmwareInfoFragment, nav.getCurrentDestination().getId());
        nav.popBackStack();
        ((app.databinding.FirmwareBinding2) binding).onItemClicked(3);
        assertEquals(R.id.firmwareUpdateFragment, nav.getCurrentDestination().getId());
        nav.popBackStack();

        // The link drops while the page is shown: its rows turn off.
        GlassesLink.disconnect();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, page.viewModel.hasFirmwareUpdate.mValue);
        assertFalse(binding.upgradeLayout.isClickable());
        controller.pause().stop().destroy();
    }
}
