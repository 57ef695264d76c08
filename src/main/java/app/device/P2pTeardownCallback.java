/*
 * Reacts to the P2P teardown result during media recovery, but only while the session still awaits
 * P2P for this cycle. A failed teardown retains the connection, records the failure and cleans up;
 * a successful one releases it and writes the SSID again if this cycle claims the setup slot.
 */
package app.device;

import app.p2p.NetworkBinder;
import app.p2p.RecoveryListener;
import app.p2p.WifiP2pConnector;

/** Handles the P2P teardown result of a media recovery attempt before the SSID is written again. */
public record P2pTeardownCallback(
        MediaImportSession owner,
        long session,
        int cycle,
        WifiP2pConnector p2pHandle,
        String recoveryContext,
        int attempt
) implements RecoveryListener {
    @Override
    public void onRecoveryComplete(boolean stopped) {
        if (!owner.isAwaitingP2p(cycle, session)) return;
        if (!stopped) {
            NetworkBinder.retainConnection(p2pHandle);
            MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD,
                    owner.deviceAddress, false,
                    "media recovery P2P teardown failed");
            owner.cleanupWithReason("P2P recovery teardown failed",
                    session, false);
            return;
        }
        NetworkBinder.clearRetainedConnection(p2pHandle);
        MediaCleanupTracker.resetFinalized();
        // Nothing is written if the setup slot for this cycle and session cannot be claimed.
        if (!owner.claimSetupSlot(cycle, session)) return;
        owner.writeSsid(cycle, session, false,
                recoveryContext + ", cycle=" + attempt);
    }
}
