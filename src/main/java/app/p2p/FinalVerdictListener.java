/*
 * Gives the last verdict of the recovery cleanup after a peer check, based on a fresh group-info
 * result. A group that is present ends the cleanup as unverified. With no group, the pending
 * connection counts as stable only when the target is missing or reports AVAILABLE, FAILED or
 * UNAVAILABLE and at least two stability checks have passed, and that ends the cleanup as
 * verified. Otherwise a StabilityRecheckTask carrying stableCheck + 1 is posted one second later
 * and stored as the controller's timeoutTask, so the peer check and this verdict repeat.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import app.avi.util.CommonHelpers;

/**
 * P2P连接的组网校验
 */
public final class FinalVerdictListener implements WifiP2pManager.GroupInfoListener {
    public final int action;
    public final int failureReason;
    public final int generation;
    public final int peerStatus;
    public final int stableCheck;
    public final String target;
    public final WifiP2pManager.Channel channel;
    public final boolean targetFound;
    public final P2pRecoveryController recovery;

    public FinalVerdictListener(P2pRecoveryController recovery, int generation, WifiP2pManager.Channel captured, String target, int stableCheck, boolean targetFound, int peerStatus, int action, int failureReason) {
        this.recovery = recovery;
        this.generation = generation;
        this.channel = captured;
        this.target = target;
        this.stableCheck = stableCheck;
        this.targetFound = targetFound;
        this.peerStatus = peerStatus;
        this.action = action;
        this.failureReason = failureReason;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        int generation = this.generation;
        P2pRecoveryController recovery = this.recovery;
        // Results from an older epoch, or from a channel that has since been replaced, are dropped
        // so that a rebuilt channel is not judged by stale answers.
        if (!recovery.isCurrentEpoch(generation) || channel != recovery.channel) {
            return;
        }
        boolean bool = group != null;
        CommonHelpers.logVerbose("P2P cleanup final verdict: generation=" + recovery.generation + ", target=" + this.target + ", stableCheck=" + this.stableCheck + "/2, targetFound=" + this.targetFound + ", peerStatus=" + this.peerStatus + ", groupPresent=" + bool + ", stable=" + ((!bool) && (!targetFound || (peerStatus == 3 || peerStatus == 2 || peerStatus == 4)) && stableCheck >= 2));
        if(bool) recovery.teardown("system group appeared after peer verification", false, false);
        else {
            boolean stableFlag;
            boolean deviceFlag = targetFound;
            // The status codes are WifiP2pDevice constants: 2 FAILED, 3 AVAILABLE, 4 UNAVAILABLE.
            // For example, targetFound true, peerStatus 3 and stableCheck 1 is not yet stable, so
            // it reschedules with stableCheck 2.
            if ((!deviceFlag || (peerStatus == 3 || peerStatus == 2 || peerStatus == 4)) && stableCheck >= 2) {
                stableFlag = true;
            } else {
                stableFlag = false;
            }
            if (stableFlag) {
                recovery.teardown("pending connection stably inactive after BUSY cancellation", true, false);
            } else {
                final int action = this.action;
                final int reason = this.failureReason;
                final int nextStable = this.stableCheck + 1;
                StabilityRecheckTask operation = new StabilityRecheckTask(recovery, generation, action, reason, nextStable);
                // The epoch is checked again under the controller's lock just before the task is
                // stored and posted, so a task from an epoch that ended in the meantime is
                // dropped.
                synchronized (recovery) {
                    if (!recovery.isCurrentEpoch(generation)) return;
                    recovery.timeoutTask = operation;
                    recovery.handler.postDelayed(operation, 1000L);
                }
                CommonHelpers.logVerbose("P2P cleanup stability recheck scheduled: generation=" + recovery.generation + ", stableCheck=" + nextStable + "/2, delayMs=" + 1000);
            }
        }
    }
}
