/*
 * Runs one vision firmware update at a time and tags each task with a generation number, so
 * callbacks that carry an older generation are ignored. startVisionOta claims a new generation and
 * arms the shared requester, which starts a local HTTP server for the file and queues the URL
 * packet for the glasses. onOtaState then forwards progress, completion or failure to the stored
 * listener. Task fields are read and written under this object's monitor, and success and failure
 * both pass through finishTask, which hands out the stored listener only once per generation.
 */
package ota;

import app.util4.ImageBackupUtils;

import app.task.CallbackRunnable;

import com.dravelio.glasses.R;
import visionota.VisionOtaRequest;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.avi.util.CommonHelpers;
import app.db.dao.TranscriptionApi;
import app.media2.OwnerHolder;
import app.net3.IpAddressUtil;
import app.p2p.SessionHolder;
import app.p2p.SessionSnapshot;
import app.util4.ImageCropUtil;
import glasses.callbacks.CallbackHandler;

import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.conn.protos.OTAState;

import java.io.File;

public final class OtaManager {

    /**
     * Main-thread handler that the requester uses to post and remove its address retries.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The requester reaches this manager through the OwnerHolder's owner; the constructor used
     * here keeps only the OwnerHolder.
     */
    public final VisionOtaAddressRequester taskScheduler = new VisionOtaAddressRequester(
            new OwnerHolder(this, 9), new CallbackHandler(20));
    public CRPOtaListener listener;
    public volatile boolean active;
    /**
     * Starts at 0, becomes 1 on the first start and wraps from Integer.MAX_VALUE back to 1, so a
     * started task never has generation 0.
     */
    public int generation;
    /**
     * P2P session generation the served URL is bound to, or 0 when the URL is not tied to a P2P
     * session.
     */
    public int activeP2pGeneration;
    /**
     * Set once the URL packet has been queued; startVisionOta treats an active task as busy only
     * after this is true.
     */
    public boolean urlReady;
    /**
     * onOtaState drops every state while this is false.
     */
    public boolean urlAcknowledged;

    /**
     * Static, lock-guarded check that lets the requester test a manager it only holds as an Object
     * field.
     */
    public static boolean isCurrentGeneration(OtaManager otaManager, int generation) {
        synchronized (otaManager) {
            return otaManager.active && generation == otaManager.generation;
        }
    }

    /**
     * Returns the listener only for the active generation and clears the task in the same locked
     * step, so a second call for this or an older generation gets null and only the first caller
     * notifies. It also cancels the requester's arm for this generation and stops the local
     * server.
     */
    public final synchronized CRPOtaListener finishTask(int gen) {
        if (!this.active || gen != this.generation) {
            return null;
        }
        CRPOtaListener l = this.listener;
        this.active = false;
        this.listener = null;
        this.urlReady = false;
        this.urlAcknowledged = false;
        this.activeP2pGeneration = 0;
        this.taskScheduler.cancel(this.generation);
        IpAddressUtil.lock.stopServer();
        return l;
    }

    /**
     * Every failure reaches the listener as code 23 with the device-busy text.
     */
    public final void failTask(int i) {
        CRPOtaListener l = finishTask(i);
        CommonHelpers.logInfo("ota process failed: generation=" + i + ", otaListener=" + l);
        if (l != null) {
            l.onError(23, ImageBackupUtils.appContext.getString(R.string.firmware_device_busy));
        }
    }

