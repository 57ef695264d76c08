package app.p2p;

/**
 * Told once whether the phone reached the glasses' network: ready, or the attempt failed.
 */
public interface ConnectionListener {
    void onReady();

    void onConnectFailed();
}
