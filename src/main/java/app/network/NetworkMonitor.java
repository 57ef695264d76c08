/*
 * Keeps one process-wide listener set and one default-network callback that all listeners share.
 * The first register records the current type in lastType and installs the callback. Later
 * registrations only add to the set. The unregister that empties the set removes the callback, so
 * the next register installs a fresh one. All three synchronized methods lock the class, so set
 * changes and the callback's install and removal never interleave.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Looper;

import app.task.TaskRunnable;
import app.util4.ImageBackupUtils;

import java.util.HashSet;

/**
 * Watches the phone's network type and tells its listeners when the network goes away (type 8) or
 * comes back; each system network change runs the type check (TaskRunnable kind 8) on the main
 * thread.
 */
public final class NetworkMonitor {
    public static final NetworkMonitor INSTANCE = new NetworkMonitor();

    public final Object listeners = new HashSet<NetworkListener>();
    public int lastType = -1;
    public ConnectivityManager.NetworkCallback systemCallback;

    public static boolean isConnected() {
        // NetworkStatus.currentType returns 8 when there is no active network or it lacks the
        // internet capability, so every other type counts as connected.
        return NetworkStatus.currentType() != 8;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void register(NetworkListener listener) {
        ((HashSet<NetworkListener>) INSTANCE.listeners).add(listener);
        // Only the first registration after the set is empty installs the system callback. The
        // HashSet ignores a listener added twice, so one unregister removes it.
        if (INSTANCE.systemCallback == null) {
            INSTANCE.lastType = NetworkStatus.currentType();
            Handler main = new Handler(Looper.getMainLooper());
            INSTANCE.systemCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // Gaining and losing a network post the same task, so either change triggers
                    // the same main-thread work.
                    main.post(new TaskRunnable(INSTANCE, 8));
                }

                @Override
                public void onLost(Network network) {
                    main.post(new TaskRunnable(INSTANCE, 8));
                }
            };
            ConnectivityManager manager = (ConnectivityManager) ImageBackupUtils.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerDefaultNetworkCallback(INSTANCE.systemCallback);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized boolean isRegistered(NetworkListener listener) {
        return ((HashSet<NetworkListener>) INSTANCE.listeners).contains(listener);
    }

    @SuppressWarnings("unchecked")
    public static synchronized void unregister(NetworkListener listener) {
        HashSet<NetworkListener> set = (HashSet<NetworkListener>) INSTANCE.listeners;
        set.remove(listener);
        // Runs only when the last listener leaves. The null check keeps a repeated unregister from
        // unregistering the callback twice, and clearing the field lets register install a new
        // one.
        if (set.isEmpty() && INSTANCE.systemCallback != null) {
            ConnectivityManager manager = (ConnectivityManager) ImageBackupUtils.appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(INSTANCE.systemCallback);
            INSTANCE.systemCallback = null;
        }
    }
}