    public final void startVisionOta(File file, CRPOtaListener listener) {
        boolean z;
        int i;
        CRPOtaListener l;
        if (file == null || listener == null) {
            CommonHelpers.logInfo("file or listener is null");
            return;
        }
        // An active task whose URL is not ready yet does not block a new start; it is replaced
        // here, and its listener receives no callback.
        synchronized (this) {
            SessionSnapshot snapshot = SessionHolder.SESSION.snapshotState();
            if (!this.active || !this.urlReady) {
                z = false;
            } else {
                z = true;
            }
            if (z) {
                int activePeerGen = this.activeP2pGeneration;
                boolean peerActive = snapshot.active;
                int peerGen = snapshot.generation;
                // A task bound to a P2P session that is gone or replaced is dropped
                if (activePeerGen > 0 && (!peerActive || activePeerGen != peerGen)) {
                    CommonHelpers.logDebug("Reclaim stale vision OTA task: generation=" + this.generation + ", activeP2pGeneration=" + this.activeP2pGeneration + ", currentP2pGeneration=" + snapshot.generation + ", currentP2pActive=" + snapshot.active);
                    this.active = false;
                    this.listener = null;
                    this.urlReady = false;
                    this.urlAcknowledged = false;
                    this.activeP2pGeneration = 0;
                    this.taskScheduler.cancel(this.generation);
                    IpAddressUtil.lock.stopServer();
                    z = false;
                }
            }
            if (!z) {
                int i2 = this.generation;
                this.taskScheduler.cancel(i2);
                // Example: a generation of Integer.MAX_VALUE is followed by 1, not by a negative
                // number or 0.
                i2 = i2 == Integer.MAX_VALUE ? 1 : i2 + 1;
                this.generation = i2;
                this.active = true;
                this.listener = listener;
                this.urlReady = false;
                this.urlAcknowledged = false;
                this.activeP2pGeneration = 0;
                // Stops any server left by the previous task before the new task starts its own.
                IpAddressUtil.lock.stopServer();
                i = i2;
            } else {
                i = this.generation;
            }
        }
        // The rejection is reported outside the lock, so listener code never runs while holding
        // the monitor.
        if (z) {
            CommonHelpers.logDebug("Reject vision OTA start while device task is active: generation=" + i + ", abortedFence=false");
            listener.onError(23, ImageBackupUtils.appContext.getString(R.string.firmware_device_busy));
            return;
        }
        CommonHelpers.logVerbose("vision OTA task started: generation=" + i);
        // The listener is re-read because a finish may have run since the lock was released.
        synchronized (this) {
            if (this.active && i == this.generation) {
                l = this.listener;
            } else {
                l = null;
            }
        }
        if (l != null) {
            l.onProgressStarting();
        }
        // The request carries what tryStartOta needs to start the server; the target holds this
        // manager and the file, which tryStartOta reads back once the URL is known.
        VisionOtaRequest request = new VisionOtaRequest(this, i, file);
        TranscriptionApi target = new TranscriptionApi(14, this, file, false);
        VisionOtaAddressRequester requester = this.taskScheduler;
        // Locks are taken as manager, then requester, the same order that finishTask uses when it
        // calls cancel.
        synchronized (this) {
            // Only the generation that is still active may arm the requester.
            if (!this.active || i != this.generation) {
                return;
            }
            synchronized (requester) {
                CallbackRunnable pendingRetryCommand = (CallbackRunnable) requester.modeSubject;
                if (pendingRetryCommand != null) {
                    ((OtaManager) ((OwnerHolder) requester.host).owner).mainHandler.removeCallbacks(pendingRetryCommand);
                    requester.modeSubject = null;
                }
                requester.generation = i;
                requester.state = request;
                requester.otaTarget = target;
                // Arm time; the requester measures its 5 s address deadline from here.
                requester.sessionId = SystemClock.elapsedRealtime();
                requester.pending = true;
            }
        }
        // Runs outside both locks because it starts the HTTP server.
        requester.tryStartOta(i);
    }

    public final void onOtaState(OTAState state) {
        if (state == null) {
            CommonHelpers.logInfo("otaState is null");
            return;
        }
        OTAState.StateType stateType = state.getType();
        int i = 0;
        boolean active = false;
        CRPOtaListener l = null;
        synchronized (this) {
            if (!this.active) {
                CommonHelpers.logVerbose("Ignore vision OTA state without active task: " + state);
                return;
            }
            // States that arrive before the current URL is acknowledged never reach the listener.
            if (!this.urlAcknowledged) {
                CommonHelpers.logVerbose("Ignore vision OTA state before current URL acknowledgement: generation=" + this.generation + ", state=" + state);
                return;
            }
            i = this.generation;
        }
        CommonHelpers.logVerbose("ota state: generation=" + i + ", state=" + state);
        // Progress does not end the task; the listener is looked up again under the lock in case
        // the task finished after the generation was read.
        if (stateType == OTAState.StateType.StateProgress) {
            int progress = state.getProgress();
            synchronized (this) {
                if (this.active && i == this.generation) {
                    active = true;
                }
                if (active) {
                    l = this.listener;
                }
            }
            if (l != null) {
                l.onProgressChanged(progress);
                return;
            }
            return;
        }
        CRPOtaListener listener = null;
        // Only success and failure end the task; other state types fall through and are ignored.
        if (stateType == OTAState.StateType.StateSuccess) {
            listener = finishTask(i);
            if (listener != null) {
                listener.onCompleted();
            }
        } else if (stateType == OTAState.StateType.StateFail) {
            failTask(i);
        }
    }
}
