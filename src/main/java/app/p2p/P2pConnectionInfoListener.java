/*
 * Handles one poll of the P2P connection info for a WifiP2pConnector, with all of the work done
 * under the session's lock. The poll counts as a success once the group is formed and a group
 * owner address is known. On success, polling stops, the local and fallback addresses are set,
 * discovery is stopped, and a DispatchRunnable tagged 7 is posted two seconds later. Otherwise the
 * poll is re-posted after pollIntervalMillis as a DelayedCallback tagged 18 until pollCount
 * reaches pollCountLimit, and then the connection fails.
 */
package app.p2p;

import app.callback.DelayedCallback;
import dispatch.DispatchRunnable;
import app.avi.util.CommonHelpers;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * P2P连接信息监听
 */
public final class P2pConnectionInfoListener implements WifiP2pManager.ConnectionInfoListener {
    public final int generation;
    public final int pollCount;
    public final WifiP2pConnector session;

    public P2pConnectionInfoListener(WifiP2pConnector session, int generation, int pollCount) {
        this.session = session;
        this.generation = generation;
        this.pollCount = pollCount;
    }

    @Override
    public final void onConnectionInfoAvailable(WifiP2pInfo info) {
        boolean isGroupOwner;
        boolean shouldStop;
        int currentGeneration;

        synchronized (session) {
            currentGeneration = session.generation;
            isGroupOwner = false;
            shouldStop = false;
            // A stale poll is dropped when the generation has moved on, the connection has closed,
            // or polling has already stopped, for example after an earlier successful poll.
            if (generation != currentGeneration || session.connectionClosed || !session.polling) {
                CommonHelpers.logVerbose("Ignore stale P2P connection info: generation=" + generation + ", currentGeneration=" + session.generation);
                return;
            }
            CommonHelpers.logVerbose("P2P connection info: generation=" + generation + ", poll=" + pollCount + "/" + session.timings.pollCountLimit + ", info=" + info);

            boolean isGroupFormed = (info != null) ? info.groupFormed : false;
            isGroupOwner = (isGroupFormed) ? (info.groupOwnerAddress != null) : false;

            // isGroupFormed组网成功
            if (isGroupFormed) {
                // groupFormed is only raised here; a later poll that reports no group leaves the
                // earlier true value in place.
                session.groupFormed = isGroupFormed;
            }

            // isGroupOwner组网owner
            if (isGroupOwner) {
                CommonHelpers.logVerbose("P2P组网成功: groupOwner=" + info.groupOwnerAddress.getHostAddress());
                session.polling = false;
                session.successScheduled = true;

                WifiP2pConnector.updateLocalAddress(session, info, generation);
                WifiP2pConnector.applyFallbackHost(session, info);
                session.stopPeerDiscovery(generation);
                session.removePollMessage();
                session.handler.postDelayed(
                        new DispatchRunnable(this, 7),
                        2000L
                );
            } else {
                CommonHelpers.logError("P2P 组网未完成，重新获取");
                if (pollCount < session.timings.pollCountLimit) {
                    session.handler.postDelayed(
                            new DelayedCallback(generation, 18, this),
                            session.timings.pollIntervalMillis
                    );
                } else {
                    CommonHelpers.logError("P2P 组网未完成，超过最大重试次数");
                    session.polling = false;
                    session.removePollMessage();
                    session.stopPeerDiscovery(generation);
                    shouldStop = true;
                }
            }
        }
        // onConnectFailed runs after the session's monitor is released, based on the flag set
        // inside the lock.
        if (shouldStop) {
            session.onConnectFailed(generation, "connection info retry exhausted");
        }
    }
}
