/*
 * Handles the result of one peer-discovery request for a WifiP2pConnector and ignores results from
 * an older connection generation. A failure posts a DelayedCallback tagged 20 two seconds later
 * while discoverAttempts is below the configured maxAttempts, and fails the connection once that
 * limit is reached. A success resets the attempt counter and re-arms message 10 on the session
 * handler so it fires at the session's startTime deadline. When no connect, accepted request,
 * formed group or pending retry is in progress, a success also schedules message 12 for the next
 * periodic discovery.
 */
package app.p2p;

import app.callback.DelayedCallback;
import app.avi.util.CommonHelpers;

import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.SystemClock;

/**
 * P2P搜索结果
 */
public final class DiscoveryActionListener implements WifiP2pManager.ActionListener {
    public final int generation;
    public final WifiP2pConnector session;

    public DiscoveryActionListener(WifiP2pConnector session, int generation) {
        this.session = session;
        this.generation = generation;
    }

    @Override
    public final void onFailure(int reason) {
        WifiP2pConnector session = this.session;
        int generation = this.generation;
        if (!session.isCurrentGeneration(generation)) {
            return;
        }
        CommonHelpers.logError("搜索 P2P 设备失败，原因: " + reason);
        // discoverAttempts is only compared here, never changed on failure; once it reaches
        // maxAttempts the connection fails instead of retrying.
        if (session.discoverAttempts < session.timings.maxAttempts) {
            session.handler.postDelayed(
                    new DelayedCallback(generation, 20, this),
                    2000L
            );
        } else {
            session.onConnectFailed(generation, "discovery retry exhausted");
        }
    }

    @Override
    public final void onSuccess() {
        if (session.isCurrentGeneration(generation)) {
            CommonHelpers.logVerbose("开始搜索 P2P 设备");
            WifiP2pConnector session = this.session;
            session.discoverAttempts = 0;

            // Removing any queued message 10 first leaves a single pending deadline check.
            session.handler.removeMessages(10);
            // This is the time left until the startTime deadline, e.g. startTime 30000 and now
            // 12000 gives 18000 ms; a deadline already passed sends message 10 at once.
            long elapsedRealtime = session.startTime - SystemClock.elapsedRealtime();
            if (elapsedRealtime > 0) {
                Handler peerDiscoveryHandler = session.handler;
                peerDiscoveryHandler.sendEmptyMessageDelayed(10, elapsedRealtime);
            } else {
                Handler peerDiscoveryHandler = session.handler;
                peerDiscoveryHandler.sendEmptyMessage(10);
            }

            long periodicDiscoveryMillis = session.timings.delayMillis;
            boolean isCancelReplace = session.requestAccepted;
            boolean isConnectRetry = session.connecting;
            boolean isPreGidConnect = session.groupFormed;
            boolean isRetryRolling = session.retryScheduled;
            if (session.handler != null) {
                // Periodic rediscovery is skipped while a connect, an accepted request, a formed
                // group or a scheduled retry is in progress; its delay is capped by the time left,
                // so it never fires after startTime.
                if (periodicDiscoveryMillis > 0 && !isCancelReplace && !isConnectRetry && !isPreGidConnect && !isRetryRolling) {
                    long remaining = session.startTime - SystemClock.elapsedRealtime();
                    if (remaining > 0) {
                        session.handler.removeMessages(12);
                        session.handler.sendEmptyMessageDelayed(12, Math.min(periodicDiscoveryMillis, remaining));
                    }
                }
            }
        }
    }
}
