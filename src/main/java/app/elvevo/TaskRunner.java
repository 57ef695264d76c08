/*
 * Runs one deferred step chosen by kind: kind 0 tears down a Wi-Fi connection, kind 1 runs a
 * wrapped Runnable with failure logging, and any other kind signals start to a PassiveOtaListener.
 */
package app.elvevo;

import app.avi.util.CommonHelpers;

import app.ota2.PassiveOtaListener;

import app.p2p.NetworkBinder;
import app.p2p.WifiConnector;
import app.p2p.WifiP2pConnector;

public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object target;

    public TaskRunner(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    WifiConnector connector = (WifiConnector) this.target;
                    // A P2P connector is stopped through stopConnection with a TaskCallback
                    // wrapping this runner. Other connectors are disconnected here and their
                    // retained network binding is cleared.
                    if (connector instanceof WifiP2pConnector) {
                        ((WifiP2pConnector) connector).stopConnection(new TaskCallback(this));
                    } else {
                        try {
                            connector.disconnect();
                            NetworkBinder.clearRetainedConnection(connector);
                        } catch (RuntimeException e) {
                            // Runtime failures in this cleanup are logged and swallowed, so this
                            // branch never throws.
                            CommonHelpers.logDebug("BK imaging OTA Wi-Fi cleanup failed: " + e.getMessage());
                        }
                    }
                    return;
                }
            case 1:
                try {
                    ((Runnable) this.target).run();
                    return;
                } catch (RuntimeException e) {
                    // The failure is logged and then rethrown, so whoever runs this task still
                    // sees it.
                    CommonHelpers.logDebug("BK OTA coordinator task failed: " + e.getMessage());
                    throw e;
                }
            default:
                ((PassiveOtaListener) this.target).onProgressStarting();
                return;
        }
    }
}
