/*
 * Tests the bind screen for a scanned device. bind builds DeviceBindActivity with a ScanDeviceBean
 * extra. The tests then push values into the shared BLE session manager's live data or into the
 * binding session's notifier, run main-thread work, and read the view model's bindState. That
 * state is 1 after the screen starts, 2 after a connection and 0 after the fourth distinct
 * failure, while failure counts and toast flags are read from the activity. Shared state is reset
 * in teardown or in a finally block, so tests do not see each other's state.
 */
package com.dravelio.glasses.users.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import app.binding.AuthClock;
import app.binding.BindStatus;
import app.ble.GlassesLink;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;

import binding.ConnectAttempt;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;
import com.dravelio.glasses.users.guide.keepalive.StartGuideProtectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Binding the chosen glasses: the device is stored, the bind follows the BLE session's connection. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindActivityTest {
    /**
     * The same address serves as the bound device in every test, and another address stands for a
     * different device.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";

    @Before
    public void setUp() {
        // No server on this port: the bind guide's preview video stays on this machine.
        AiRuntime.controller.config.baseUrlOverride = "http://127.0.0.1:9/";
    }

    @After
    public void tearDown() {
        // The binding status is the app's one live value; the next test starts without one.
        BindingSession.instance.stateNotifier.setValue(null);
    }

    private static DeviceBindActivity bind(String address) {
        ScanDeviceBean device = new ScanDeviceBean("Cam Glasses", address, -50);
        // Stored as the device type when the screen starts.
        device.setFirmwareType("CG1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceBindActivity.class).putExtra("device", device);
        return Robolectric.buildActivity(DeviceBindActivity.class, intent).setup().get();
    }

    @Test
    public void bindStoresTheDeviceAndAConnectionLeadsOn() {
        DeviceBindActivity activity = bind(ADDRESS);
        // Creating the screen is enough to store address, name and type.
        assertEquals(ADDRESS, DeviceCache.getPref("device_address"));
        assertEquals("Cam Glasses", DeviceCache.getPref("device_name"));
        assertEquals("CG1", DeviceCache.getPref("device_type"));
        // The default passed is true, so false here means the flag was written as not bound.
        assertFalse(((SharedPreferences) PrefsHolder.prefs.preferences).getBoolean("device_bound", true));
        assertEquals(1, activity.viewModel.bindState.mValue);
        // Starting the bind sets the session manager's binding flag.
        assertTrue(BleSessionHolder.manager.bindingActive);

        // A connection reported by the session moves the screen from 1 to 2.
        BleSessionHolder.manager.stateData.setValue(true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.viewModel.bindState.mValue);
        // Once connected, the secondary button leads to the protection guide and closes the bind
        // screen.
        activity.binding.secondaryButton.performClick();
        assertEquals(StartGuideProtectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNewDeviceClearsTheLastOnesSettings() {
        PrefsHolder.prefs.putString("device_address", "11:22:33:44:55:66");
        // A different stored address marks the coming bind as a new device, so its stored id is
        // cleared.
        PrefsHolder.prefs.putString("device_id", "old-id");
        bind(ADDRESS);
        assertEquals("", DeviceCache.getPref("device_id"));

        PrefsHolder.prefs.putString("device_id", "same-id");
        // Written as "aa-bb-cc-dd-ee-01", the address still counts as the same device, so the id
        // is kept.
        bind(ADDRESS.toLowerCase().replace(':', '-'));
        assertEquals("same-id", DeviceCache.getPref("device_id"));
    }

    @Test
    public void theFourthFailedAttemptEndsInRetry() {
        DeviceBindActivity activity = bind(ADDRESS);
        // Failed attempts are told apart by their time, after the link's last event.
        long since = BleSessionHolder.manager.lastEventTime;
        for (long attempt = 1; attempt <= 3; attempt++) {
            // The times since+1 to since+3 are three distinct failures for the bound address.
            BleSessionHolder.manager.eventData.setValue(new ConnectAttempt(ADDRESS, since + attempt));
            ShadowLooper.idleMainLooper();
        }
        // A repeated report of one attempt and another device's failure count for nothing.
        BleSessionHolder.manager.eventData.setValue(new ConnectAttempt(ADDRESS, since + 3));
        BleSessionHolder.manager.eventData.setValue(new ConnectAttempt("11:22:33:44:55:66", since + 9));
        ShadowLooper.idleMainLooper();
        // Three failures are not enough, so the screen is still binding.
        assertEquals(1, activity.viewModel.bindState.mValue);

        // since+4 is the fourth distinct failure, which ends in state 0.
        BleSessionHolder.manager.eventData.setValue(new ConnectAttempt(ADDRESS, since + 4));
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.viewModel.bindState.mValue);
        // The failure also turns off reconnecting in the session manager.
        assertFalse(BleSessionHolder.manager.reconnectAllowed);
        // In the failed state the primary button goes back to scanning.
        activity.binding.primaryButton.performClick();
        assertEquals(GuideScanningActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLostConnectionWhileBindingShowsOneToastAndStopsReconnecting() {
        DeviceBindActivity activity = bind(ADDRESS);
        // Reconnecting is switched on first, so the assert below shows the screen turned it off.
        BleSessionHolder.manager.reconnectEnabled = true;
        for (int i = 0; i < 2; i++) {
            // The same status is posted twice; the toastShown flag keeps it at one toast.
            BindingSession.instance.stateNotifier.setValue(new BindStatus(12, ADDRESS, 1, false,
                    BindingCtrl.BindingMode.PhysicalConfirm, false, false));
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.toastShown);
        assertFalse(BleSessionHolder.manager.reconnectEnabled);
        // The toast's view is read as a TextView and compared with the reconnect-failed string.
        TextView shown = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.bind_reconnect_failed), shown.getText().toString());
    }

    @Test
    public void aFailedConnectAttemptIsCountedByTheBindScreen() {
        // Binding the link creates the GATT device on AuthClock, whose shadow the disconnect below
        // is sent through.
        GlassesLink.bind();
        DeviceBindActivity activity = bind(ADDRESS);
        try {
            // A GATT disconnect with status 133 reaches the screen as one failed attempt.
            shadowOf(AuthClock.INSTANCE.gatt.device.device).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
            ShadowLooper.idleMainLooper();
            assertEquals(1, activity.failureCount);
        } finally {
            // Disconnecting in finally keeps the link from staying bound into later tests, even
            // when the assert fails.
            GlassesLink.disconnect();
        }
    }
}
