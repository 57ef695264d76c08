/*
 * Decides the next cleanup step from a group-info query for the recovery controller. A group that
 * is present is passed to cancelOrRemoveGroup with action 3. With no group, the cached local
 * device status chooses between action 2 and ending the cleanup as verified.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * removeGroup
 */
public final class GroupAbsenceVerifier implements WifiP2pManager.GroupInfoListener {
    public final int attempt;
    public final int generation;
    public final WifiP2pManager.Channel channel;
    public final P2pRecoveryController recovery;

    public GroupAbsenceVerifier(P2pRecoveryController recovery, int generation, WifiP2pManager.Channel captured, int attempt) {
        this.recovery = recovery;
        this.generation = generation;
        this.channel = captured;
        this.attempt = attempt;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        P2pRecoveryController recovery = this.recovery;
        int generation = this.generation;
        if (!recovery.isCurrentEpoch(generation) || channel != recovery.channel) {
            return;
        }
        int attempt = this.attempt;
        if (group != null) {
            P2pRecoveryController.cancelOrRemoveGroup(recovery, 3, attempt, generation);
            return;
        }

        WifiP2pDevice device = recovery.thisDevice;
        // A null local device counts as status 4. Status 3 or 1 (AVAILABLE or INVITED) leads to
        // action 2. Status 0 (CONNECTED) and every other status end the cleanup; for example,
        // status 4 sets i to 1 and tears down.
        int action = (device == null) ? 4 : device.status;
        int i = 3;
        if (action != 0) {
            if (action != 3 && action != 1) {
                i = 1;
            } else {
                i = 2;
            }
        }
        if (i == 2) P2pRecoveryController.cancelOrRemoveGroup(recovery, i, attempt, generation);
        else {
            recovery.teardown("system group already absent", true, false);
        }
    }
}
