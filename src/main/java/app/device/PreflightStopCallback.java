package app.device;

import app.avi.util.CommonHelpers;
import app.p2p.NetworkBinder;
import app.p2p.RecoveryListener;
import app.p2p.WifiConnector;

/**
 * Finishes the P2P stop that precedes a media import's first setup: a stopped link starts the
 * setup, a link that could not be stopped stays retained and aborts the cycle.
 */
public final class PreflightStopCallback implements RecoveryListener {
    public MediaImportSession importSession;
    public long sessionId;
    public int cycle;
    public WifiConnector connection;

    @Override
    public void onRecoveryComplete(boolean stopped) {
        MediaImportSession session = importSession;
        // A result for another cycle or session, or after the session moved on, is ignored.
        if (!session.isAwaitingP2p(cycle, sessionId)) {
            return;
        }
        if (!stopped) {
            NetworkBinder.retainConnection(connection);
            MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, session.deviceAddress, false,
                    "media preflight P2P teardown failed");
            CommonHelpers.logDebug("BK media import preflight P2P teardown failed: session=" + sessionId);
            session.abortCycle(cycle, sessionId, "P2P preflight teardown failed");
            return;
        }
        NetworkBinder.clearRetainedConnection(connection);
        MediaCleanupTracker.resetFinalized();
        session.beginSetup(cycle, sessionId);
    }
}
