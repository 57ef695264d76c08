/*
 * Inspects a fresh peer list to decide whether the target of a pending connection has gone
 * inactive after a failed cleanup. The target is looked up by the stored name, and a missing
 * device is treated as status 4. Only CONNECTED (0) or INVITED (1) count as active. An active peer
 * ends in teardown. An inactive one leads to a group-info request handled by FinalVerdictListener,
 * which receives the found flag, the fresh status and the check counter. Callbacks from an
 * outdated generation or channel are ignored.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import com.google.protobuf.MiscHelpers;
import app.avi.util.CommonHelpers;

/**
 * P2P连接的peer校验
 */
public final class PeerVerificationListener implements WifiP2pManager.PeerListListener {
    public final int action;
    public final int failureReason;
    public final int generation;
    /**
     * Check counter, logged as n/2; GroupRemovalVerifier starts it at 1.
     */
    public final int stableCheck;
    public final String targetName;
    public final WifiP2pManager.Channel channel;
    public final P2pRecoveryController recovery;

    public PeerVerificationListener(P2pRecoveryController recovery, int generation, WifiP2pManager.Channel captured, String targetName, int action, int failureReason, int stableCheck) {
        this.recovery = recovery;
        this.generation = generation;
        this.channel = captured;
        this.targetName = targetName;
        this.action = action;
        this.failureReason = failureReason;
        this.stableCheck = stableCheck;
    }

    @Override
    public final void onPeersAvailable(WifiP2pDeviceList base) {
        int generation = this.generation;
        P2pRecoveryController recovery = this.recovery;
        if (!recovery.isCurrentEpoch(generation) || channel != recovery.channel) {
            return;
        }
        // A null list gives no evidence either way, so cleanup is torn down as unverified.
        if (base == null) recovery.teardown("pending connection peer list unavailable", false, false);
        else {
            String target = this.targetName;
            // WifiP2pDeviceList.get looks a device up by its address, so targetName must hold the
            // device address for a match.
            WifiP2pDevice device = base.get(target);
            boolean deviceFlag = device != null;
            int attempt2;
            boolean inactive;
            // An absent device gets status 4 (UNAVAILABLE), which makes it count as inactive.
            if (deviceFlag) attempt2 = device.status;
            else attempt2 = 4;

            // Status 2 (FAILED), 3 (AVAILABLE) or 4 (UNAVAILABLE) marks the peer inactive. For
            // example, status 1 (INVITED) leaves inactive false and leads to teardown.
            if (deviceFlag && attempt2 != 3 && attempt2 != 2 && attempt2 != 4) inactive = false;
            else inactive = true;

            CommonHelpers.logVerbose("P2P cleanup peer verification: generation=" + recovery.generation + ", action=" + MiscHelpers.p2pCleanupActionName(this.action) + ", failureReason=" + this.failureReason + ", stableCheck=" + this.stableCheck + "/2, target=" + target + ", cachedStatus=" + recovery.thisDevice.status + ", targetFound=" + deviceFlag + ", freshStatus=" + attempt2 + ", inactiveCandidate=" + inactive);
            if (!inactive) recovery.teardown("pending connection peer remains active, status=" + attempt2, false, false);
            else {
                target = this.targetName;
                int action = this.action;
                int attempt = this.failureReason;
                int stable2 = this.stableCheck;
                int gen = this.generation;
                // The epoch is checked again here; the current channel then equals the captured
                // one, which was verified at the top.
                if (recovery.isCurrentEpoch(gen)) {
                    WifiP2pManager.Channel currentChannel = recovery.channel;
                    try {
                        FinalVerdictListener operation = new FinalVerdictListener(recovery, gen, currentChannel, target, stable2, deviceFlag, attempt2, action, attempt);
                        recovery.p2pManager.requestGroupInfo(currentChannel, operation);
                    } catch (RuntimeException ex) {
                        String message = ex.getMessage();
                        recovery.teardown("final peer group verification failed: " + message, false, false);
                    }
                }
            }
        }
    }
}
