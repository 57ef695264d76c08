/*
 * Handles the outcome of a group-removal request made through the controller. On success it hands
 * off to a mode 0 GroupRemovalVerifier carrying the attempt number. On failure it takes one of
 * three paths: it rebuilds the channel once when the framework was busy, reposts itself after one
 * second until maxAttempts is reached, or finally requests group info with a mode 1 verifier
 * carrying the failure reason. Callbacks are acted on only while their generation and channel are
 * still the controller's current ones.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import com.google.protobuf.MiscHelpers;
import app.avi.util.CommonHelpers;
import dispatch.DispatchRunnable;

/**
 * P2P关闭组网
 */
public final class RemoveGroupActionListener implements WifiP2pManager.ActionListener {
    public final int action;
    /**
     * Attempt number compared against maxAttempts; on success it is passed into the verifier's
     * failureReason slot.
     */
    public final int attempt;
    public final int generation;
    public final WifiP2pManager.Channel channel;
    public final P2pRecoveryController recovery;

    public RemoveGroupActionListener(P2pRecoveryController recovery, int attempt, int generation, int action, WifiP2pManager.Channel captured) {
        this.recovery = recovery;
        this.attempt = attempt;
        this.generation = generation;
        this.action = action;
        this.channel = captured;
    }

    @Override
    public final void onFailure(int reason) {
        final int currentGeneration = this.generation;
        final P2pRecoveryController recovery = this.recovery;
        if (recovery.isCurrentEpoch(currentGeneration) && this.channel == recovery.channel) {
            final int oper = recovery.generation;
            final int attempt = this.attempt;
            CommonHelpers.logDebug("P2P recovery remove group failed: generation=" + oper + ", action=" + MiscHelpers.p2pCleanupActionName(this.action) + ", attempt=" + attempt + ", reason=" + reason);
            // Reason 2 is WifiP2pManager.BUSY. The channel is rebuilt only while rebuildCount is
            // 0, so a later busy failure falls through to the retry path.
            if (reason == 2 && recovery.rebuildCount < 1) {
                final String replace = MiscHelpers.p2pCleanupActionName(this.action).concat(" busy");
                recovery.rebuildChannel(replace);
            } else {
                // With maxAttempts 3, for example, attempts below 3 are reposted after 1000 ms and
                // attempt 3 goes to final verification.
                if (attempt < recovery.maxAttempts) {
                    recovery.handler.postDelayed(new DispatchRunnable(this, 11), 1000L);
                } else {
                    final int action = this.action;
                    final int generation = this.generation;
                    if (recovery.isCurrentEpoch(generation)) {
                        final WifiP2pManager.Channel currentChannel = recovery.channel;
                        try {
                            // Mode 1 passes the real failure code so the verifier can single out a
                            // busy action 2 for peer checking.
                            recovery.p2pManager.requestGroupInfo(currentChannel, new GroupRemovalVerifier(recovery, generation, currentChannel, action, reason, 1));
                        } catch (final RuntimeException ex) {
                            recovery.teardown("final group verification failed: " + ex.getMessage(), false, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onSuccess() {
        final int reason = this.attempt;
        final int action = this.action;
        final P2pRecoveryController recovery = this.recovery;
        final int generation = this.generation;
        if (recovery.isCurrentEpoch(generation) && this.channel == recovery.channel) {
            final WifiP2pManager.Channel channel = recovery.channel;
            try {
                // The attempt number fills the verifier's failureReason slot, which mode 0
                // compares against maxAttempts to decide between waiting and teardown.
                recovery.p2pManager.requestGroupInfo(channel, new GroupRemovalVerifier(this.recovery, generation, channel, action, reason, 0));
            } catch (final RuntimeException ex) {
                recovery.teardown("cleanup verification failed: " + ex.getMessage(), false, false);
            }
        }
    }
}
