/*
 * Builds the type from scratch on every call by asking the connectivity service for the active
 * network's capabilities; nothing is cached.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.util4.ImageBackupUtils;

/**
 * The phone's current network type as NetworkMonitor compares it: 1 Wi-Fi, 2 cellular, 3
 * Ethernet, 7 another transport, 8 no usable network.
 */
public final class NetworkStatus {
    private NetworkStatus() {
    }

    public static int currentType() {
        ConnectivityManager manager = (ConnectivityManager) ImageBackupUtils.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both leave capabilities null, which gives
        // 8 below.
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        if (capabilities == null || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return 8;
        }
        // The checks run Wi-Fi first, so a network with several transports reports the first
        // match: Wi-Fi plus cellular gives 1.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 2;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return 3;
        }
        // Any other transport that has the internet capability, such as a VPN, gives 7.
        return 7;
    }
}
