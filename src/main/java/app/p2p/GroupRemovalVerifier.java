/*
 * Checks, after a group-removal call has returned, whether the system still reports a P2P group,
 * and picks the next cleanup step from that answer. RemoveGroupActionListener passes instances to
 * requestGroupInfo in two modes. Mode 0 runs after removal succeeded, and failureReason then
 * carries the attempt count. Mode 1 runs after retries ran out, and failureReason then carries the
 * framework failure code. A result is dropped unless the captured generation is still current and
 * the captured channel is still the controller's channel, so answers from a stale run or a rebuilt
 * channel change nothing.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import com.google.protobuf.MiscHelpers;
import app.avi.util.CommonHelpers;
import dispatch.DispatchRunnable;

/**
 * P2P断开组网的校验
 */
public final class GroupRemovalVerifier implements WifiP2pManager.GroupInfoListener {
    /**
     * Cleanup action code; values 3 and 2 select branches below, and it is logged by name.
     */
    public final int action;
    /**
     * In mode 0 this holds the attempt number; in any other mode it holds the reason code that
     * onFailure received.
     */
    public final int failureReason;
    public final int generation;
    /**
     * 0 selects the post-success check; any other value runs the final verification branch.
     */
    public final int mode;
    public final WifiP2pManager.Channel channel;
    public final P2pRecoveryController recovery;

    public GroupRemovalVerifier(P2pRecoveryController recovery, int generation, WifiP2pManager.Channel captured, int action, int failureReason, int mode) {
        this.mode = mode;
        this.recovery = recovery;
        this.generation = generation;
        this.channel = captured;
        this.action = action;
        this.failureReason = failureReason;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        switch (mode) {
            case 0:
                P2pRecoveryController recovery = this.recovery;
                int epoch = generation;
                if (recovery.isCurrentEpoch(epoch) && channel == recovery.channel) {
                    // A null group means removal took effect; only these no-group outcomes pass
                    // true as the second teardown argument.
                    if (group == null) {
                        String reason = action == 3
                                ? "old group removed" : "pending connection cancelled";
                        recovery.teardown(reason, true, false);
                    } else if (failureReason < recovery.maxAttempts) {
                        recovery.handler.postDelayed(
                                new DispatchRunnable(this, 8),
                                1000L
                        );
                    } else {
                        recovery.teardown(
                                "system group still present after teardown",
                                false, false);
                    }
                }
                break;

            default:
                final P2pRecoveryController recovery2 = this.recovery;
                final int epoch2 = this.generation;
                if (recovery2.isCurrentEpoch(epoch2) && this.channel == recovery2.channel) {
                    final boolean hasGroup = group != null;
                    CommonHelpers.logVerbose("P2P cleanup final group verification: generation=" + recovery2.generation + ", action=" + MiscHelpers.p2pCleanupActionName(this.action) + ", failureReason=" + this.failureReason + ", groupPresent=" + hasGroup);
                    // A group that survived a failed removal is reported with false as the second
                    // argument.
                    if (hasGroup) {
                        recovery2.teardown("system group still present after " + MiscHelpers.p2pCleanupActionName(this.action) + " failure: " + this.failureReason, false, false);
                    } else if (this.action == 3) {
                        recovery2.teardown("system group absent after " + MiscHelpers.p2pCleanupActionName(this.action) + " failure: " + this.failureReason, true, false);
                    } else if (this.action == 2 && this.failureReason == 2) {
                        P2pRecoveryController.requestPendingPeers(recovery2, epoch2, this.action, this.failureReason, 1);
                    } else {
                        final String s = "pending connection cleanup cannot be verified after " + MiscHelpers.p2pCleanupActionName(this.action) + " failure: " + this.failureReason;
                        recovery2.teardown(s, false, false);
                    }
                }
                break;
        }
    }
}
