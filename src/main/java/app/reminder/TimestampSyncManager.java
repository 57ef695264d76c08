/*
 * Serializes timestamp syncs with the device, so at most one is in flight and none starts while a
 * reminder decision is pending. A request made while blocked only sets syncRequested.
 * onSyncFinished and setDecisionPending call requestSync again once the blocker clears, so a burst
 * of requests collapses into one follow-up sync. All flags are read and written under lock, while
 * the sync work itself runs on the memory repository executor or through the device controller's
 * time sync command.
 */
package app.reminder;

import android.text.TextUtils;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.glasses.device.BoundedCache;
import app.navigation.callback.TimeSyncTask;
import app.tasks.TaskRunnable;

import com.dravelio.glasses.home.ai.memory.data.MemoryRepository;
import com.dravelio.glasses.home.ai.memory.data.MemoryRepositoryHolder;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public final class TimestampSyncManager {

    public boolean inFlight;
    public long inFlightSessionId;
    public String inFlightAddress;
    /**
     * Session id the device rejected with code 100; requestSync finishes at once as unsupported
     * for that session.
     */
    public long unsupportedSessionId;
    /**
     * Session id for which requestSync queues a retry task on the executor instead of sending the
     * device command.
     */
    public long retrySessionId;
    public boolean syncRequested;
    public boolean decisionPending;
    public final MemoryRepository memoryStore = MemoryRepositoryHolder.instance;
    public final BoundedCache recentSyncs = new BoundedCache(8);
    public final Object lock = new Object();

    public final void requestSync(final String reason) {
        final AuthClock auth;
        final long timestamp;
        final String deviceAddress;
        synchronized (this.lock) {
            // Set before the blocking check so a coalesced request is remembered and drained
            // later.
            this.syncRequested = true;
            if (this.inFlight || this.decisionPending) {
                MediaStabilizeUtils.logInfo("timestamp sync coalesced reason=" + reason + ", inFlight=" + this.inFlight + ", decisionPending=" + this.decisionPending);
                return;
            }
            auth = BleSessionHolder.sessionManager;
            timestamp = auth.getSessionId();
            deviceAddress = DeviceCache.getPref("device_address");
            // When the session clock declines a sync, syncRequested stays true with nothing in
            // flight, so only a later onSyncFinished or cleared decision can drain it.
            if (auth.shouldSync(timestamp, deviceAddress)) {
                this.syncRequested = false;
                this.inFlight = true;
                this.inFlightSessionId = timestamp;
                this.inFlightAddress = deviceAddress;
            } else {
                return;
            }
        }
        final AiModule audioCapabilities = BtConnectionRegistry.manager;
        // For devices other than BK, sync goes through a repository task with retry off on
        // MemoryRepository's executor.
        if (!audioCapabilities.isBkDevice()) {
            TimeSyncTask task = new TimeSyncTask(this, deviceAddress, timestamp, false, reason);
            MemoryRepository repository = this.memoryStore;
            TaskRunnable runnable = new TaskRunnable(27, repository, task);
            MemoryRepository.executor.execute(runnable);
            return;
        }
        synchronized (this.lock) {
            // Read under lock because TimeSyncCallback2 writes unsupportedSessionId under the same
            // lock.
            if (this.unsupportedSessionId == timestamp) {
                onSyncFinished(timestamp, deviceAddress, "unsupported");
                return;
            }
            if (this.retrySessionId == timestamp) {
                TimeSyncTask task = new TimeSyncTask(this, deviceAddress, timestamp, true, reason);
                MemoryRepository repository = this.memoryStore;
                TaskRunnable runnable = new TaskRunnable(27, repository, task);
                MemoryRepository.executor.execute(runnable);
                return;
            }
        }
        TimeSyncCallback callback = new TimeSyncCallback(this, deviceAddress, timestamp, reason);
        // Without a connection the command is not sent and the callback is failed directly with
        // code -1.
        boolean connected = auth.isConnected();
        if (connected) {
            audioCapabilities.controller.syncTimeWithCallback(callback);
        }
        if (!connected) {
            callback.onFailure(-1);
        }
        if (!connected) {
            MediaStabilizeUtils.logError("BK time sync command not sent");
        }
    }

    public final void onSyncFinished(long sessionId, String deviceAddress, String result) {
        boolean drain;
        synchronized (this.lock) {
            // Only a matching session and address clear the in-flight state, so a late result for
            // an older sync leaves a newer in-flight one untouched; drain is still evaluated
            // either way.
            if (this.inFlightSessionId == sessionId && TextUtils.equals(this.inFlightAddress, deviceAddress)) {
                this.inFlight = false;
                this.inFlightSessionId = 0L;
                this.inFlightAddress = null;
            }
            drain = this.syncRequested && !this.inFlight && !this.decisionPending;
        }
        MediaStabilizeUtils.logInfo("timestamp sync finished result=" + result + ", sessionId=" + sessionId + ", drain=" + drain);
        if (drain) {
            requestSync("coalesced");
        }
    }

    public final void setDecisionPending(String reason, boolean pending) {
        boolean drain;
        synchronized (this.lock) {
            this.decisionPending = pending;
            // Clearing the pending flag drains a remembered request only when no sync is in
            // flight; setting the flag never drains.
            drain = !pending && this.syncRequested && !this.inFlight;
        }
        MediaStabilizeUtils.logInfo("timestamp sync decision pending=" + pending + ", reason=" + reason + ", drain=" + drain);
        if (drain) {
            requestSync("decision_finished:" + reason);
        }
    }
}
