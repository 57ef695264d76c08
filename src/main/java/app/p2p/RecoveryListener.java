package app.p2p;

/**
 * Told once whether a Wi-Fi Direct teardown left the phone without a P2P group.
 */
public interface RecoveryListener {
    void onRecoveryComplete(boolean success);
}
