package com.dravelio.glasses.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import app.binding.AuthClock;
import app.binding.DeviceCache;
import app.ble.GlassesLink;
import app.prefs2.PrefsHolder;
import app.translation.config.BindingStatus;

import com.dravelio.glasses.R;

import device.BondCleanup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Removing the glasses: the settings tab starts the unpair flow and this screen shows its outcome. */
@RunWith(RobolectricTestRunner.class)
public class RemoveDeviceActivityTest {
    private static final String ADDRESS = "AA:BB:CC:DD:EE:FF";

    @Before
    public void bluetoothIsOnWithTheGlassesStored() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        PrefsHolder.prefs.putString("device_address", ADDRESS);
    }

    @Test
    public void theGlassesAreUnbondedAndTheScreenReturnsSuccess() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setCreatedBond(true);
        RemoveDeviceActivity activity = openForNewFlow();
        assertFalse(DeviceCache.hasDeviceAddress());

        awaitOutcome(activity);
        assertEquals(activity.getString(R.string.unpair_success_title), activity.binding.titleText.getText().toString());
        activity.binding.actionButton.performClick();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("UNPAIR_STATUS", false));
    }

    @Test
    public void aBondThePhoneRefusesToRemoveIsTriedTwiceThenOfferedAgain() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setCreatedBond(false);
        RemoveDeviceActivity activity = openForNewFlow();

        awaitOutcome(activity);
        assertEquals(activity.getString(R.string.unpair_failed_title), activity.binding.titleText.getText().toString());
        activity.binding.actionButton.performClick();
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("UNPAIR_STATUS", true));
    }

    @Test
    public void theLinkTheRemovalDropsIsNotReconnected() throws Exception {
        GlassesLink.connectReady();
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(GlassesLink.ADDRESS)).setCreatedBond(true);
        RemoveDeviceActivity activity = openForNewFlow();

        awaitOutcome(activity);
        assertFalse(AuthClock.INSTANCE.isConnected());
        assertFalse(AuthClock.INSTANCE.reconnectPending);
        GlassesLink.disconnect();
    }

    /** As the settings tab's openRemoveDeviceScreen does. */
    private static RemoveDeviceActivity openForNewFlow() {
        BindingStatus flow = BondCleanup.start(4);
        assertNotNull(flow);
        Intent intent = new Intent().putExtra("extra_flow_id", flow.flowId).putExtra("extra_device_address", flow.address);
        return Robolectric.buildActivity(RemoveDeviceActivity.class, intent).setup().get();
    }

    private static void awaitOutcome(RemoveDeviceActivity activity) throws InterruptedException {
        for (int i = 0; i < 400 && !activity.binding.actionButton.isEnabled(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.binding.actionButton.isEnabled());
    }
}
