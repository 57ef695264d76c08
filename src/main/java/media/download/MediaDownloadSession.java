/*
 * Runs one media import session at a time against the connected device and publishes its progress.
 * startSession gives the session a new id and captures a per-device template record.
 * startDownloadSession opens the file Wi-Fi link, and handleDownloadCommand sends the download
 * request. Each progress or result event goes through applyTaskEvent, which builds a
 * DownloadStatus snapshot on the main thread and arms a result deadline for result stages. Pending
 * media records are kept as a JSON array in preferences, keyed by path; collectDownloadableFiles
 * hands them out, and acknowledgePendingFiles removes them. finishSession resets the state that
 * the instance monitor guards and posts a TRUE session flag.
 */
package media.download;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.binding2.CallbackDispatchTask;
import app.task.ConnectionTimeoutTask;
import app.ai.history.DelayedTask;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.model.types.SourceType;
import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.AiModule;
import app.status.StatusHolder;
import app.enhance.StateNames;
import app.live.VersionedLiveData;
import cache.FileSignatureCache;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import app.format.LogFormatter;
import wifi.WifiConnectors;
import wifi.WifiConnector;
import storage.StorageDirs;
import avi.normalize.MediaIndexer;
import avi.normalize.SessionCancelable;
import enums.ActionKind;

