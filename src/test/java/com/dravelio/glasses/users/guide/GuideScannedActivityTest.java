/*
 * Tests the guide's device list with fake BLE scan results. A local device server supplies the
 * name whitelist. The test feeds results straight into the app's scan callback, using shadow
 * Bluetooth devices. It then checks the list adapter's entries, whether the list or the not-found
 * layout is shown, and which screen a tap opens. Results reach the adapter only when the main
 * looper runs, so every check comes after the looper is idled.
 */
package com.dravelio.glasses.users.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;

import app.binding.BindingExecutors;
import app.ble.BleScanner;
import app.glasses.GlassesManager;
import app.scan.LeScanCallback;
import app.task.AiRuntime;

import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

import device.server.DeviceServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The guide's scan: glasses found (by their advertised firmware type or a whitelisted name) are listed once each. */
@RunWith(RobolectricTestRunner.class)
public class GuideScannedActivityTest {
    /**
     * Each test gets its own local server, pointed to by the app in setUp and stopped in tearDown.
     */
    private DeviceServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the started server's base URL then replaces the
        // app's.
        server = new DeviceServer(0).begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        // The shadow adapter is enabled before any screen is built, because every test here scans.
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gives a shadow device for an address a name, so matching by name can be driven per test; two
     * calls with one address give devices that compare equal, which is how a repeated result is
     * made.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Follows the app's chain from the binding executor's target to its scanner to reach the
     * callback the scanner registered; the casts fail if that chain changes.
     */
    private static LeScanCallback scanCallback() {
        return (LeScanCallback) ((BleScanner) ((GlassesManager) BindingExecutors.executor.target).first).scanCallback;
    }

    @Test
    public void scanListsGlassesOnceAndATapOpensBinding() throws Exception {
        server.addBroadcastName("Listed Glasses");
        GuideScannedActivity activity = Robolectric.buildActivity(GuideScannedActivity.class).setup().get();
        // Polls for up to about two seconds (200 rounds of 10 ms) until the whitelist from the
        // server has filled the screen's target names, idling the looper each round so the fetched
        // list is delivered.
        for (int i = 0; i < 200 && activity.targetNames.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        LeScanCallback callback = scanCallback();
        // Manufacturer data: company 0x1234, battery 80 %, firmware type "CG1".
        byte[] glassesRecord = {7, (byte) 0xFF, 0x34, 0x12, 80, 'C', 'G', '1'};
        callback.onLeScan(device("AA:BB:CC:DD:EE:01", "Cam Glasses"), -50, glassesRecord);
        // The same device again with a weaker signal, -52 after -50, must not add a second entry.
        callback.onLeScan(device("AA:BB:CC:DD:EE:01", "Cam Glasses"), -52, glassesRecord);
        // This device has neither a firmware type in its record nor a whitelisted name, so it must
        // not be listed.
        callback.onLeScan(device("AA:BB:CC:DD:EE:02", "Headphones"), -60, new byte[] {2, 1, 6});
        // With no scan record at all, this device can be listed only through its whitelisted name.
        callback.onLeScan(device("AA:BB:CC:DD:EE:03", "Listed Glasses"), -70, null);
        // Runs every main-looper task due within ten seconds of shadow time, so delayed list
        // updates land before the checks without real waiting.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // Two entries: the first device once despite two results, then the whitelisted one.
        assertEquals(2, activity.deviceAdapter.getItemCount());
        ScanDeviceBean first = (ScanDeviceBean) activity.deviceAdapter.getItem(0);
        assertEquals("AA:BB:CC:DD:EE:01", first.getAddress());
        assertEquals("CG1", first.getFirmwareType());
        assertEquals("Listed Glasses", ((ScanDeviceBean) activity.deviceAdapter.getItem(1)).getName());
        assertEquals(View.VISIBLE, activity.binding.recyclerView.getVisibility());

        // Measuring and laying out the list by hand makes it create its item views, so the first
        // row exists to be clicked.
        activity.binding.recyclerView.measure(1000, 1000);
        activity.binding.recyclerView.layout(0, 0, 1000, 1000);
        activity.binding.recyclerView.getChildAt(0).performClick();
        // The tap starts binding with the chosen device passed as a parcelable extra, and the scan
        // screen closes.
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceBindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("AA:BB:CC:DD:EE:01", ((ScanDeviceBean) bind.getParcelableExtra("device")).getAddress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bondedWhitelistedGlassesAreListedWithoutAdvertising() throws Exception {
        server.addBroadcastName("Listed Glasses");
        // One bonded device has a whitelisted name and the other does not; only the first should
        // appear, with no scan result fed in.
        BluetoothDevice bonded = device("AA:BB:CC:DD:EE:05", "Listed Glasses");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new java.util.HashSet<>(java.util.Arrays.asList(bonded, device("AA:BB:CC:DD:EE:06", "Watch"))));
        GuideScannedActivity activity = Robolectric.buildActivity(GuideScannedActivity.class).setup().get();
        // Polls for up to about two seconds until the first entry appears, idling the looper so
        // results from other threads reach the adapter.
        for (int i = 0; i < 200 && activity.deviceAdapter.getItemCount() == 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, activity.deviceAdapter.getItemCount());
        assertEquals("AA:BB:CC:DD:EE:05", ((ScanDeviceBean) activity.deviceAdapter.getItem(0)).getAddress());
    }

    @Test
    public void noGlassesShowsNotFoundAndRescanScansAgain() {
        GuideScannedActivity activity = Robolectric.buildActivity(GuideScannedActivity.class).setup().get();
        // With no result delivered, ten seconds of looper time pass and the screen swaps the empty
        // list for its not-found layout.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.binding.contentLayout.getVisibility());
        assertEquals(View.GONE, activity.binding.recyclerView.getVisibility());

        // The first button starts a new scan and hides the not-found layout again.
        activity.binding.firstButton.performClick();
        assertEquals(View.GONE, activity.binding.contentLayout.getVisibility());
        // A result arriving after the rescan is listed, so the callback is live again.
        scanCallback().onLeScan(device("AA:BB:CC:DD:EE:04", "Cam Glasses"), -50, new byte[] {6, (byte) 0xFF, 0x34, 0x12, 50, 'C', 'G'});
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, activity.deviceAdapter.getItemCount());
    }
}
