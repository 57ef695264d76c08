package livemodel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util4.ImageBackupUtils;

import com.dravelio.glasses.device.live.data.bean.WifiItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * The live Wi-Fi screen's model: the Wi-Fi networks the phone sees (one row per name, strongest
 * first), which the glasses can be sent to for a live stream, and whether the phone itself is on
 * Wi-Fi. The list refreshes while the screen is started, whenever the phone's scan results or
 * connection change, and on refresh (after the location and Wi-Fi permissions are granted).
 */
public class WifiModel extends ViewModel implements DefaultLifecycleObserver {
    public final MutableLiveData<List<WifiItem>> wifis = new MutableLiveData<>();
    public final MutableLiveData<Boolean> connected = new MutableLiveData<>(Boolean.FALSE);

    public final WifiManager wifiManager =
            (WifiManager) ImageBackupUtils.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            publish();
        }
    };

    @Override
    public void onStart(LifecycleOwner owner) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ImageBackupUtils.appContext.getApplicationContext().registerReceiver(receiver, filter);
        refresh();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        ImageBackupUtils.appContext.getApplicationContext().unregisterReceiver(receiver);
    }

    /** Asks the phone for a new scan and shows what it already has. */
    @SuppressLint("MissingPermission")
    public void refresh() {
        try {
            wifiManager.startScan();
        } catch (SecurityException e) {
            // Without the permissions the last known list stays.
        }
        publish();
    }

    @SuppressLint("MissingPermission")
    public void publish() {
        String current = null;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getNetworkId() != -1) {
            current = info.getSSID();
            // The system quotes UTF-8 names.
            if (current != null && current.length() > 1 && current.startsWith("\"") && current.endsWith("\"")) {
                current = current.substring(1, current.length() - 1);
            }
        }
        connected.setValue(current != null);
        List<ScanResult> results;
        try {
            results = wifiManager.getScanResults();
        } catch (SecurityException e) {
            results = null;
        }
        List<ScanResult> sorted = results == null ? new ArrayList<>() : new ArrayList<>(results);
        sorted.sort((a, b) -> Integer.compare(b.level, a.level));
        Set<String> seen = new HashSet<>();
        List<WifiItem> items = new ArrayList<>();
        for (ScanResult result : sorted) {
            String ssid = result.SSID;
            // Hidden networks have no name to send; a name seen already was stronger before.
            if (TextUtils.isEmpty(ssid) || !seen.add(ssid)) {
                continue;
            }
            WifiItem item = new WifiItem();
            item.ssid.set(ssid);
            item.bssid = result.BSSID;
            item.capabilities = result.capabilities;
            item.rssi = result.level;
            item.signalLevel.set(WifiManager.calculateSignalLevel(result.level, 5));
            String caps = result.capabilities == null ? "" : result.capabilities;
            item.secured.set(caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP") || caps.contains("SAE"));
            item.connected.set(ssid.equals(current));
            items.add(item);
        }
        wifis.setValue(items);
    }
}
