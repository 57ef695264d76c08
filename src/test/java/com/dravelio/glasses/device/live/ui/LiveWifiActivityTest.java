package com.dravelio.glasses.device.live.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import android.view.ViewGroup;

import app.ble.GlassesLink;
import app.binding3.DataBindingUtil;
import app.databinding.WifiConnectBinding;

import com.dravelio.glasses.device.live.data.bean.WifiItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the Wi-Fi the glasses stream over: the networks the phone sees, one per name, strongest first. */
@RunWith(RobolectricTestRunner.class)
public class LiveWifiActivityTest {
    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    private static ScanResult network(String ssid, String bssid, int level, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void networksAreListedAndThePickedOneIsPassedOnWithItsPassword() throws Exception {
        GlassesLink.connectMyReady();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> seen = new ArrayList<>();
        seen.add(network("Cafe", "aa:00:00:00:00:01", -80, "[ESS]"));
        seen.add(network("Home", "aa:00:00:00:00:02", -50, "[WPA2-PSK-CCMP][ESS]"));
        seen.add(network("Cafe", "aa:00:00:00:00:03", -60, "[ESS]"));
        seen.add(network("", "aa:00:00:00:00:04", -40, "[ESS]"));
        shadowOf(wifi).setScanResults(seen);

        LiveWifiActivity activity = Robolectric.buildActivity(LiveWifiActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<?> items = activity.wifiListAdapter.getItems();
        assertEquals(2, items.size());
        WifiItem home = (WifiItem) items.get(0);
        assertEquals("Home", home.ssid.mValue);
        assertEquals(Boolean.TRUE, home.secured.mValue);
        assertEquals(-60, ((WifiItem) items.get(1)).rssi);
        // The screen's list shows them.
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(com.dravelio.glasses.R.id.wifi_list);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getChildCount());

        // Tapping Home asks for its password; connecting opens the live start with both.
        activity.wifiListAdapter.clickListener.onViewEvent(activity.wifiListAdapter, null, 0);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WifiConnectBinding form = DataBindingUtil.findBinding(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        form.passwordInput.setText("secret");
        ShadowLooper.idleMainLooper();
        form.connectButton.performClick();
        Intent connect = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveConnectActivity.class.getName(), connect.getComponent().getClassName());
        assertEquals("Home", connect.getStringExtra("wifi_ssid"));
        assertEquals("secret", connect.getStringExtra("wifi_password"));
    }
}
