/*
 * Receives the peer list from a Wi-Fi P2P discovery and acts on it only while the holder's
 * generation is still active on the connector. Each device is logged in turn, and the first one
 * whose name equals the connector's targetName is passed to connectToPeer, which ends the scan.
 * Before connecting, the receiver is unregistered, but only when the connector has no pending
 * request.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import java.util.Iterator;

import connection.ConnectionHolder;
import app.avi.util.CommonHelpers;

public final class PeerDiscoveryListener implements WifiP2pManager.PeerListListener {
    public final ConnectionHolder holder;

    public PeerDiscoveryListener(ConnectionHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList peers) {
        // Results for a generation that is no longer active are ignored.
        if (!((WifiP2pConnector) holder.connector).isActive(holder.generation)) {
            return;
        }
        // A null or empty list is only logged, and no connection is attempted.
        if (peers == null || peers.getDeviceList().isEmpty()) {
            CommonHelpers.logVerbose("P2P \u641c\u7d22\u5230\u7684\u8bbe\u5907\u4e3a\u7a7a");
            return;
        }
        Iterator it = peers.getDeviceList().iterator();
        while (it.hasNext()) {
            WifiP2pDevice device = (WifiP2pDevice) it.next();
            CommonHelpers.logVerbose("P2P \u641c\u7d22\u5230\u53ef\u914d\u5bf9\u7684\u8bbe\u5907:" + device.deviceName);
            // The name must equal targetName exactly; equals is case-sensitive.
            if (device.deviceName.equals(((WifiP2pConnector) holder.connector).targetName)) {
                WifiP2pConnector wifiP2pConnector = (WifiP2pConnector) holder.connector;
                boolean hasPending;
                // pendingRequest is read under the connector's monitor.
                synchronized (wifiP2pConnector) {
                    hasPending = wifiP2pConnector.pendingRequest != null;
                }
                if (!hasPending) {
                    ((WifiP2pConnector) holder.connector).unregisterReceiver();
                }
                WifiP2pConnector.connectToPeer((WifiP2pConnector) holder.connector, device, holder.generation);
                return;
            }
        }
    }
}
