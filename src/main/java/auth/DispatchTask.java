/*
 * Holds one deferred callback as a Runnable, chosen by kind, with owner, payload and extra
 * carrying the objects that branch casts them to. Every branch compares sessionId, or an
 * equivalent sequence, with the owner's current value before acting, so a task that runs after its
 * session moved on does nothing. Kind 0 notifies an AuthStateListener and kind 1 applies a
 * binding-confirmation mode. Kind 2 filters and forwards a media file count notification. Any
 * other kind hands downloaded files to MediaFileDownloader.
 */
package auth;

import app.binding.DeviceCache;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.binding.BindingModeCallback;

import holder.LongHolder;

import media.download.MediaDownloadSession;
import media.download.NewMediaFileEvent;
import media.download.MediaFileChangeHandler;
import media.download.MediaFileDownloader;
import media.download.FileTransferOutcome;

import app.log.AppLog;
import app.format.LogFormatter;
import avi.normalize.MediaIndexer;
import app.util3.AppUtils;

import android.os.Handler;
import android.os.SystemClock;

import com.dravelio.glasses.ai.auth.AuthState;
import com.dravelio.glasses.ai.auth.AuthStateListener;
import com.dravelio.glasses.conn.bean.CRPMediaFileInfo;
import com.dravelio.glasses.conn.protos.BindingCtrl;

