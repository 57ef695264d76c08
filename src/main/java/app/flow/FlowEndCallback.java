package app.flow;

import app.avi.util.CommonHelpers;
import app.device.MediaImportSession;
import app.p2p.ConnectionListener;
import app.p2p.NetworkBinder;

/**
 * The phone's P2P connect result for one cycle of a BK media import setup. A result of a cycle or
 * session that is no longer current is dropped.
 */
public final class FlowEndCallback implements ConnectionListener {
    public MediaImportSession target;
    public long sessionId;
    public int cycle;

    /** Connecting (state 4) becomes connected (6), and the download may start. */
    @Override
    public void onReady() {
        synchronized (target.lock) {
            if (!target.isCurrentAttempt(cycle, sessionId) || target.state != 4) {
                return;
            }
            target.state = 6;
        }
        CommonHelpers.logVerbose("BK media import P2P connected: session=" + sessionId + ", cycle=" + cycle);
        NetworkBinder.liveUrlHolder.notifyWifiConnectionChanged(true);
    }

    /** Ends the setup; its cleanup tells the listener that Wi-Fi did not connect. */
    @Override
    public void onConnectFailed() {
        if (target.isCurrentCycle(cycle, sessionId)) {
            target.cleanupWithReason("P2P connect failed", sessionId, false);
        }
    }
}
