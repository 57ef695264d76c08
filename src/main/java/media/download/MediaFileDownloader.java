/*
 * Receives the file-transfer callbacks for one download session and turns them into session state
 * and events. Most callbacks become tasks posted to the session's main handler. onFileDownloaded
 * works on the calling thread, recording the path, a size and modification stamp, and pending
 * records. onFail checks the session before posting its task. The AtomicBoolean flags let success
 * dispatch, failure, the conflict report and cleanup scheduling each happen at most once per
 * instance, and finishDownload combines them at the end of the transfer.
 */
package media.download;

import app.ai.history.DeferredTask;
import app.binding.DeviceCache;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.reminder.StateNames;
import app.util3.AppUtils;
import auth.DispatchTask;
import avi.normalize.MediaIndexer;
import cache.FileSignatureCache;
import launch.AppLaunchCoordinator;


import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.conn.callback.CRPFileDownloadCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaFileDownloader implements CRPFileDownloadCallback {

    public final MediaDownloadSession session;
    public final long sessionId;
    /**
     * Lock for downloadedFiles; every read and write of that list in this class holds it.
     */
    public final Object fileLock;
    /**
     * Paths as reported, possibly with duplicates; snapshotFiles reduces them to distinct existing
     * files.
     */
    public final ArrayList downloadedFiles;
    /**
     * Passed along with each downloaded path to addPendingPaths.
     */
    public final PendingMediaFile pendingFile;
    /**
     * Latest speed in KB/s, written by the kind 1 callback task and read by the progress and speed
     * events.
     */
    public int speedKb;
    /**
     * Guards dispatchSuccess so the success event and its UI tasks go out once.
     */
    public final AtomicBoolean successDispatched;
    /**
     * Set by onSuccess; finishDownload checks it when a conflict stop is active.
     */
    public final AtomicBoolean successReceived;
    /**
     * Set once by onFail; a finish that arrives afterwards is ignored.
     */
    public final AtomicBoolean failed;
    /**
     * Lets finishDownload call reportCalroNex at most once.
     */
    public final AtomicBoolean finishHandled;
    /**
     * Allows one idle cleanup per instance.
     */
    public final AtomicBoolean cleanupScheduled;
    public volatile boolean filesReady;
    public final DownloadDispatchTask delayedFinish;

    public MediaFileDownloader(MediaDownloadSession session, long sessionId, Object fileLock, ArrayList downloadedFiles, PendingMediaFile pendingFile) {
        this.session = session;
        this.sessionId = sessionId;
        this.fileLock = fileLock;
        this.downloadedFiles = downloadedFiles;
        this.pendingFile = pendingFile;
        this.speedKb = 0;
        this.successDispatched = new AtomicBoolean(false);
        this.successReceived = new AtomicBoolean(false);
        this.failed = new AtomicBoolean(false);
        this.finishHandled = new AtomicBoolean(false);
        this.cleanupScheduled = new AtomicBoolean(false);
        this.filesReady = false;
        this.delayedFinish = new DownloadDispatchTask(this, sessionId, 1);
    }

    /**
     * Posts a success task whose last flag is false, where dispatchSuccess passes true, plus a
     * file-change notice; it applies no session event.
     */
    public final void reportCalroNex(String reason) {
        MediaFileChangeHandler manager = MediaFileChangeDefaults.DEFAULT_LISTENER;
        boolean background = session.isBackgroundSession(sessionId);
        manager.runOnMainThread(new DownloadSuccessTask(0, manager, background, false));
        manager.runOnMainThread(new MediaFileChangeTask(manager, "task_conflict_download_success"));
        AppLog.logDebug("MediaFileDownloader", "event=task_conflict_download_success_confirmed,sessionId=" + sessionId + ",reason=" + reason);
    }

    public final void dispatchSuccess(String reason) {
        // compareAndSet makes any second call return at once, even with a different reason.
        if (!successDispatched.compareAndSet(false, true)) {
            return;
        }
        MediaDownloadEvent event;
        synchronized (session) {
            int total = session.reportedTotal;
            // Falls back to the done count when no total was reported; if both are 0, the event
            // carries no counts.
            if (total <= 0) {
                total = session.reportedDone;
            }
            // 事件类型 9：下载成功
            event = new MediaDownloadEvent(9);
            if (total > 0) {
                event.totalCount = total;
                event.downloadSuccessCount = total;
                event.downloadProgress = 100;
            }
        }
        StringBuilder builder = (new StringBuilder("event=download_success_dispatch,reason=")).append(reason).append(",total=").append(event.totalCount).append(",success=").append(event.downloadSuccessCount).append(",progress=");
        StateNames.logIntWithBuilder(event.downloadProgress, "MediaFileDownloader", builder);
        MediaFileChangeHandler manager = MediaFileChangeDefaults.DEFAULT_LISTENER;
        boolean background = session.isBackgroundSession(sessionId);
        manager.runOnMainThread(new DownloadSuccessTask(0, manager, background, true));
        manager.runOnMainThread(new MediaFileChangeTask(manager, "download_success"));
        AppLog.logDebug("MediaFileDownloader", "event=terminal_dispatch,type=DOWNLOAD_SUCCESS,sessionId=" + sessionId + ",reason=" + reason);
        // The event is applied after the UI tasks are posted, and the result deadline is scheduled
        // last.
        session.applyTaskEvent(event);
        session.scheduleResultDeadline();
    }

    public final void finishDownload(String folder, String endEvt, List files) {
        long id = sessionId;
        // The session is asked with endEvt plus "_finish" as the event name.
        if (!session.acceptSessionEvent(endEvt.concat("_finish"), id, true)) return;
        if (failed.get()) {
            StateNames.logLongWithBuilder((new StringBuilder("event=")).append(endEvt).append("_ignored,reason=terminal_failure,sessionId="), sessionId, "MediaFileDownloader");
            return;
        }
        // During a conflict stop, only a transfer that already reported success and has not failed
        // goes on.
        boolean lostConnection = session.isConflictStopActive();
        if (lostConnection) {
            boolean dispatchedSuccess = successReceived.get();
            boolean dispatchedFailed = failed.get();
            if (!dispatchedSuccess || dispatchedFailed) {
                StateNames.logLongWithBuilder((new StringBuilder("event=")).append(endEvt).append("_ignored,reason=task_conflict_without_success,sessionId="), sessionId, "MediaFileDownloader");
                return;
            }
        }
        // Distinct existing downloaded paths, captured before the pending records are moved to
        // their new keys.
        List snapshot = snapshotFiles();
        if (files != null && !files.isEmpty()) {
            int commonLen;

            // 事件类型 7：下载成功并附带文件路径
            MediaDownloadEvent event = new MediaDownloadEvent(7);
            event.downloadFolderPath = folder;
            event.downloadSuccessPathList = Collections.unmodifiableList(new ArrayList<>(files));
            synchronized (session) {
                LinkedHashMap pending = MediaDownloadSession.loadPendingRecords();
                // Paths are paired by position: with 3 old and 2 new paths, only the first 2
                // records move and the third stays under its old key.
                commonLen = Math.min(snapshot == null ? 0 : snapshot.size(), files.size());
                for (int i = 0; i < commonLen; i++) {
                    String oldFile = (String) snapshot.get(i);
                    String newFile = (String) files.get(i);
                    PendingMediaFile record = (PendingMediaFile) pending.remove(oldFile);
                    // An old path with no stored record gets a new one built from device
                    // preferences.
                    if (record == null) {
                        boolean bk = DeviceCache.isBkDeviceProtocol();
                        record = new PendingMediaFile("", DeviceCache.getPref("device_address"), DeviceCache.getDeviceType(),
                                DeviceCache.getPref("device_allwinner_firmware_version"),
                                PrefsHolder.prefs.preferences
                                        .getBoolean("setting_photo_orientation_is_portrait", false), bk);
                    }
                    // Stored under the new path with its path replaced, so a later lookup by the
                    // final path finds it.
                    pending.put(newFile, record.withPath(newFile));
                }
                MediaDownloadSession.savePendingRecords(pending);
            }
            session.applyTaskEvent(event);
        } else {
            StateNames.logLongWithBuilder((new StringBuilder("event=delivery_skipped,reason=")).append(endEvt).append(",sessionId="), sessionId, "MediaFileDownloader");
        }
        // Without a conflict stop, the session is finished, file-sync state is cleared and cleanup
        // is scheduled; with one, only the single conflict report is sent.
        if (!lostConnection) {
            dispatchSuccess(endEvt);
            session.finishSession(endEvt);
            session.cleanupFileSyncSession();
            scheduleCleanup(endEvt);
        } else if (finishHandled.compareAndSet(false, true)) {
            reportCalroNex(endEvt.concat("_after_success"));
        }
    }

    public final void scheduleCleanup(String reason) {
        if (!cleanupScheduled.compareAndSet(false, true)) {
            return;
        }
        // Cleanup runs after a 2000 ms idle delay, tagged with the reason prefixed by "media_".
        AppLaunchCoordinator.INSTANCE.scheduleIdleCleanup(2000L, "media_".concat(reason));
    }

    public final List snapshotFiles() {
        synchronized (fileLock) {
            // Held under fileLock so a concurrent add from onFileDownloaded cannot change the list
            // during the scan.
            return AppUtils.distinctExistingFiles(downloadedFiles);
        }
    }

    @Override
    public final void onAllFilesDownloaded(String folderPath, List files) {
        List safe;
        // A null list becomes empty; otherwise it is copied, so later changes by the caller do not
        // reach the posted task.
        if (files == null) {
            safe = Collections.emptyList();
        } else {
            safe = new ArrayList(files);
        }
        session.mainHandler.post(new DispatchTask(this, sessionId, safe, folderPath));
    }

    @Override
    public final void onDownloadSpeed(int speedBytes) {
        // Passes raw bytes per second; the posted task converts them to KB.
        session.mainHandler.post(new DownloadCallbackTask(this, sessionId, speedBytes, 1));
    }

    @Override
    public final void onFail(int errorCode) {
        long id = sessionId;
        String tag = "MediaFileDownloader";
        // A failure reported after the session is tracked is only logged.
        if (session.isSessionTracked(id)) {
            AppLog.logDebug(tag, "event=download_failed_ignored,reason=transfer_already_complete,errorCode=" + errorCode + ",sessionId=" + id);
            return;
        }
        // failed is set before the session check, so even a rejected failure makes a later
        // finishDownload ignore the result.
        if (!failed.compareAndSet(false, true) || !session.acceptSessionEvent("download_failed", id, false))
            return;

        List files = snapshotFiles();
        session.mainHandler.post(new DeferredTask(this, errorCode, files, 5));
    }

    @Override
    public final void onFileDownloaded(String filePath) {
        String tag = "MediaFileDownloader";
        long id = sessionId;
        if (!session.acceptSessionEvent("download_file_item", id, true)) return;
        session.touchLastActivity();

        // AVI files in background sessions are indexed straight away, before the path is stored.
        if (session.isBackgroundSession(id) && MediaDownloadSession.hasAviFile(Collections.singletonList(filePath))) {
            MediaIndexer.instance.indexFiles(Collections.singletonList(filePath));
        }
        synchronized (fileLock) {
            downloadedFiles.add(filePath);
        }
        synchronized (session) {
            FileSignatureCache cache = session.pathCache;
            File file = new File(filePath);
            // 记录文件签名：规范路径 -> "大小:修改时间"
            if (file.isFile()) {
                HashMap signatures = (HashMap) cache.signatures;
                String canonicalPath;
                try {
                    canonicalPath = file.getCanonicalPath();
                } catch (IOException e) {
                    canonicalPath = file.getAbsolutePath();
                }
                signatures.put(canonicalPath, file.length() + ":" + file.lastModified());
            }
            // Pending paths are added under the same session lock as the signature.
            MediaDownloadSession.addPendingPaths(session, Collections.singletonList(filePath), pendingFile);
        }
        int count;
        synchronized (fileLock) {
            // The count passed on is of distinct existing files, so a repeated path does not raise
            // it.
            count = AppUtils.distinctExistingFiles(downloadedFiles).size();
        }
        session.mainHandler.post(new DownloadCallbackTask(this, id, count, 0));
        AppLog.logDebug(tag, "event=download_file_item,path=" + filePath);
    }

    @Override
    public final void onProgress(int total, int downloaded, int progress) {
        // The task takes downloaded before total, the reverse of this callback's parameter order.
        session.mainHandler.post(new DownloadProgressTask(this, sessionId, downloaded, total, progress));
    }

    @Override
    public final void onStart() {
        session.mainHandler.post(new DownloadDispatchTask(this, sessionId, 2));
    }

    @Override
    public final void onSuccess() {
        successReceived.set(true);
        // successReceived is set on the callback thread before the task is posted.
        session.mainHandler.post(new DownloadDispatchTask(this, sessionId, 0));
    }

}
