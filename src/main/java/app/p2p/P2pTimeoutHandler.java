/*
 * Runs the timed checks of one WifiP2pConnector generation on the given Looper and drops messages
 * once that generation is no longer current. Message 10 is the discovery deadline, 11 is the wait
 * for connection info, and 12 is a periodic rediscovery.
 */
package app.p2p;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.avi.util.CommonHelpers;

/**
 * P2P连接超时. Handler
 */
public final class P2pTimeoutHandler extends Handler {
    public final int generation;
    public final WifiP2pConnector session;

    public P2pTimeoutHandler(WifiP2pConnector session, Looper looper, int generation) {
        super(looper);
        this.session = session;
        this.generation = generation;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (!session.isCurrentGeneration(generation)) {
            CommonHelpers.logVerbose("Ignore stale P2P timeout: generation=" + generation);
            return;
        }
        switch (msg.what) {
            case 10:
                CommonHelpers.logError("P2P 连接超时检测：requestAccepted=" + session.requestAccepted);
                // An accepted request or a formed group means the deadline is met and nothing
                // happens. Otherwise the connection fails first and discovery is stopped
                // afterwards.
                if (!session.requestAccepted && !session.groupFormed) {
                    session.onConnectFailed(generation, "peer discovery timeout");
                    session.stopPeerDiscovery(generation);
                    return;
                }
                break;
            case 11:
                // Message 11 always fails the connection when it arrives for the current
                // generation.
                CommonHelpers.logError("P2P 连接成功，未收到设备端 url");
                session.onConnectFailed(generation, "connection info timeout");
                return;
            case 12:
                boolean isActive;
                boolean isConnecting;
                boolean isRequestAccepted;
                boolean isGroupFormed;
                boolean isRetryScheduled;
                isActive = session.isActive(generation);
                isConnecting = session.connecting;
                isRequestAccepted = session.requestAccepted;
                isGroupFormed = session.groupFormed;
                isRetryScheduled = session.retryScheduled;
                // Rediscovery runs only when the generation is active and idle: no connect in
                // flight, no accepted request, no formed group and no retry pending.
                if (!isActive || isConnecting || isRequestAccepted || isGroupFormed || isRetryScheduled) {
                    return;
                }
                session.discoverPeers(generation);
                return;
            default:
                break;
        }
    }
}
