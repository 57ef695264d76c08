package app.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import app.log.AppLog;
import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;

/**
 * Keeps the phone's internet state for the connected glasses. The application starts it with
 * the connectivity manager and registers networkCallback (NetworkStateCallback kind 3): an
 * available network is reported at once, a lost one is re-checked after 500 ms on the handler.
 * The BLE observer sets connected and clears pendingSync, so a new connection is told the state
 * again.
 */
public final class DeviceNetworkStateSync {
    public static final DeviceNetworkStateSync INSTANCE = new DeviceNetworkStateSync();

    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final NetworkStateCallback networkCallback = new NetworkStateCallback(this, 3);
    public ConnectivityManager connectivityManager;
    public boolean started;
    public boolean connected;
    /** The state last told to the glasses on this connection; null until told. */
    public Boolean pendingSync;

    private DeviceNetworkStateSync() {
    }

    /** Tells the current state, read from the connectivity manager, with the reason. */
    public final void notifyState(String reason) {
        refresh(reason);
    }

    public final void refresh(String reason) {
        reportState(reason, isInternetAvailable());
    }

    /** Only a connected link is told, and only a state it has not been told yet. */
    public final void reportState(String reason, boolean available) {
        synchronized (lock) {
            if (!connected) {
                AppLog.logMessage("DeviceNetworkStateSync, " + reason + ": BLE not connected, available=" + available);
                return;
            }
            if (pendingSync != null && pendingSync == available) {
                return;
            }
            pendingSync = available;
        }
        AppLog.logInfoDefault("DeviceNetworkStateSync, " + reason + ": network available=" + available);
    }

    private boolean isInternetAvailable() {
        ConnectivityManager manager = connectivityManager;
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
