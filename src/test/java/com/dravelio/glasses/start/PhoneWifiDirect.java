package com.dravelio.glasses.start;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;
import app.ble.StandInGlasses;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * The phone's Wi-Fi Direct for the start (the host's part): Robolectric's shadow keeps the
 * connection and group info; this adds what it leaves to the system service (peer discovery, the
 * peer list, cancel). The stand-in glasses' group is a peer while they have it up (named by the
 * SSID the app gave them); a connect joins it, with the glasses as the group's owner (their FTP side
 * listens on 127.0.0.1, as they tell the app); removing the group leaves it.
 */
@Implements(WifiP2pManager.class)
public class PhoneWifiDirect extends ShadowWifiP2pManager {
    public static StandInGlasses glasses;
    private final Handler main = new Handler(Looper.getMainLooper());

    private WifiP2pDevice peer(int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = glasses.p2pGroup;
        device.deviceAddress = "02" + glasses.address.substring(2).toLowerCase();
        device.status = status;
        return device;
    }

    /**
     * The glasses' address in their group: .1 of the phone's p2p interface (build/phone-java.sh makes
     * it), or this machine's loopback where the phone has none.
     */
    public static InetAddress owner() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (face.getName().startsWith("p2p") && address instanceof Inet4Address) {
                        byte[] b = address.getAddress();
                        b[3] = 1;
                        return InetAddress.getByAddress(b);
                    }
                }
            }
        } catch (java.io.IOException e) {
            // no interfaces to read: loopback
        }
        return InetAddress.getLoopbackAddress();
    }

    private void ok(WifiP2pManager.ActionListener listener) {
        if (listener != null) main.post(listener::onSuccess);
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        ok(listener);
        if (glasses != null && glasses.p2pGroup != null) {
            main.postDelayed(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)), 500);
        }
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        ok(listener);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        WifiP2pDeviceList peers = new WifiP2pDeviceList();
        if (glasses != null && glasses.p2pGroup != null) peers.update(peer(WifiP2pDevice.AVAILABLE));
        main.post(() -> listener.onPeersAvailable(peers));
    }

    @Override
    @Implementation
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        if (glasses == null || glasses.p2pGroup == null || !peer(0).deviceAddress.equals(config.deviceAddress)) {
            main.post(() -> listener.onFailure(WifiP2pManager.ERROR));
            return;
        }
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.groupOwnerAddress = owner();
        setConnectionInfo(channel, info);
        WifiP2pGroup group = new WifiP2pGroup();
        group.setNetworkName("DIRECT-" + glasses.p2pGroup);
        group.setOwner(peer(WifiP2pDevice.CONNECTED));
        group.setInterface("p2p-wlan0-0");
        setGroupInfo(channel, group);
        ok(listener);
    }

    @Override
    @Implementation
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        setConnectionInfo(channel, new WifiP2pInfo());
        setGroupInfo(channel, null);
        ok(listener);
    }
}
