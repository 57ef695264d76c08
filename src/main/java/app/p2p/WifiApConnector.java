/*
 * Each connect first tears down the previous request, then resets the once-only ready flag under
 * the instance lock that notifyReady also takes. It then builds a Wi-Fi request pinned to one SSID
 * and hands it to a NetworkStateCallback of kind 1, which does the binding and reporting.
 * disconnect undoes both the request and the process binding.
 */
package app.p2p;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.text.TextUtils;

import app.avi.util.CommonHelpers;

import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;

/**
 * Joins the glasses' access point with a network request for its SSID and password; the request
 * callback binds the process to the network and reports ready, or reports the failure.
 */
public final class WifiApConnector extends WifiConnector {
    public ConnectivityManager connectivityManager;
    public NetworkStateCallback networkCallback;
    public boolean connected;

    @Override
    public void connect(Context context, String ssid, String password, ConnectionListener listener) {
        // Unregisters an earlier callback and binding before a new request is made.
        disconnect();
        synchronized (this) {
            this.listener = listener;
            readyNotified = false;
        }
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or an empty SSID fails at once without registering anything, so
        // listener must not be null here.
        if (connectivityManager == null || TextUtils.isEmpty(ssid)) {
            CommonHelpers.logError("AP 连接失败，缺少网络服务或 SSID");
            listener.onConnectFailed();
            return;
        }
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        // Without a password the specifier describes an open network; with one, a WPA2 network.
        if (!TextUtils.isEmpty(password)) {
            specifier.setWpa2Passphrase(password);
        }
        // Network requests include the internet capability by default; removing it lets a network
        // without internet, like the glasses' own, match.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        networkCallback = new NetworkStateCallback(this, 1);
        CommonHelpers.logVerbose("AP 开始连接: " + ssid);
        connectivityManager.requestNetwork(request, networkCallback);
    }

    /** Releases the network request and unbinds the process from the glasses' network. */
    @Override
    public void disconnect() {
        ConnectivityManager manager = connectivityManager;
        NetworkStateCallback callback = networkCallback;
        // Fields are cleared before unregistering, so a second disconnect finds no callback left
        // to unregister.
        networkCallback = null;
        connected = false;
        if (manager == null) {
            return;
        }
        if (callback != null) {
            try {
                manager.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException e) {
                // This exception means the callback was already unregistered, so it is only
                // logged.
                CommonHelpers.logVerbose("AP 网络回调已注销");
            }
        }
        // Runs even without a callback, so a binding left from an earlier connection is also
        // dropped.
        manager.bindProcessToNetwork(null);
    }
}
