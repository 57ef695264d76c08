/*
 * Handles the result of stopping peer discovery during recovery and drops results from an older
 * epoch or a replaced channel. A success moves straight to a group-info query with 1. A failure
 * first tries one channel rebuild on BUSY, then retries every second through a DispatchRunnable
 * tagged 10 while attempt is below maxAttempts, and after that moves on to the same query anyway.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import dispatch.DispatchRunnable;
import app.avi.util.CommonHelpers;

/**
 * Recover P2P
 */
public final class StopDiscoveryActionListener implements WifiP2pManager.ActionListener {
    public final int attempt;
    public final int generation;
    public final WifiP2pManager.Channel channel;
    public final P2pRecoveryController recovery;

    public StopDiscoveryActionListener(P2pRecoveryController recovery, int generation, WifiP2pManager.Channel channel, int attempt) {
        this.recovery = recovery;
        this.generation = generation;
        this.channel = channel;
        this.attempt = attempt;
    }

    @Override
    public final void onFailure(int reason) {
        P2pRecoveryController recovery = this.recovery;
        int generation = this.generation;
        if (!recovery.isCurrentEpoch(generation) || channel != recovery.channel) {
            return;
        }

        CommonHelpers.logDebug("P2P recovery stop discovery failed: generation=" + recovery.generation + ", attempt=" + attempt + ", reason=" + reason);
        // Reason 2 is WifiP2pManager.BUSY, and the rebuild is taken only while rebuildCount is
        // below 1. For example, a BUSY with rebuildCount 1 and attempt 0 is retried instead.
        if (reason == 2 && recovery.rebuildCount < 1) {
            recovery.rebuildChannel("stop discovery busy");
        }
        else if (attempt < recovery.maxAttempts) {
            recovery.handler.postDelayed(new DispatchRunnable(this, 10), 1000L);
        }
        else P2pRecoveryController.queryGroupInfo(recovery, 1, generation);
    }

    @Override
    public final void onSuccess() {
        P2pRecoveryController recovery = this.recovery;
        int generation = this.generation;
        if (!recovery.isCurrentEpoch(generation) || channel != recovery.channel) {
            return;
        }
        CommonHelpers.logVerbose("P2P recovery stopped discovery: generation=" + recovery.generation + ", attempt=" + attempt);
        P2pRecoveryController.queryGroupInfo(recovery, 1, generation);
    }
}
