/*
 * Reports a lost link for the current generation when a group-info query returns no group even
 * though the session had recorded the group as formed; every other result is ignored.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * 检查系统 P2P 组是否丢失
 */
public final class GroupMissingListener implements WifiP2pManager.GroupInfoListener {
    public final int generation;
    public final WifiP2pConnector session;

    public GroupMissingListener(WifiP2pConnector session, int generation) {
        this.session = session;
        this.generation = generation;
    }

    @Override
    public final void onGroupInfoAvailable(WifiP2pGroup group) {
        if (session.isCurrentGeneration(generation)
                && group == null
                && session.groupFormed) {
            session.onLinkLost(generation, "system group missing");
        }
    }
}