import com.dravelio.base.ble.cmd.media.PendingMediaFile;
import com.dravelio.glasses.conn.protos.RunningStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class MediaDownloadSession {

    /**
     * One shared encoder and decoder for the pending-record JSON array read and written by the
     * static helpers below.
     */
    public static final Gson gson = new Gson();

    /**
     * Every delayed task (result deadline, BLE wait, sync retry, restore) is posted here.
     * applyTaskEvent also re-posts itself here when it is called off the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives each event that applyTaskEvent handles on the main thread, including event types
     * that do not change the stage.
     */
    public final VersionedLiveData eventChannel = new VersionedLiveData();
    public final VersionedLiveData statusChannel = new VersionedLiveData();

    /**
     * Holds the latest snapshot. Only setTask writes it, in step with currentTask.
     */
    public final VersionedLiveData taskStateChannel = new VersionedLiveData(DownloadStatus.empty());

    /**
     * Replaced only by setTask, which compares by identity, so a snapshot must be a new object to
     * be published.
     */
    public DownloadStatus currentTask = DownloadStatus.empty();

    /**
     * Set at startSession. While it is non-empty, applyTaskEvent drops events whenever the cached
     * device address no longer matches it.
     */
    public String deviceAddress = "";

    /**
     * Reset with the new id at startSession. finishSession clears its flags only when its id still
     * equals the finishing session.
     */
    public final ValidationState sessionState = new ValidationState();

    /**
     * Maps a Long session id to the wait-for-BLE runnable posted for that session. All access goes
     * through this map's own monitor, so there is at most one pending runnable per session.
     */
    public final HashMap waitBleTasks = new HashMap();

    /**
     * Cleared and rescanned from the media root at startSession, and cleared with its root set to
     * null at finishSession.
     */
    public final FileSignatureCache pathCache = new FileSignatureCache();

    /**
     * lastTotal, lastDone and lastRate use -1 for "nothing seen". finishSession treats lastTotal
     * >= 0 as a reason to log its end.
     */
    public int lastTotal = -1;

    public int lastDone = -1;

    public int lastRate = -1;

    /**
     * High-water marks raised by onDownloadProgress under the instance lock. Both return to 0 on
     * reset or finish.
     */
    public int reportedTotal = 0;

    public int reportedDone = 0;

    /**
     * Guards handleDownloadCommand so the download command is sent at most once per session.
     * handleUnexpectedFileSyncClosed also reads it to choose between a retry and ending the
     * session.
     */
    public boolean downloading = false;

    public boolean finishing = false;

    /**
     * The three listener flags make startDownloadSession register each observeForever observer
     * only once per instance, however many sessions it starts.
     */
    public boolean connectionListenerAttached = false;

    public boolean wifiListenerAttached = false;

    public boolean bleListenerAttached = false;

    /**
     * sessionCounter only grows, so ids start at 1 and 0 in activeSessionId means no session.
     */
    public boolean sessionActive = false;

    public long sessionCounter = 0L;

    public long activeSessionId = 0L;

    /**
     * Elapsed-realtime time of the last download activity, with 0 meaning none.
     * handleUnexpectedFileSyncClosed uses it to shorten its retry delay.
     */
    public long lastActivityElapsed = 0L;

    public boolean conflictStopActive = false;

    /**
     * handleUnexpectedFileSyncClosed does nothing unless this is true. Start, cleanup and finish
     * paths all clear it.
     */
    public boolean fileSyncPending = false;

    /**
     * touchLastActivity turns the expired flag on only while armed. startSession and
     * clearRestoreTask turn both flags off.
     */
    public boolean resultDeadlineArmed = false;

    public boolean resultDeadlineExpired = false;

    public boolean cancelRequested = false;

    public boolean backgroundKeepAlive = false;

    /**
     * Concurrent set, so isSessionTracked reads it without the instance lock. finishSession
     * removes the finishing id.
     */
    public final ConcurrentHashMap.KeySetView sessionIds = ConcurrentHashMap.newKeySet();

    /**
     * SessionCancelable per session id. finishSession removes the one for the finishing session
     * and cancels it.
     */
    public final ConcurrentHashMap sessionCancelTasks = new ConcurrentHashMap();

    /**
     * isResultDeadlineArmed reports true only while this is positive and the armed flag is set.
     */
    public long deadlineTimestamp = 0L;

    /**
     * ReconnectTimeoutTask posted by handleUnexpectedFileSyncClosed during an active download.
     * cancelDeviceSyncRetry unposts it.
     */
    public Runnable deviceSyncRetryTask;

    public ReconnectTimeoutTask restoreValidateTask;

    public BatchNormalizeLogTask downloadRequest;

    /**
     * Template record with an empty path, built at startSession from cached device preferences.
     * Callers copy it per file with withPath.
     */
    public PendingMediaFile pendingFile;

    /**
     * Paths already handed out by collectDownloadableFiles. They are skipped on later calls until
     * acknowledgePendingFiles or releasePendingFiles removes them.
     */
    public final LinkedHashSet releasedFiles = new LinkedHashSet();

    /**
     * Starts TRUE, is posted FALSE when a download starts and TRUE when a session finishes.
     */
    public final VersionedLiveData sessionStateFlow = new VersionedLiveData(Boolean.TRUE);

    public CallbackDispatchTask resultDeadlineTask;

    /**
     * Reads the stored JSON array and keeps only non-null records that have a device address and a
     * non-empty path, keyed by path. A later record with the same path replaces the value but
     * keeps the first one's position. Malformed JSON is logged, the stored text is left in place,
     * and an empty map is returned.
     */
    public static LinkedHashMap loadPendingRecords() {
        String stored = PrefsHolder.prefs.preferences.getString("media_download_pending_records_v2", "");
        LinkedHashMap pendingRecords = new LinkedHashMap();
        if (stored != null && !stored.isEmpty()) {
            try {
                PendingMediaFile[] records = gson.fromJson(stored, PendingMediaFile[].class);
                if (records != null) {
                    for (PendingMediaFile pendingFile : records) {
                        if (pendingFile != null && pendingFile.hasDeviceAddress() && pendingFile.getPath() != null && !pendingFile.getPath().isEmpty()) {
                            pendingRecords.put(pendingFile.getPath(), pendingFile);
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                AppLog.logError("MediaFileDownloader", "event=pending_media_decode_failed,error=" + e.getMessage());
            }
        }
        return pendingRecords;
    }

    /**
     * Drops null and empty entries and removes duplicates while keeping first-seen order. A null
     * list gives an empty set.
     */
    public static LinkedHashSet toNonEmptySet(List paths) {
        LinkedHashSet result = new LinkedHashSet();
        if (paths != null) {
            Iterator it = paths.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                if (path != null && !path.isEmpty()) {
                    result.add(path);
                }
            }
        }
        return result;
    }

    /**
     * An empty map removes the key, so the next load returns an empty map. Otherwise the values
     * are written as a JSON array in insertion order.
     */
    public static void savePendingRecords(LinkedHashMap pendingRecords) {
        if (pendingRecords.isEmpty()) {
            PrefsHolder.prefs.remove("media_download_pending_records_v2");
        } else {
            PrefsHolder.prefs.putString("media_download_pending_records_v2", gson.toJson(pendingRecords.values()));
        }
    }

    /**
     * Stores one copy of the template per distinct non-empty path, replacing any record already
     * stored under that path. Nothing is written when there are no paths, no template, or a
     * template without a device address.
     */
    public static void addPendingPaths(MediaDownloadSession downloader, List paths, PendingMediaFile pendingFile) {
        Set<String> nonEmptyPaths = toNonEmptySet(paths);
        if (nonEmptyPaths.isEmpty() || pendingFile == null || !pendingFile.hasDeviceAddress()) {
            return;
        }
        LinkedHashMap pendingRecords = loadPendingRecords();
        for (String path : nonEmptyPaths) {
            pendingRecords.put(path, pendingFile.withPath(path));
        }
        savePendingRecords(pendingRecords);
    }

    /**
     * Applies only to the active session while its snapshot is in stage 3 or 4, and only when
     * total and completed are positive. Example: snapshot 4 of 10 at 40%, event total 8 completed
     * 6: newTotal is 10, newCompleted is 6, percent is 60, and a type 6 event carries 10, 6 and
     * 60. If completed is 3, newCompleted stays 4, so no event is sent.
     */
    public static void onDownloadProgress(MediaDownloadSession downloader, long sessionId, int total, int completed, int speed) {
        if (downloader.isActiveSession(sessionId) && total > 0 && completed > 0) {
            DownloadStatus task = downloader.currentTask;
            if (task.sessionId == sessionId) {
                int stage = task.state;
                if (stage == 3 || stage == 4) {
                    // Progress never moves backwards within a session.
                    int newTotal = Math.max(total, task.total);
                    int newCompleted = Math.min(newTotal, Math.max(completed, downloader.currentTask.downloaded));
                    DownloadStatus latest = downloader.currentTask;
                    if (newCompleted > latest.downloaded) {
                        // Integer division rounds down, so 1 of 3 gives 33. Reaching or passing
                        // the total gives exactly 100.
                        int percent = newCompleted >= newTotal ? 100 : newCompleted * 100 / newTotal;
                        int progress = Math.min(100, Math.max(latest.progress, percent));
                        synchronized (downloader) {
                            if (newTotal > 0) {
                                downloader.reportedTotal = newTotal;
                            }
                            if (newCompleted > downloader.reportedDone) {
                                downloader.reportedDone = newCompleted;
                            }
                        }
                        MediaDownloadEvent event = new MediaDownloadEvent(6);
                        event.totalCount = newTotal;
                        event.downloadSuccessCount = newCompleted;
                        event.downloadProgress = progress;
                        event.downloadSpeed = speed;
                        downloader.applyTaskEvent(event);
                    }
                }
            }
        }
    }

    /**
     * Checks only the file name's extension, ignoring case under the US locale. Null entries are
     * skipped, and a null or empty list gives false.
     */
    public static boolean hasAviFile(List paths) {
        if (paths != null && !paths.isEmpty()) {
            for (String path : (List<String>) paths) {
                if (path != null && new File(path).getName().toLowerCase(java.util.Locale.US).endsWith(".avi")) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static void logPendingResumeSkipped() {
        AppLog.logDebug("MediaFileDownloader", "event=pending_normalize_resume_skipped,reason=bk_avi_task");
    }

    /**
     * Called after the download command is sent. Activity seen while a result deadline is armed
     * marks that deadline as expired.
     */
    public final synchronized void touchLastActivity() {
        lastActivityElapsed = SystemClock.elapsedRealtime();
        if (resultDeadlineArmed) {
            resultDeadlineExpired = true;
        }
    }

    /**
     * Clears the armed deadline flags and unposts any restore-validation task.
     */
    public final void onReconnectValidated(String reason) {
        clearRestoreTask();
        AppLog.logDebug("MediaFileDownloader", "event=reconnect_restore_validated,reason=".concat(reason));
    }

    /**
     * Skips publishing when handed the same object. A change of revision alone is published
     * without a log line; a stage or session change is logged with the new snapshot's fields.
     */
    public final void setTask(DownloadStatus next) {
        if (next == this.currentTask) {
            return;
        }
        int oldStage = this.currentTask.state;
        int newStage = next.state;
        long sessionId = next.sessionId;
        if (newStage != oldStage || sessionId != this.currentTask.sessionId) {
            LogFormatter.appendAndLog("MediaFileDownloader", new StringBuilder().append("event=task_snapshot,session=").append(sessionId).append(",revision=").append(next.revision).append(",stage=").append(StateNames.getDownloadStateName(newStage)).append(",total=").append(next.total).append(",completed=").append(next.downloaded).append(",deadline="), next.deadline);
        }
        this.currentTask = next;
        this.taskStateChannel.setValue(next);
    }

    /**
     * Makes the paths eligible for collectDownloadableFiles again. The persisted records are not
     * changed.
     */
    public final synchronized void releasePendingFiles(List paths) {
        Set<String> nonEmptyPaths = toNonEmptySet(paths);
        if (nonEmptyPaths.isEmpty()) {
            return;
        }
        this.releasedFiles.removeAll(nonEmptyPaths);
        AppLog.logDebug("MediaFileDownloader", "event=pending_media_released,fileCount=" + nonEmptyPaths.size());
    }

    /**
     * Clears per-download counters and flags but leaves the session id and the active flag alone.
     */
    public final synchronized void resetSessionCounters() {
        this.downloading = false;
        this.finishing = false;
        this.lastTotal = -1;
        this.lastDone = -1;
        this.lastRate = -1;
        this.reportedTotal = 0;
        this.reportedDone = 0;
        this.lastActivityElapsed = 0L;
    }

    /**
     * Cancels any posted deadline first, so at most one is pending. Only result stages 6 and 7
     * with a positive deadline are scheduled, and a deadline already past fires at once. Example:
     * a stage 6 snapshot built with now + 6000 gives a delay of about 6000 ms.
     */
    public final void scheduleResultDeadline() {
        cancelResultDeadline("schedule_result_deadline");
        DownloadStatus task = this.currentTask;
        long deadlineTime = task.deadline;
        long sessionId = task.sessionId;
        int stage = task.state;
        if (deadlineTime > 0 && (stage == 6 || stage == 7)) {
            this.resultDeadlineTask = new CallbackDispatchTask(29, this, task, false);
            long now = SystemClock.elapsedRealtime();
            long delay = Math.max(0L, task.deadline - now);
            AppLog.logDebug("MediaFileDownloader", "event=result_deadline_scheduled,session=" + sessionId + ",stage=" + StateNames.getDownloadStateName(stage) + ",remainingMs=" + delay);
            this.mainHandler.postDelayed(this.resultDeadlineTask, delay);
            return;
        }
        AppLog.logDebug("MediaFileDownloader", "event=result_deadline_schedule_skipped,reason=not_result,session=" + sessionId + ",stage=" + StateNames.getDownloadStateName(stage));
    }

    public final synchronized void setConflictStopActive(boolean active) {
        this.conflictStopActive = active;
    }

    /**
     * Accepts only the active session's events, and during a conflict stop only when the caller
     * allows it. Stale progress and speed events are rejected without a log line. An
     * active-session event blocked by the conflict stop is also rejected without logging.
     */
    public final synchronized boolean acceptSessionEvent(String event, long sessionId, boolean allowConflictStop) {
        boolean active = this.sessionActive && this.activeSessionId == sessionId;
        boolean conflictStopping = this.conflictStopActive;
        if (active && (!conflictStopping || allowConflictStop)) {
            if (conflictStopping) {
                AppLog.logDebug("MediaFileDownloader", "event=" + event + "_accepted,reason=task_conflict_terminal_sequence,sessionId=" + sessionId);
            }
            return true;
        }
        if (!active) {
            if (!"download_progress".equals(event) && !"download_speed".equals(event)) {
                AppLog.logDebug("MediaFileDownloader", "event=" + event + "_ignored,reason=stale_session,sessionId=" + sessionId + ",activeSessionId=" + this.activeSessionId);
            }
            return false;
        }
        return false;
    }

    /**
     * Returns false and changes nothing if a session is already active. Otherwise it resets the
     * deadline state, rebuilds the path cache, assigns the next id and captures the device address
     * and template.
     */
    public final synchronized boolean startSession() {
        if (this.sessionActive) {
            return false;
        }
        this.cancelRequested = false;
        this.resultDeadlineArmed = false;
        this.resultDeadlineExpired = false;
        this.deadlineTimestamp = 0L;
        this.sessionActive = true;
        FileSignatureCache cache = this.pathCache;
        File mediaRoot = new File(StorageDirs.getMediaRoot());
        ((HashMap) cache.signatures).clear();
        StringBuilder builder = new StringBuilder();
        String canonicalPath;
        try {
            // Resolving symlinks can throw IOException. In that case the absolute path is used,
            // and a trailing separator is appended either way.
            canonicalPath = mediaRoot.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = mediaRoot.getAbsolutePath();
        }
        cache.rootPath = builder.append(canonicalPath).append(File.separator).toString();
        cache.scan(mediaRoot);
        long j = this.sessionCounter + 1;
        this.sessionCounter = j;
        this.activeSessionId = j;
        boolean bkDevice = BtConnectionRegistry.module.isBackgroundKeepAlive();
        this.backgroundKeepAlive = bkDevice;
        this.pendingFile = new PendingMediaFile("", DeviceCache.getPref("device_address"), DeviceCache.getDeviceType(), DeviceCache.getPref("device_allwinner_firmware_version"), PrefsHolder.prefs.preferences.getBoolean("setting_photo_orientation_is_portrait", false), bkDevice);
        this.deviceAddress = DeviceCache.getPref("device_address");
        this.sessionState.reset(this.activeSessionId, BleSessionHolder.manager.isConnected());
        AppLog.logDebug("MediaFileDownloader", "event=session_started,sessionId=" + this.activeSessionId + ",bk=" + this.backgroundKeepAlive);
        return true;
    }

    /**
     * Removes the acknowledged paths from the stored records. When none of them was stored,
     * nothing is saved and releasedFiles keeps them, which is logged as a changed batch.
     */
    public final synchronized void acknowledgePendingFiles(List paths) {
        Set<String> acknowledgedPaths = toNonEmptySet(paths);
        if (acknowledgedPaths.isEmpty()) {
            return;
        }
        LinkedHashMap pendingRecords = loadPendingRecords();
        boolean removed = false;
        for (String path : acknowledgedPaths) {
            removed |= pendingRecords.remove(path) != null;
        }
        if (!removed) {
            AppLog.logDebug("MediaFileDownloader", "event=pending_media_ack_ignored,reason=batch_changed,ackCount=" + acknowledgedPaths.size() + ",pendingCount=" + pendingRecords.size());
            return;
        }
        savePendingRecords(pendingRecords);
        this.releasedFiles.removeAll(acknowledgedPaths);
        AppLog.logDebug("MediaFileDownloader", "event=pending_media_acknowledged,fileCount=" + acknowledgedPaths.size() + ",remainingCount=" + pendingRecords.size());
    }

    /**
     * Begins a conflict stop only while a session is active and the Wi-Fi connector is in FILE
     * mode and not already stopping. The connector is marked under its own lock before this
     * session disarms its deadline and restore state. Returns true only when the stop began.
     */
    public final boolean beginCalroNexStop() {
        if (!hasActiveSession()) {
            return false;
        }
        WifiConnector connector = WifiConnectors.connector;
        synchronized (connector) {
            if (connector.wifiType != SourceType.FILE || connector.conflictStopping) {
                return false;
            }
            AppLog.logDebug("WifiConnector", "beginFileCalroNexStop");
            connector.cancelled = true;
            connector.conflictStopping = true;
            connector.cancelEnableTimeout("file_task_conflict_begin");
        }
        AppLog.logDebug("MediaFileDownloader", "event=task_conflict_stop_begin");
        setConflictStopActive(true);
        cancelResultDeadline("task_conflict_begin");
        MediaFileChangeDefaults.DEFAULT_LISTENER.scheduleReset("task_conflict_begin");
        clearRestoreTask();
        return true;
    }

    /**
     * Ids of 0 or below are ignored. The runnable is removed from the map and the handler together
     * under the map's lock, and a log line is written only when one was pending.
     */
    public final void cancelWaitBleDownload(long sessionId, String reason) {
        if (sessionId <= 0) {
            return;
        }
        Runnable removed = null;
        synchronized (this.waitBleTasks) {
            Runnable task = (Runnable) this.waitBleTasks.remove(Long.valueOf(sessionId));
            if (task != null) {
                this.mainHandler.removeCallbacks(task);
                removed = task;
            }
        }
        if (removed != null) {
            AppLog.logDebug("MediaFileDownloader", "event=wait_ble_before_download_cancelled,sessionId=" + sessionId + ",reason=" + reason);
        }
    }

    public final void cancelDeviceSyncRetry() {
        Runnable task = this.deviceSyncRetryTask;
        if (task == null) {
            return;
        }
        this.mainHandler.removeCallbacks(task);
        this.deviceSyncRetryTask = null;
    }

    /**
     * A no-op when nothing is pending, so the log records only real cancellations.
     */
    public final void cancelResultDeadline(String reason) {
        CallbackDispatchTask task = this.resultDeadlineTask;
        if (task == null) {
            return;
        }
        this.mainHandler.removeCallbacks(task);
        this.resultDeadlineTask = null;
        AppLog.logDebug("MediaFileDownloader", "event=result_deadline_cancelled,reason=" + reason + ",session=" + this.currentTask.sessionId + ",stage=" + StateNames.getDownloadStateName(this.currentTask.state));
    }

    /**
     * Unlike cleanupFileSyncSession, this also tells the Bluetooth module to stop file sync before
     * dropping Wi-Fi.
     */
    public final void cleanupWifiConnectFailure(String reason) {
        AppLog.logDebug("MediaFileDownloader", "event=wifi_connect_failed_cleanup_start,reason=" + reason);
        cancelDeviceSyncRetry();
        this.fileSyncPending = false;
        BtConnectionRegistry.module.stopFileSync();
        WifiConnectors.connector.disconnect();
        AppLog.logDebug("MediaFileDownloader", "event=wifi_connect_failed_cleanup_end,reason=" + reason);
    }

    public final void cleanupFileSyncSession() {
        cancelDeviceSyncRetry();
        this.fileSyncPending = false;
        WifiConnectors.connector.disconnect();
    }

    /**
     * Disarms the deadline flags under the instance lock first, then unposts any
     * restore-validation task.
     */
    public final void clearRestoreTask() {
        synchronized (this) {
            this.resultDeadlineArmed = false;
            this.resultDeadlineExpired = false;
            this.deadlineTimestamp = 0L;
        }
        ReconnectTimeoutTask localTask = this.restoreValidateTask;
        if (localTask == null) {
            return;
        }
        this.mainHandler.removeCallbacks(localTask);
        this.restoreValidateTask = null;
    }

    /**
     * Returns stored records for the current device that have not been handed out yet. When the
     * event names no paths, every stored record is a candidate; otherwise only the named ones are.
     * A null event during an active session gives an empty list.
     */
    public final synchronized List collectDownloadableFiles(MediaDownloadEvent event) {
        if (event == null && this.sessionActive) {
            return Collections.EMPTY_LIST;
        }
        LinkedHashMap pending = loadPendingRecords();
        if (pending.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        Set<String> requestedPaths = event == null ? new LinkedHashSet() : toNonEmptySet(event.downloadSuccessPathList);
        ArrayList batch = new ArrayList();
        if (requestedPaths.isEmpty()) {
            for (PendingMediaFile pending2 : (Collection<PendingMediaFile>) pending.values()) {
                if (pending2 != null && pending2.isForCurrentDevice() && !this.releasedFiles.contains(pending2.getPath())) {
                    batch.add(pending2);
                }
            }
        } else {
            for (String path : requestedPaths) {
                PendingMediaFile pending3 = (PendingMediaFile) pending.get(path);
                if (pending3 != null && pending3.isForCurrentDevice() && !this.releasedFiles.contains(pending3.getPath())) {
                    batch.add(pending3);
                }
            }
        }
        if (batch.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        // Each path goes through the indexer's output-path resolution. Records whose path changes
        // are moved under the new key, which goes to the end of the order and replaces any record
        // already stored there, and the map is saved once.
        LinkedHashMap updated = new LinkedHashMap();
        ArrayList resolved = new ArrayList(batch.size());
        Iterator it = batch.iterator();
        while (it.hasNext()) {
            PendingMediaFile pending4 = (PendingMediaFile) it.next();
            String oldPath = pending4.getPath();
            String newPath = MediaIndexer.instance.resolveOutputPath(oldPath);
            if (!TextUtils.equals(oldPath, newPath)) {
                updated.put(oldPath, pending4.withPath(newPath));
                resolved.add((PendingMediaFile) updated.get(oldPath));
            } else {
                resolved.add(pending4);
            }
        }
        if (!updated.isEmpty()) {
            for (Map.Entry entry : (Set<Map.Entry>) updated.entrySet()) {
                pending.remove(entry.getKey());
                pending.put(((PendingMediaFile) entry.getValue()).getPath(), (PendingMediaFile) entry.getValue());
            }
            savePendingRecords(pending);
            AppLog.logDebug("MediaFileDownloader", "event=pending_media_path_resolved,fileCount=" + updated.size());
        }
        // Marks the returned paths as handed out so later calls skip them.
        Iterator it2 = resolved.iterator();
        while (it2.hasNext()) {
            PendingMediaFile pending5 = (PendingMediaFile) it2.next();
            this.releasedFiles.add(pending5.getPath());
        }
        // An event that carried paths is marked Wi-Fi enabled, under the event's own lock.
        if (event != null) {
            synchronized (event) {
                if (!event.wifiEnabled && event.downloadSuccessPathList != null && !event.downloadSuccessPathList.isEmpty()) {
                    event.wifiEnabled = true;
                }
            }
        }
        return resolved;
    }

    /**
     * Clears the stored retry task on entry. It then acts only for an active, non-conflicting
     * session expecting file sync, whose device status reports file sync off, whose BLE is
     * connected, and whose file Wi-Fi is not still connecting.
     */
    public static void handleUnexpectedFileSyncClosed(MediaDownloadSession downloader) {
        downloader.deviceSyncRetryTask = null;
        if (!downloader.fileSyncPending || !downloader.hasActiveSession() || downloader.isConflictStopActive()) {
            return;
        }
        RunningStatus status = (RunningStatus) StatusHolder.instance.notifier.getValue();
        if (status == null || status.getFileSync()) {
            return;
        }
        if (!BleSessionHolder.manager.isConnected()) {
            AppLog.logDebug("MediaFileDownloader", "event=unexpected_file_sync_closed_ignored,reason=ble_disconnected,status=" + status + ",importActive=" + downloader.hasActiveSession() + ",downloading=" + downloader.isDownloading());
            return;
        }
        WifiConnector connector = WifiConnectors.connector;
        boolean fileWifiConnecting;
        synchronized (connector) {
            fileWifiConnecting = connector.wifiType == SourceType.FILE && connector.connecting;
        }
        if (fileWifiConnecting) {
            AppLog.logDebug("MediaFileDownloader", "event=unexpected_file_sync_closed_ignored,reason=file_wifi_connecting,status=" + status + ",importActive=" + downloader.hasActiveSession() + ",downloading=" + downloader.isDownloading() + ",fileWifiConnecting=" + fileWifiConnecting);
            return;
        }
        long timeoutMs = 20000L;
        long lastActivity = 0;
        synchronized (downloader) {
            if (downloader.lastActivityElapsed <= 0) {
                lastActivity = -1;
            } else {
                lastActivity = Math.max(0L, SystemClock.elapsedRealtime() - downloader.lastActivityElapsed);
            }
        }
        // While downloading, the session is kept and a retry is posted instead. Example: 5000 ms
        // idle gives 15000 ms, 18500 ms idle gives the 3000 ms floor, and unknown idle (-1) or
        // idle of 20000 ms or more gives the full 20000 ms.
        if (downloader.isDownloading()) {
            long retryDelayMs = timeoutMs;
            if (lastActivity >= 0 && lastActivity < retryDelayMs) {
                retryDelayMs = Math.max(3000L, retryDelayMs - lastActivity);
            }
            AppLog.logDebug("MediaFileDownloader", "event=unexpected_file_sync_closed_ignored,reason=active_download,status=" + status + ",downloadIdleMs=" + lastActivity + ",timeoutMs=" + timeoutMs + ",retryDelayMs=" + retryDelayMs);
            downloader.deviceSyncRetryTask = new ReconnectTimeoutTask(downloader, 1);
            downloader.mainHandler.postDelayed(downloader.deviceSyncRetryTask, retryDelayMs);
            return;
        }
        // Not downloading: the session ends, file sync stops, a type 10 event moves the snapshot
        // to stage 1, and a reset task runs on the main thread.
        AppLog.logError("MediaFileDownloader", "event=unexpected_file_sync_closed,status=" + status + ",downloadIdleMs=" + lastActivity + ",timeoutMs=" + timeoutMs);
        downloader.finishSession("unexpected_file_sync_closed");
        BtConnectionRegistry.module.stopFileSync();
        MediaDownloadEvent closed = new MediaDownloadEvent(10);
        downloader.applyTaskEvent(closed);
        MediaFileChangeHandler listener = MediaFileChangeDefaults.DEFAULT_LISTENER;
        listener.runOnMainThread(new MediaFileResetTask(listener, "unexpected_file_sync_closed", 1));
    }

    /**
     * Off the main thread, the event is re-posted to the handler together with the current session
     * counter. On the main thread it becomes a new snapshot, is published, and goes to
     * eventChannel.
     */
    public final void applyTaskEvent(MediaDownloadEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!this.deviceAddress.isEmpty() && !this.deviceAddress.equals(DeviceCache.getPref("device_address"))) {
                return;
            }
            DownloadStatus snapshot = this.currentTask;
            // The snapshot takes sessionCounter, not activeSessionId. After finishSession it still
            // carries the last id, not 0.
            long sessionId = this.sessionCounter;
            String deviceAddress = this.deviceAddress;
            long now = SystemClock.elapsedRealtime();
            int type = event.type;
            DownloadStatus next = snapshot;
            // Map the event type to a task stage; other events keep the current snapshot.
            buildSnapshot:
            {
                int stage;
                switch (ActionKind.ordinal(type)) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        stage = 2;
                        break;
                    case 4:
                    case 5:
                        stage = 3;
                        break;
                    case 7:
                        stage = 7;
                        break;
                    case 8:
                        stage = 6;
                        break;
                    case 9:
                        stage = 8;
                        break;
                    case 10:
                        stage = 1;
                        break;
                    default:
                        break buildSnapshot;
                }
                // Counts restart from 0 when the snapshot belongs to another session or the new
                // stage is 1 or 8. Otherwise they carry over.
                boolean reset = true;
                if (sessionId == snapshot.sessionId && stage != 1 && stage != 8) {
                    reset = false;
                }
                int total = reset ? 0 : snapshot.total;
                int completed = reset ? 0 : snapshot.downloaded;
                int progress = reset ? 0 : snapshot.progress;
                // A positive event total replaces the carried one. For stage 6 the snapshot total
                // is the event's raw totalCount, so a stage 6 event with totalCount 0 gives total
                // 0.
                int eventTotal = event.totalCount;
                if (eventTotal > 0) {
                    total = eventTotal;
                }
                if (stage != 6) {
                    eventTotal = total;
                }
                // These checks use the raw type, not the ordinal used by the switch. Raw type 5
                // restarts the counts, and type 6 or stage 6 takes the event's count, with stage 6
                // forcing progress to 100.
                if (type == 5) {
                    completed = 0;
                    progress = 0;
                }
                if (type == 6 || stage == 6) {
                    completed = event.downloadSuccessCount;
                    progress = stage == 6 ? 100 : event.downloadProgress;
                }
                // Stage 6 gets a deadline of now + 6000 ms, stage 7 now + 5000 ms, and every other
                // stage 0, which checkResultDeadline treats as no deadline.
                long deadline;
                if (stage == 6) {
                    deadline = now + 6000L;
                } else if (stage != 7) {
                    deadline = 0L;
                } else {
                    deadline = now + 5000L;
                }
                next = new DownloadStatus(sessionId, snapshot.revision + 1L, now, deadline, deviceAddress, stage, eventTotal, completed, progress, stage == 3 ? event.downloadSpeed : 0);
            }
            setTask(next);
            // Only raw type 8 posts the listener task and schedules the deadline. A stage 7
            // deadline is scheduled only through checkResultDeadline's re-arm.
            if (type == 8) {
                MediaFileChangeHandler listener = MediaFileChangeDefaults.DEFAULT_LISTENER;
                listener.runOnMainThread(new MediaFileChangeTask(listener, 2));
                scheduleResultDeadline();
            }
            this.eventChannel.setValue(event);
            return;
        }
        long sessionId2 = this.sessionCounter;
        this.mainHandler.post(new DelayedTask(this, sessionId2, event, 7));
    }

    /**
     * Clears the previous deadline, conflict and retry state and posts FALSE before emitting the
     * type 1 start event. It does not call startSession. If the Wi-Fi connector refuses a FILE
     * connection, the session finishes and a type 8 failure event carries error code 3 and source
     * 2.
     */
    public final void startDownloadSession(String reason) {
        cancelResultDeadline(reason);
        MediaFileChangeDefaults.DEFAULT_LISTENER.scheduleReset(reason);
        setConflictStopActive(false);
        this.fileSyncPending = false;
        cancelDeviceSyncRetry();
        this.sessionStateFlow.postValue(Boolean.FALSE);
        resetSessionCounters();
        MediaDownloadEvent startEvent = new MediaDownloadEvent(1);
        applyTaskEvent(startEvent);
        if (!this.wifiListenerAttached) {
            this.wifiListenerAttached = true;
            WifiConnectors.connector.stateLiveData.observeForever(new MediaFileDownloaderObserver(this, 0));
        }
        if (!this.bleListenerAttached) {
            this.bleListenerAttached = true;
            StatusHolder.instance.notifier.observeForever(new MediaFileDownloaderObserver(this, 1));
        }
        if (!this.connectionListenerAttached) {
            this.connectionListenerAttached = true;
            BleSessionHolder.manager.connectionState.observeForever(new MediaFileDownloaderObserver(this, 2));
        }
        if (!WifiConnectors.connector.connect(SourceType.FILE)) {
            AppLog.logDebug("MediaFileDownloader", "event=start_failed,reason=wifi_transfer_resource_busy");
            finishSession("wifi_transfer_resource_busy");
            MediaDownloadEvent failedEvent = new MediaDownloadEvent(8);
            failedEvent.wifiEnableErrorCode = 3;
            failedEvent.failureSource = 2;
            applyTaskEvent(failedEvent);
            return;
        }
        AppLog.logDebug("MediaFileDownloader", "event=start_dispatched");
    }

    /**
     * Acts only on result stages with a positive deadline. Once now reaches the deadline, the
     * pending task is cancelled, a type 11 event is applied and a listener task runs. Otherwise a
     * lost deadline task is re-posted; for example, 2000 ms left with no task pending schedules it
     * again.
     */
    public final void checkResultDeadline() {
        long now = SystemClock.elapsedRealtime();
        DownloadStatus snapshot = this.currentTask;
        long deadline = snapshot.deadline;
        if (deadline > 0) {
            int stage = snapshot.state;
            if (stage == 6 || stage == 7) {
                if (deadline > 0 && now >= deadline && (stage == 6 || stage == 7)) {
                    AppLog.logDebug("MediaFileDownloader", "event=result_deadline_check,expired=true,session=" + this.currentTask.sessionId + ",stage=" + StateNames.getDownloadStateName(this.currentTask.state));
                    cancelResultDeadline("result_deadline");
                    MediaDownloadEvent expired = new MediaDownloadEvent(11);
                    applyTaskEvent(expired);
                    MediaFileChangeHandler listener = MediaFileChangeDefaults.DEFAULT_LISTENER;
                    listener.runOnMainThread(new MediaFileChangeTask(listener, 0));
                    return;
                }
                long remainingMs = Math.max(0L, deadline - now);
                boolean armResult = remainingMs > 0 && this.resultDeadlineTask == null;
                AppLog.logDebug("MediaFileDownloader", "event=result_deadline_check,expired=false,session=" + this.currentTask.sessionId + ",stage=" + StateNames.getDownloadStateName(this.currentTask.state) + ",remainingMs=" + remainingMs + ",repaired=" + armResult);
                if (armResult) {
                    scheduleResultDeadline();
                }
            }
        }
    }

    /**
     * Captures the id before clearing it, so that session's cancel task, tracked id, validation
     * state and BLE wait can still be found. The counter is kept, so the next session gets a
     * higher id. Logs only when something had actually run.
     */
    public final synchronized void finishSession(String reason) {
        long sessionId = this.activeSessionId;
        boolean shouldLog = this.sessionActive || this.downloading || this.lastTotal >= 0;
        this.sessionActive = false;
        FileSignatureCache cache = this.pathCache;
        cache.rootPath = null;
        ((HashMap) cache.signatures).clear();
        this.activeSessionId = 0L;
        this.backgroundKeepAlive = false;
        this.pendingFile = null;
        this.downloadRequest = null;
        this.downloading = false;
        this.finishing = false;
        SessionCancelable cancellable = (SessionCancelable) this.sessionCancelTasks.remove(Long.valueOf(sessionId));
        this.sessionIds.remove(sessionId);
        if (cancellable != null) {
            cancellable.cancel();
        }
        this.lastTotal = -1;
        this.lastDone = -1;
        this.lastRate = -1;
        this.reportedTotal = 0;
        this.reportedDone = 0;
        this.lastActivityElapsed = 0L;
        // Clears the shared validation state only if it still belongs to the finishing session, so
        // a newer session's state stays intact.
        synchronized (this.sessionState) {
            if (sessionId > 0 && this.sessionState.sessionId == sessionId) {
                this.sessionState.wifiValidated = false;
                this.sessionState.bleValidated = false;
                this.sessionState.statusValidated = false;
                this.sessionState.restoreValidated = false;
                this.sessionState.waitBleBeforeDownload = false;
                this.sessionState.sessionId = 0L;
            }
        }
        cancelWaitBleDownload(sessionId, "session_finished_" + reason);
        this.fileSyncPending = false;
        clearRestoreTask();
        this.sessionStateFlow.postValue(Boolean.TRUE);
        if (shouldLog) {
            AppLog.logDebug("MediaFileDownloader", "event=session_finished,reason=" + reason);
        }
    }

    public final synchronized long getActiveSessionId() {
        return this.activeSessionId;
    }

    /**
     * Command 1 does nothing. Command 2 waits for BLE, and command 3 sends the download request.
     */
    public final void handleDownloadCommand(int state, long sessionId, String reason) {
        if (state != 1) {
            if (state == 2) {
                // Waits the BLE connect timeout plus 2000 ms, for example 10000 becomes 12000. The
                // timeout is posted only when the validation state belongs to this session and
                // asks to wait for BLE, and it replaces any earlier one for the same session.
                long delayMs = BleSessionHolder.manager.getConnectTimeoutMs() + 2000;
                AppLog.logDebug("MediaFileDownloader", "event=wait_ble_before_download_start,sessionId=" + sessionId + ",reason=" + reason + ",timeoutMs=" + delayMs);
                boolean resume = false;
                synchronized (this.sessionState) {
                    if (this.sessionState.matchesSession(sessionId) && this.sessionState.waitBleBeforeDownload) {
                        resume = true;
                    }
                }
                if (resume) {
                    ConnectionTimeoutTask task = new ConnectionTimeoutTask(1, sessionId, delayMs, this);
                    synchronized (this.waitBleTasks) {
                        Runnable existing = (Runnable) this.waitBleTasks.put(sessionId, task);
                        if (existing != null) {
                            this.mainHandler.removeCallbacks(existing);
                        }
                        this.mainHandler.postDelayed(task, delayMs);
                    }
                    return;
                }
                return;
            } else if (state == 3) {
                // Drops any pending BLE wait first. Under the lock the command is refused for an
                // inactive session or one already downloading, so it is sent only once.
                cancelWaitBleDownload(sessionId, "send_download_command");
                synchronized (this) {
                    if (!isActiveSession(sessionId)) {
                        AppLog.logDebug("MediaFileDownloader", "event=download_command_ignored,reason=session_inactive,sessionId=" + sessionId);
                        return;
                    } else if (this.downloading) {
                        AppLog.logDebug("MediaFileDownloader", "event=download_command_ignored,reason=downloading,sessionId=" + sessionId);
                        return;
                    } else {
                        this.downloading = true;
                    }
                }
                AppLog.logDebug("MediaFileDownloader", "event=download_command_send,sessionId=" + sessionId + ",reason=" + reason);
                AiModule manager = BtConnectionRegistry.module;
                PendingMediaFile pendingFile;
                // Uses the session template when there is one; otherwise builds one from cached
                // preferences using the protocol check rather than the module's keep-alive flag.
                synchronized (this) {
                    pendingFile = this.pendingFile;
                    if (pendingFile == null) {
                        boolean bkDevice = DeviceCache.isBkDeviceProtocol();
                        pendingFile = new PendingMediaFile("", DeviceCache.getPref("device_address"), DeviceCache.getDeviceType(), DeviceCache.getPref("device_allwinner_firmware_version"), PrefsHolder.prefs.preferences.getBoolean("setting_photo_orientation_is_portrait", false), bkDevice);
                    }
                }
                PendingMediaFile commandMediaFile = pendingFile;
                boolean backgroundSession = isBackgroundSession(sessionId);
                Object sync = new Object();
                ArrayList downloadResult = new ArrayList();
                this.downloadRequest = new BatchNormalizeLogTask(sessionId, backgroundSession);
                MediaFileDownloader callback = new MediaFileDownloader(this, sessionId, sync, downloadResult, commandMediaFile);
                boolean commandReady = BleSessionHolder.manager.isCommandReady();
                // When the command channel is not ready, the session finishes and a type 8 failure
                // event with source 4, an empty folder path and an empty unmodifiable path list is
                // applied before Wi-Fi is dropped.
                if (commandReady) {
                    AppLog.logMessage("DeviceCmdManager : downloadMediaFile");
                    manager.controller.startMediaDownload(callback);
                }
                if (!commandReady) {
                    AppLog.logError("MediaFileDownloader", "event=download_command_failed,sessionId=" + sessionId);
                    finishSession("download_command_failed");
                    List unmodifiableOnFailure = Collections.EMPTY_LIST;
                    MediaDownloadEvent event = new MediaDownloadEvent(8);
                    event.failureSource = 4;
                    event.downloadFolderPath = "";
                    event.downloadSuccessPathList = unmodifiableOnFailure != null ? Collections.unmodifiableList(new ArrayList(unmodifiableOnFailure)) : unmodifiableOnFailure;
                    applyTaskEvent(event);
                    cleanupFileSyncSession();
                    return;
                }
                // Success stamps the activity time that the unexpected-close retry delay is
                // measured from.
                touchLastActivity();
                AppLog.logDebug("MediaFileDownloader", "event=download_command_sent,sessionId=" + sessionId);
                return;
            }
        }
    }

    public final synchronized boolean isActiveSession(long sessionId) {
        return this.sessionActive && this.activeSessionId == sessionId;
    }

    public final synchronized boolean isBackgroundSession(long sessionId) {
        return isActiveSession(sessionId) && this.backgroundKeepAlive;
    }

    public final synchronized boolean isDownloading() {
        return this.downloading;
    }

    public final synchronized boolean hasActiveSession() {
        return this.sessionActive;
    }

    /**
     * Reads the concurrent id set without taking the instance lock.
     */
    public final boolean isSessionTracked(long sessionId) {
        return this.sessionIds.contains(Long.valueOf(sessionId));
    }

    /**
     * Requires both the armed flag and a positive deadline timestamp.
     */
    public final synchronized boolean isResultDeadlineArmed() {
        return this.resultDeadlineArmed && this.deadlineTimestamp > 0;
    }

    public final synchronized boolean isConflictStopActive() {
        return this.conflictStopActive;
    }
}
