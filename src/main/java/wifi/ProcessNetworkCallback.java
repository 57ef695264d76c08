/*
 * Network callback that binds the whole process to any network reported as available, so the
 * process's later sockets use that network.
 */
package wifi;

import android.net.ConnectivityManager;
import android.net.Network;

public final class ProcessNetworkCallback extends ConnectivityManager.NetworkCallback {

    public final int mode;
    public final ConnectivityManager manager;

    public ProcessNetworkCallback(ConnectivityManager manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void onAvailable(Network network) {
        // Each of the three branches makes the same call, so mode does not change what happens.
        switch (this.mode) {
            case 0:
                this.manager.bindProcessToNetwork(network);
                return;
            case 1:
                this.manager.bindProcessToNetwork(network);
                return;
            default:
                this.manager.bindProcessToNetwork(network);
                return;
        }
    }
}
