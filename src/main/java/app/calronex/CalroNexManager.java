/*
 * Tracks one task-conflict session with the connected device through a shared singleton whose
 * flags are guarded by its own monitor. The observers held in statusObserver and bleObserver
 * report device status and BLE state. When the status shows no conflicting task, they call
 * commitImportStop and notifyFileTaskIdle. A lost connection resets the session, and a fallback
 * call rolls back and resets it. An import stopped for the conflict is either committed, which
 * finishes the download session and closes the Wi-Fi transfer, or rolled back, which restarts the
 * download under a fresh session id. Each method reads its flags inside synchronized(this), then
 * calls into the download and Wi-Fi objects outside that lock.
 */
package app.calronex;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.util4.ImageBackupUtils;

import app.binding.BleSessionHolder;

import app.bluetooth.BtConnectionRegistry;

import com.dravelio.glasses.conn.protos.RunningStatus;

import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.MediaFileChangeDefaults;
import media.download.MediaFileChangeHandler;
import media.download.MediaFileChangeTask;
import media.download.MediaDownloadSession;

import app.calronex.PendingConflict;

import app.enhance.GuardedRunnable;

import app.log.AppLog;

import app.p2p.NetworkBinder;


import app.status.StatusHolder;

import app.status.revalidate.ValidationJob;

import wifi.WifiConnector;
import wifi.WifiConnectors;

public final class CalroNexManager {
    /**
     * The one resolver of the process, which the conflict presenter starts and waits on.
     */
    public static final CalroNexManager instance = new CalroNexManager();
    /**
     * True while a conflict session runs; fallback and the BLE observer return early when it is
     * false, and reset clears it last.
     */
    public boolean active;
    /**
     * When set, the status observer counts only an active audio recording as the conflicting task,
     * and only then may it start an audio-state query.
     */
    public boolean audioRecordingPending;
    /**
     * When set, the status observer judges busy by whether the download session is still active
     * instead of by device task flags, and notifyFileTaskIdle only posts its task while it is
     * true.
     */
    public boolean awaitingCommit;
    /**
     * Set once an audio-state query has been sent for the current session so later status updates
     * send no other; cleared by reset.
     */
    public boolean audioVerifying;
    public CalroNexObserver statusObserver;
    public String scene;
    /**
     * Names the session in log lines and is passed with the audio-state query; reset sets it back
     * to 0.
     */
    public long requestId;
    public String owner;
    /**
     * Like audioRecordingPending but narrows the status check to video recording; audio wins when
     * both are set, since the observer tests it first.
     */
    public boolean videoRecordingPending;
    public CalroNexObserver bleObserver;
    public GuardedRunnable pendingAction;
    /**
     * Main-looper handler, so both tasks run on the UI thread and reset can cancel them with
     * removeCallbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both tasks share one class and differ by the kind number; the status observer cancels
     * timeoutTask when the conflict clears and posts resumeTask one second later.
     */
    public final CalroNexTask timeoutTask = new CalroNexTask(this, 0);
    public final CalroNexTask resumeTask = new CalroNexTask(this, 1);
    /**
     * Request whose presenter, task and host are used to dismiss the progress dialog and either
     * reshow the conflict dialog (fallback) or only clear the task (BLE loss).
     */
    public PendingConflict pendingResult;
    /**
     * At most one of commitImportStop and rollbackImportStop acts on a stop: commit sets
     * importStopCommitted, which makes rollback return, and rollback clears importStopping, which
     * makes commit return.
     */
    public boolean importStopping;
    public boolean importStopCommitted;

    /**
     * Builds a one-line key=value dump of the twelve flags the status observer checks, for log
     * lines, or the text "null" when there is no status.
     */
    public static String describeStatus(RunningStatus status) {
        if (status == null) {
            return "null";
        }
        return "takePicture=" + status.getTakePicture() + ",audioRecording=" + status.getAudioRecording() + ",videoRecording=" + status.getVideoRecording() + ",fileSync=" + status.getFileSync() + ",fileDelete=" + status.getFileDelete() + ",livingMode=" + status.getLivingMode() + ",staLive=" + status.getStaLive() + ",simuInterpretation=" + status.getSimuInterpretation() + ",aiDialogue=" + status.getAiDialogue() + ",aiTranslate=" + status.getAiTranslate() + ",aiVisual=" + status.getAiVisual() + ",slaveActive=" + status.getSlaveActive();
    }