import java.util.List;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(): 0 auth, 1 binding, 2 media count, any other value the
     * downloader path.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final long sessionId;
    public final Object extra;

    public DispatchTask(int kind, long sessionId, Object owner, Object payload, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.sessionId = sessionId;
        this.extra = extra;
    }

    /**
     * Builds an auth notification task, fixing kind 0; extra is the value the listener must still
     * map to when the task runs.
     */
    public DispatchTask(AuthManager owner, AuthStateListener payload, Object extra, long sessionId) {
        this.kind = 0;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
        this.sessionId = sessionId;
    }

    /**
     * Builds a files-ready task with kind 3, which reaches the default branch; payload is the file
     * list and extra the folder.
     */
    public DispatchTask(MediaFileDownloader owner, long sessionId, List payload, String extra) {
        this.kind = 3;
        this.owner = owner;
        this.sessionId = sessionId;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AuthManager owner = (AuthManager) this.owner;
                AuthStateListener listener = (AuthStateListener) this.payload;
                Object expectedListener = this.extra;
                long sessionId = this.sessionId;
                owner.getClass();

                Object lock;
                lock = AuthParams.lock;
                AuthState state;
                String failure;
                // The check and the snapshot of state and failure are taken under AuthParams.lock.
                // The listener itself is called after the lock is released.
                synchronized (lock) {
                    // Drops the notification if the listener was removed or re-registered with a
                    // different value, or if stateVersion changed since the task was posted.
                    if (owner.listeners.get(listener) != expectedListener || owner.stateVersion != sessionId) {
                        return;
                    }
                    state = owner.getState();
                    failure = owner.lastFailure;
                }

                listener.onAuthStateChanged(state, failure, sessionId);
                return;
            }
            case 1: {
                BindingSession session = ((BindingModeCallback) this.owner).session;
                String attemptId = (String) this.payload;
                long sessionId = this.sessionId;
                // A stale session or attempt is ignored. Within a current session, only state 3
                // accepts the mode.
                if (BindingSession.isCurrentSession(session, sessionId, attemptId)) {
                    if (session.state == 3) {
                        session.bindingMode = (BindingCtrl.BindingMode) this.extra;
                        AppLog.logMessage("BindingConfirm V2 mode=" + session.bindingMode + ", sessionId=" + sessionId);
                        // With factoryReset set, pairing always runs. In FactoryReset mode
                        // otherwise, it pairs if confirmation was requested, publishes state 6 if
                        // the glasses refused the stored code, or else aborts. Other modes pair directly.
                        if (session.factoryReset) {
                            session.runPairingCode();
                        } else {
                            boolean bool = session.bindingMode == BindingCtrl.BindingMode.FactoryReset;
                            if (bool) {
                                if (session.confirmRequested) {
                                    session.runPairingCode();
                                } else if (session.codeCheckFailed) {
                                    session.publishState(6);
                                } else {
                                    session.abort();
                                }
                            } else {
                                session.runPairingCode();
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                MediaFileChangeHandler owner = (MediaFileChangeHandler) this.owner;
                CRPMediaFileInfo fileInfo = (CRPMediaFileInfo) this.payload;
                long sessionId = this.sessionId;
                String address = (String) this.extra;
                // Four guards must all pass: non-null info, an unchanged eventSequence, an address
                // equal to the stored device_address preference, and a live BLE connection.
                if (fileInfo != null) {
                    if (sessionId == owner.eventSequence) {
                        if (address.equals(DeviceCache.getPref("device_address"))) {
                            if (BleSessionHolder.manager.isConnected()) {
                                // Negative counts are clamped to zero before summing. For example,
                                // photo=-1, video=2 and audio=0 give a total of 2.
                                int photo = Math.max(0, fileInfo.getPhotoCount());
                                int video = Math.max(0, fileInfo.getVideoCount());
                                int audio = Math.max(0, fileInfo.getAudioCount());
                                int allFilesCount = photo + video + audio;
                                boolean addressChanged = false;
                                LogFormatter.appendAndLog(
                                        "MediaFileChangeListener",
                                        new StringBuilder("event=count_notification_received,total=").append(allFilesCount)
                                                .append(",photo=").append(fileInfo.getPhotoCount())
                                                .append(",video=").append(fileInfo.getVideoCount())
                                                .append(",audio=").append(fileInfo.getAudioCount())
                                                .append(",resultWindow="), owner.confirmationState.resultWindow);
                                FileTransferOutcome outcome = owner.confirmationState;
                                long now = SystemClock.elapsedRealtime();
                                LongHolder holder = outcome.windowHolder;
                                long resultWindowExpiresAt = holder.value;
                                // A hit requires an unexpired window and more than one file. For
                                // example, with expiry 5000, now 4000 and total 2, addressChanged
                                // becomes true; with total 1 it stays false. An expiry of 0 means
                                // no window is set.
                                if (resultWindowExpiresAt > 0 && now < resultWindowExpiresAt && allFilesCount > 1) {
                                    addressChanged = true;
                                }
                                // The window is one-shot: it is cleared after the first
                                // notification whether or not that notification was filtered.
                                holder.value = 0L;
                                // Either the resultWindow flag or a window hit suppresses the
                                // event. Otherwise the count reaches observers through
                                // downloadStatus.
                                if (outcome.resultWindow || addressChanged) {
                                    LogFormatter.appendAndLog(
                                            "MediaFileChangeListener",
                                            new StringBuilder("event=count_notification_filtered,total=").append(allFilesCount)
                                                    .append(",resultWindow="), owner.confirmationState.resultWindow);
                                } else {
                                    NewMediaFileEvent event = new NewMediaFileEvent(true, fileInfo);
                                    owner.downloadStatus.postValue(event);
                                }
                                return;
                            }
                        }
                    }
                }
                return;
            }
            default: {
                MediaFileDownloader owner = (MediaFileDownloader) this.owner;
                long sessionId = this.sessionId;
                List files = (List) this.payload;
                String folder = (String) this.extra;
                // Events for a session that acceptSessionEvent no longer accepts are logged as
                // late and dropped.
                if (!owner.session.acceptSessionEvent("download_files_ready", sessionId, true)) {
                    AppLog.logDebug("MediaFileDownloader", "event=late_files_ready_ignored,sessionId=" + sessionId);
                    return;
                }
                // While a conflict stop is active, files are accepted only if success was received
                // and no failure was recorded.
                if (owner.session.isConflictStopActive()) {
                    boolean succeeded = owner.successReceived.get();
                    boolean failed = owner.failed.get();

                    if (!succeeded || failed) {
                        AppLog.logDebug(
                                "MediaFileDownloader",
                                "event=download_files_ready_ignored,reason=task_conflict_without_success,sessionId=" + sessionId);
                        return;
                    }
                }

                // A recorded failure is terminal, and later files-ready events are ignored.
                if (owner.failed.get()) {
                    AppLog.logDebug(
                            "MediaFileDownloader",
                            "event=download_files_ready_ignored,reason=terminal_failure,sessionId=" + sessionId);
                    return;
                }

                Handler handler = owner.session.mainHandler;
                Runnable delayed = owner.delayedFinish;
                // Cancels the pending delayed finish, so completion goes through the
                // finishDownload call below instead.
                handler.removeCallbacks(delayed);
                owner.filesReady = true;
                owner.session.touchLastActivity();
                // Counts only distinct files that exist, as computed by
                // AppUtils.distinctExistingFiles.
                int fileCount = AppUtils.distinctExistingFiles(files).size();

                MediaDownloadSession session = owner.session;
                // Under the session lock, reportedDone only grows, and reportedTotal is filled
                // only if still unknown. For example, done 3, total 0 and fileCount 5 become done
                // 5 and total 5.
                synchronized (session) {
                    if (fileCount > 0) {
                        session.reportedDone = Math.max(session.reportedDone, fileCount);
                        if (session.reportedTotal <= 0) {
                            session.reportedTotal = fileCount;
                        }
                    }
                }
                MediaDownloadSession current = owner.session;
                // The total passed is never below fileCount, so the reported progress cannot
                // exceed its total.
                MediaDownloadSession.onDownloadProgress(current, sessionId, Math.max(current.reportedTotal, fileCount), fileCount, owner.speedKb);

                AppLog.logDebug(
                        "MediaFileDownloader",
                        "event=terminal_handle,type=FILES_READY,sessionId=" + sessionId
                                + ",folder=" + folder + ",fileCount=" + fileCount);

                // Foreground sessions finish directly. Background sessions containing an AVI skip
                // normalization and finish with their own reason string.
                if (!owner.session.isBackgroundSession(sessionId)) {
                    owner.finishDownload(folder, "download_files_ready", files);
                } else if (MediaDownloadSession.hasAviFile(files)) {
                    MediaIndexer.instance.skipNormalize(files);
                    AppLog.logDebug(
                            "MediaFileDownloader",
                            "event=bk_avi_skip_normalize_for_enhance,sessionId=" + sessionId + ",fileCount=" + fileCount);
                    owner.finishDownload(folder, "download_files_ready_avi_enhance", files);
                } else {
                    owner.finishDownload(folder, "download_files_ready", files);
                }
            }
        }
    }
}
