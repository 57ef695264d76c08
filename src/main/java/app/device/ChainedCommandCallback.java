/*
 * Completes a device command for one of two owners, picked by mode. In mode 0 the owner is a media
 * import session whose device Wi-Fi stop just finished: success or failure first checks the
 * session is still the cleanup session, then runs local cleanup with the stored reason string. In
 * any other mode the owner is a BLE connection waiting for a transfer's first chunk: success
 * re-arms its 5-second start timeout, failure stops the wait, and either outcome is then passed to
 * an optional chained callback.
 */
package app.device;

import app.binding2.BleConnection;
import app.binding2.BtConnectionStateStore;
import app.binding2.TransferTimeoutTask;
import app.avi.util.CommonHelpers;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.concurrent.TimeUnit;

/** Generic device-confirmed command wrapper for one BK session. */
public record ChainedCommandCallback<T>(T owner, long session, Object successPayload, int mode) implements CRPCommandCallback {
    /**
     * Mode 0 expects a MediaImportSession owner and a String payload (the cleanup reason). Any
     * other mode expects a BleConnection owner and a CRPCommandCallback or null payload. A
     * mismatch throws ClassCastException.
     */
    public ChainedCommandCallback(T owner, long session, Object successPayload, int mode) {
        this.owner = owner;
        this.session = session;
        this.successPayload = successPayload;
        this.mode = mode;
    }

    @Override
    public void onSuccess() {
        switch (mode) {
            case 0: {
                MediaImportSession controller = (MediaImportSession) this.owner;

                // A callback from an older session returns here without touching the lock, the
                // tracker or cleanup.
                if (!MediaImportSession.isCleanupSession(controller, this.session)) return;
                MediaImportSession sess;
                synchronized (controller.lock) {
                    sess = (MediaImportSession) this.owner;
                    // Re-checked under the lock because the unlocked check above can go stale
                    // before the lock is taken; only state 7 with a matching session id proceeds.
                    if (sess.state != 7 || sess.sessionId != this.session) return;
                    // Clears the flag that P2pStartCallback sets once set-SSID succeeds.
                    sess.stopRequested = false;
                }
                // Runs outside the lock, and before local cleanup.
                MediaCleanupTracker.bumpGeneration(sess.deviceAddress);
                ((MediaImportSession) this.owner).performLocalCleanup(this.session, (String) this.successPayload);
                break;
            }
            default: {
                BleConnection controller = (BleConnection) this.owner;
                BtConnectionStateStore scheduler = controller.taskScheduler;
                synchronized (scheduler) {
                    // A stale or already-started session skips the re-arm, but the chained
                    // callback below is still notified.
                    if (scheduler.awaitingFirstChunk && scheduler.pendingId == this.session) {
                        // Cancelling first keeps at most one start timeout pending for the
                        // scheduler.
                        scheduler.cancelStartTimeout();
                        // Re-arm the start timeout for this session.
                        scheduler.startTimeout = scheduler.scheduler.schedule(
                                new TransferTimeoutTask(scheduler, this.session, 0), 5000L, TimeUnit.MILLISECONDS);
                    }
                }
                // A null payload means nothing is chained after this command.
                CRPCommandCallback next = (CRPCommandCallback) this.successPayload;
                if (next != null) {
                    next.onSuccess();
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int errorCode) {
        switch (mode) {
            case 0: {
                MediaImportSession controller = (MediaImportSession) this.owner;
                if (!MediaImportSession.isCleanupSession(controller, this.session)) return;
                String address = ((MediaImportSession) this.owner).deviceAddress;
                // A failed device stop is recorded and logged, but local cleanup still runs with
                // the same reason as on success.
                MediaCleanupTracker.record(TransferOwner.MEDIA_DOWNLOAD, address, true, new StringBuilder().append("media setup Wi-Fi stop failed: ").append(errorCode).toString());
                CommonHelpers.logDebug("BK media import device Wi-Fi stop failed: session=" + this.session + ", code=" + errorCode);
                ((MediaImportSession) this.owner).performLocalCleanup(this.session, (String) this.successPayload);
                break;
            }
            default: {
                BleConnection controller = (BleConnection) this.owner;
                BtConnectionStateStore scheduler = controller.taskScheduler;
                synchronized (scheduler) {
                    // Unlike success, a stale session on failure returns without notifying the
                    // chained callback.
                    if (!scheduler.awaitingFirstChunk || scheduler.pendingId != this.session) return;
                    scheduler.awaitingFirstChunk = false;
                    scheduler.cancelStartTimeout();
                }
                CRPCommandCallback next = (CRPCommandCallback) this.successPayload;
                if (next != null) {
                    next.onFailure(errorCode);
                }
                break;
            }
        }
    }
}