    /**
     * Cancels both handler tasks and unregisters both observers first, then clears every session
     * field; the cleanup log runs before requestId, scene and owner are cleared so it still names
     * the session being dropped.
     */
    public final synchronized void reset() {
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.resumeTask);
        if (this.statusObserver != null) {
            StatusHolder.instance.notifier.removeObserver(this.statusObserver);
            this.statusObserver = null;
        }
        if (this.bleObserver != null) {
            BleSessionHolder.manager.connectionState.removeObserver(this.bleObserver);
            this.bleObserver = null;
        }
        AppLog.logMessage("CalroNex event=cleanup," + describeSession());
        this.requestId = 0L;
        this.scene = null;
        this.owner = null;
        this.pendingAction = null;
        this.pendingResult = null;
        this.awaitingCommit = false;
        this.audioRecordingPending = false;
        this.videoRecordingPending = false;
        this.audioVerifying = false;
        this.importStopping = false;
        this.importStopCommitted = false;
        this.active = false;
    }

    /**
     * Does nothing when no stop is in progress, when it was already committed, or when the
     * download session has no conflict stop active; otherwise closes the download session and any
     * open Wi-Fi transfer.
     */
    public final void commitImportStop() {
        synchronized (this) {
            if (!this.importStopping || this.importStopCommitted) {
                return;
            }
            this.importStopCommitted = true;
            AppLog.logMessage("CalroNex event=import_stop_commit," + describeSession());
        }
        MediaDownloadSession downloadSession = DownloadHolder.session;
        if (!downloadSession.isConflictStopActive()) {
            return;
        }
        AppLog.logDebug("MediaFileDownloader", "event=task_conflict_stop_complete");
        // Sync retries and the session are ended before the conflict-stop flag is cleared and the
        // Bluetooth side is told the file task stopped.
        downloadSession.cancelDeviceSyncRetry();
        downloadSession.finishSession("task_conflict_complete");
        downloadSession.setConflictStopActive(false);
        BtConnectionRegistry.manager.notifyFileTaskStopped();
        WifiConnector wifiConnector = WifiConnectors.connector;
        // The Wi-Fi flags change under the connector's own lock; the local is nulled when no
        // transfer was active, so the disconnect below runs only for a transfer this call closed.
        synchronized (wifiConnector) {
            if (!wifiConnector.transferActive) {
                wifiConnector = null;
            } else {
                AppLog.logDebug("WifiConnector", "completeFileCalroNexStop");
                wifiConnector.transferActive = false;
                wifiConnector.setConnecting(false);
                wifiConnector.connected = false;
            }
        }
        if (wifiConnector != null) {
            NetworkBinder.getConnection().disconnect();
            // Without P2P support, requestProcessNetwork is also called with the system
            // ConnectivityManager after the disconnect.
            if (!NetworkBinder.supportsP2p()) {
                ConnectivityManager systemService = (ConnectivityManager) ImageBackupUtils.appContext.getApplicationContext().getSystemService("connectivity");
                WifiConnector.requestProcessNetwork(systemService, 1);
            }
        }
        // Event 10 is applied last, after both the session and the Wi-Fi link are closed.
        downloadSession.applyTaskEvent(new MediaDownloadEvent(10));
    }

    /**
     * Captures pendingResult under the lock, undoes any uncommitted import stop, resets all state,
     * then returns the user to the conflict dialog; on an inactive manager it does nothing, so a
     * second fallback after reset is ignored.
     */
    public final void fallback(int code, String reason) {
        PendingConflict editParams;
        synchronized (this) {
            if (!this.active) {
                return;
            }
            AppLog.logTrace("CalroNex event=fallback," + describeSession() + ",reason=" + reason + ",code=" + code);
            editParams = this.pendingResult;
        }
        // Rollback must run before reset, because reset clears importStopping and rollback would
        // then return at once.
        rollbackImportStop();
        reset();
        if (editParams != null) {
            app.session.CalroNexManager presenter = (app.session.CalroNexManager) editParams.presenter;
            presenter.dismissProcessingDialog();
            ValidationJob request = (ValidationJob) editParams.task;
            presenter.clearCurrentTask(request.owner);
            presenter.showConflictDialog((FragmentActivity) editParams.host, request);
        }
    }

    /**
     * Only while a commit is awaited, posts a kind-4 change task to the default change handler's
     * main thread; the flag is read under the lock but the post happens outside it.
     */
    public final void notifyFileTaskIdle() {
        synchronized (this) {
            if (!this.awaitingCommit) {
                return;
            }
        }
        MediaFileChangeHandler changeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
        changeHandler.runOnMainThread(new MediaFileChangeTask(changeHandler, 4));
    }

    /**
     * Synchronized so the three fields come from one state; reset calls it while already holding
     * the lock, which Java's reentrant monitors allow.
     */
    public final synchronized String describeSession() {
        return "requestId=" + this.requestId + ",scene=" + this.scene + ",owner=" + this.owner;
    }

    /**
     * Clears importStopping under the lock and marks file sync pending; when a Wi-Fi transfer was
     * active but not yet connected, it restarts the download.
     */
    public final void rollbackImportStop() {
        synchronized (this) {
            if (!this.importStopping || this.importStopCommitted) {
                return;
            }
            this.importStopping = false;
            AppLog.logMessage("CalroNex event=import_stop_rollback," + describeSession());
        }
        MediaDownloadSession downloadSession = DownloadHolder.session;
        if (!downloadSession.isConflictStopActive()) {
            return;
        }
        AppLog.logDebug("MediaFileDownloader", "event=task_conflict_stop_cancel");
        downloadSession.fileSyncPending = true;
        WifiConnector wifiConnector = WifiConnectors.connector;
        boolean resumeDownload;
        synchronized (wifiConnector) {
            if (wifiConnector.transferActive) {
                AppLog.logDebug("WifiConnector", "cancelFileCalroNexStop");
                wifiConnector.transferActive = false;
                wifiConnector.cancelled = false;
                wifiConnector.setConnecting(false);
                resumeDownload = !wifiConnector.connected;
            } else {
                resumeDownload = false;
            }
        }
        // Without a transfer to resume, or when no session exists and none can be started, only
        // the conflict-stop flag is cleared.
        if (!resumeDownload) {
            downloadSession.setConflictStopActive(false);
        } else if (downloadSession.hasActiveSession() || downloadSession.startSession()) {
            // Token renewal: with sessionCounter 7 and activeSessionId 7, both become 8, the
            // session state is reset for id 8, and cancelWaitBleDownload is called with the old id
            // 7.
            synchronized (downloadSession) {
                if (downloadSession.sessionActive) {
                    long previousSessionId = downloadSession.activeSessionId;
                    long sessionId = downloadSession.sessionCounter + 1L;
                    downloadSession.sessionCounter = sessionId;
                    downloadSession.activeSessionId = sessionId;
                    downloadSession.sessionState.reset(sessionId, BleSessionHolder.manager.isConnected());
                    downloadSession.cancelWaitBleDownload(previousSessionId, "session_token_renewed_task_conflict_cancel");
                    AppLog.logDebug("MediaFileDownloader", "event=session_token_renewed,reason=task_conflict_cancel,sessionId=" + downloadSession.activeSessionId);
                }
            }
            // Counters are reset and the download restarted whether or not a token was renewed.
            downloadSession.resetSessionCounters();
            downloadSession.startDownloadSession("task_conflict_cancel");
        } else {
            downloadSession.setConflictStopActive(false);
        }
    }
}
