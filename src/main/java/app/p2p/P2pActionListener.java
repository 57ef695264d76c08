/*
 * Receives the results of two WifiP2pManager requests for a WifiP2pConnector, selected by mode.
 * Mode 0 is a connect request whose extra is the target WifiP2pDevice; any other mode is a
 * stop-discovery request whose extra is the Handler used for retries. Results from an older
 * generation are ignored. A connect failure either schedules a DelayedCallback tagged 19 or fails
 * the connection, and a connect success marks the request accepted and starts connection-info
 * polling. Stop-discovery failures are retried through a DelayedCallback tagged 21, and a success
 * resets stopAttempts.
 */
package app.p2p;

import app.callback.DelayedCallback;
import app.avi.util.CommonHelpers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;

/**
 * P2P连接状态监听
 */
public final class P2pActionListener implements WifiP2pManager.ActionListener {
    public final int generation;
    public final int mode;
    public final Object extra;
    public final WifiP2pConnector session;

    public P2pActionListener(WifiP2pConnector session, int generation, Object extra, int mode) {
        this.mode = mode;
        this.session = session;
        this.generation = generation;
        this.extra = extra;
    }

    @Override
    public final void onFailure(int reason) {
        boolean shouldRetry;
        switch (mode) {
            case 0:
                // The active check and the flag updates happen together under the session's lock.
                // A retryScheduled value set here holds off periodic rediscovery for as long as it
                // stays set.
                synchronized (session) {
                    if (!session.isActive(generation)) {
                        return;
                    }
                    session.connecting = false;
                    shouldRetry = session.connectAttempts < session.timings.maxAttempts;
                    session.retryScheduled = shouldRetry;
                }

                CommonHelpers.logError("P2P连接到设备失败，原因: " + reason);

                if (shouldRetry && session.peerDevice != null) {
                    session.handler.postDelayed(
                            new DelayedCallback(generation, 19, this),
                            2000L
                    );
                } else {
                    // A retry was allowed but no peer is known, so retryScheduled is cleared
                    // before the connection fails.
                    if (shouldRetry) {
                        synchronized (session) {
                            session.retryScheduled = false;
                        }
                        session.onConnectFailed(generation, "connect retry target unavailable");
                    } else {
                        session.stopPeerDiscovery(generation);
                        session.onConnectFailed(generation, "connect retry exhausted");
                    }
                }
                break;

            default:
                if (session.isCurrentGeneration(generation)) {
                    CommonHelpers.logVerbose("停止P2P搜索发现失败: " + reason);

                    // stopAttempts is compared with <=, so a retry is still posted when it equals
                    // maxAttempts; nothing is posted if the extra Handler is null.
                    if (session.stopAttempts <= session.timings.maxAttempts) {
                        Handler handler = (Handler) extra;
                        if (handler != null) {
                            handler.postDelayed(
                                    new DelayedCallback(generation, 21, this),
                                    2000L
                            );
                        }
                    }
                }
                break;
        }
    }

    @Override
    public final void onSuccess() {
        switch (mode) {
            case 0:
                synchronized (session) {
                    if (!session.isActive(generation)) {
                        return;
                    }
                    session.connecting = false;
                    session.retryScheduled = false;
                    // requestAccepted stops message 10 from failing the connection and keeps
                    // periodic discovery from starting.
                    session.requestAccepted = true;
                }
                session.removeTimeoutMessages();

                CommonHelpers.logVerbose("P2P连接请求已接受: " + ((WifiP2pDevice) extra).deviceName);

                session.startPolling(generation, "CONNECT_ACCEPTED");
                break;

            default:
                if (session.isCurrentGeneration(generation)) {
                    CommonHelpers.logVerbose("停止P2P搜索成功");
                    session.stopAttempts = 0;
                }
                break;
        }
    }
}
