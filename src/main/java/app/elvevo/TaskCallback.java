package app.elvevo;

import app.avi.util.CommonHelpers;
import app.p2p.NetworkBinder;
import app.p2p.RecoveryListener;
import app.p2p.WifiConnector;

/**
 * The P2P teardown result of the imaging OTA's Wi-Fi cleanup (TaskRunner kind 0): a stopped link
 * is unbound as the other connectors are; one that could not be stopped is only logged.
 */
public final class TaskCallback implements RecoveryListener {
    public final TaskRunner runner;

    public TaskCallback(TaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void onRecoveryComplete(boolean stopped) {
        if (!stopped) {
            CommonHelpers.logDebug("BK imaging OTA Wi-Fi cleanup failed: P2P teardown failed");
            return;
        }
        NetworkBinder.clearRetainedConnection((WifiConnector) runner.target);
    }
}
