package app.p2p;

import android.content.Context;

/**
 * Joins the phone to the glasses' Wi-Fi, as a Wi-Fi Direct group (WifiP2pConnector) or through
 * the glasses' access point (WifiApConnector), and tells the listener when the link is ready.
 */
public abstract class WifiConnector {
    public ConnectionListener listener;
    /** Set once ready was reported for the current attempt, so it is reported once. */
    public boolean readyNotified;

    public abstract void connect(Context context, String ssid, String password, ConnectionListener listener);

    public abstract void disconnect();

    /** Reports ready once per attempt; the glasses' address arriving later reports nothing new. */
    public void notifyReady() {
        ConnectionListener current;
        synchronized (this) {
            if (readyNotified) {
                return;
            }
            readyNotified = true;
            current = listener;
        }
        if (current != null) {
            current.onReady();
        }
    }
}
