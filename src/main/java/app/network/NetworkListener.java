package app.network;

/** Told by NetworkMonitor when the phone's network goes away or comes back. */
public interface NetworkListener {
    void onConnected();

    void onDisconnected();
}
