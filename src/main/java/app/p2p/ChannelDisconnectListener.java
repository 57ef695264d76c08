/*
 * Passes a lost Wi-Fi P2P channel on to the object that created this listener. Kind 0 reports link
 * loss for its id to a WifiP2pConnector. Any other kind asks a P2pRecoveryController to tear down.
 */
package app.p2p;

import android.net.wifi.p2p.WifiP2pManager;

import app.avi.util.CommonHelpers;

public final class ChannelDisconnectListener implements WifiP2pManager.ChannelListener {
    public final int kind;
    public final Object owner;
    public final int id;

    public ChannelDisconnectListener(int id, int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public final void onChannelDisconnected() {
        switch (this.kind) {
            case 0:
                CommonHelpers.logVerbose("P2P 连接断开 onChannelDisconnected");
                ((WifiP2pConnector) this.owner).onLinkLost(this.id, "channel disconnected");
                return;
            default:
                P2pRecoveryController controller = (P2pRecoveryController) this.owner;
                // A listener from an older epoch is ignored, so a stale channel cannot tear down a
                // rebuilt one.
                if (controller.isCurrentEpoch(this.id)) {
                    controller.teardown("rebuilt channel disconnected", false, false);
                    return;
                }
                return;
        }
    }
}
