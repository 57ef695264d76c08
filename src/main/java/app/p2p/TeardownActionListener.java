/*
 * Receives the result of a cancel-connection request (mode 0) or a remove-group request (any other
 * mode) for one WifiP2pConnector generation; both modes behave the same and differ only in the
 * logged text. On failure, while cancelAttempts is below maxAttempts, it asks the session to
 * cancel or remove the group again with the same manager, channel, device and force flag; past
 * that limit it only logs. A success clears requestAccepted and resets cancelAttempts to 0.
 */
package app.p2p;

import app.avi.util.CommonHelpers;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * 取消连接或关闭 P2P 组的结果
 */
public final class TeardownActionListener implements WifiP2pManager.ActionListener {
    public final int generation;
    public final int mode;
    public final WifiP2pConnector session;
    public final WifiP2pManager manager;
    public final WifiP2pManager.Channel channel;
    public final WifiP2pDevice device;
    /**
     * Passed unchanged to each repeated cancelOrRemoveGroup call.
     */
    public final boolean force;

    public TeardownActionListener(WifiP2pConnector session, int generation, WifiP2pManager manager,
                                  WifiP2pManager.Channel channel, WifiP2pDevice device, boolean force, int mode) {
        this.mode = mode;
        this.session = session;
        this.generation = generation;
        this.manager = manager;
        this.channel = channel;
        this.device = device;
        this.force = force;
    }

    @Override
    public final void onFailure(int reason) {
        switch (mode) {
            case 0:
                if (session.isCurrentGeneration(generation)) {
                    // The counter is only compared here; a failure at or past maxAttempts is
                    // logged and nothing further is requested.
                    if (session.cancelAttempts < session.timings.maxAttempts) {
                        session.cancelOrRemoveGroup(generation, manager, channel, device, force);
                    }
                    CommonHelpers.logVerbose("取消 P2P 失败，原因: " + reason);
                }
                break;

            default:
                if (session.isCurrentGeneration(generation)) {
                    if (session.cancelAttempts < session.timings.maxAttempts) {
                        session.cancelOrRemoveGroup(generation, manager, channel, device, force);
                    }
                    CommonHelpers.logVerbose("关闭 P2P 失败，原因: " + reason);
                }
                break;
        }
    }

    @Override
    public final void onSuccess() {
        switch (mode) {
            case 0:
                if (session.isCurrentGeneration(generation)) {
                    // Once requestAccepted is cleared, message 10 and periodic discovery no longer
                    // treat a connect request as accepted.
                    session.requestAccepted = false;
                    session.cancelAttempts = 0;
                    CommonHelpers.logVerbose("取消 P2P 成功");
                }
                break;

            default:
                if (session.isCurrentGeneration(generation)) {
                    session.requestAccepted = false;
                    session.cancelAttempts = 0;
                    CommonHelpers.logVerbose("关闭 P2P 成功");
                }
                break;
        }
    }
}
