/*
 * Reacts to three observed streams for a MediaDownloadSession, chosen by kind: Wi-Fi state events
 * (kind 0), glasses RunningStatus updates (kind 1) and BLE connection changes as a Boolean (any
 * other kind). A BLE disconnect can arm a result deadline stamped with the time, a reconnect waits
 * up to 5 seconds for a fresh RunningStatus, and the status handler then either validates the
 * reconnect or ends the stale import. Session fields such as resultDeadlineArmed,
 * resultDeadlineExpired, deadlineTimestamp, cancelRequested, sessionActive and downloading are
 * read and written under the session's monitor, and delayed checks are posted on its mainHandler
 * as ReconnectTimeoutTask instances.
 */
package media.download;

import android.os.SystemClock;

import androidx.lifecycle.Observer;

import app.binding.BleSessionHolder;
import app.bluetooth.BtConnectionRegistry;
import app.log.AppLog;
import app.model.types.SourceType;
import app.format.LogFormatter;
import app.status.StatusHolder;

import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.conn.protos.RunningStatus;

import enums.ActionKind;
import wifi.StateEvent;

public final class MediaFileDownloaderObserver implements Observer {
    public final int kind;
    public final MediaDownloadSession downloader;

    public MediaFileDownloaderObserver(MediaDownloadSession mediaFileDownloader, int i) {
        this.kind = i;
        this.downloader = mediaFileDownloader;
    }

    /**
     * Works in two phases: while a reconnect validation is armed, decide whether the reconnect is
     * valid or the import must end; then, unless the first phase returned, track the fileSync flag
     * for an active session and schedule a grace check when it drops.
     */
    private void handleReconnectStatus(Object obj) {
        MediaDownloadSession mediaFileDownloader = this.downloader;
        RunningStatus runningStatus = (RunningStatus) obj;
        if (runningStatus != null && mediaFileDownloader.isResultDeadlineArmed()) {
            long v;
            synchronized (mediaFileDownloader) {
                v = mediaFileDownloader.deadlineTimestamp;
            }
            // A null result means no status fresh relative to the disconnect timestamp is
            // available; the update is logged and ignored, and the second phase is skipped as
            // well.
            RunningStatus freshStatus = StatusHolder.instance.getStatusIfFresh(v);
            if (freshStatus == null) {
                AppLog.logDebug("MediaFileDownloader", "event=reconnect_feature_state_ignored,reason=stale_or_local,status=" + runningStatus);
                return;
            }
            // The validated paths do not return, so after onReconnectValidated the same status
            // still passes through the fileSync tracking below.
            if (freshStatus.getFileSync()) {
                mediaFileDownloader.onReconnectValidated("file_sync_true");
            } else {
                boolean backgroundSession = mediaFileDownloader.isBackgroundSession(mediaFileDownloader.getActiveSessionId());
                boolean downloading = mediaFileDownloader.isDownloading();
                boolean finishing;
                synchronized (mediaFileDownloader) {
                    finishing = mediaFileDownloader.finishing;
                }
                // A background session that is downloading and finishing counts as a valid
                // reconnect even with fileSync false, and it returns before the fileSync tracking.
                if (backgroundSession && downloading && finishing) {
                    mediaFileDownloader.onReconnectValidated("bk_ftp_active_file_sync_false");
                    AppLog.logDebug("MediaFileDownloader", "event=reconnect_file_sync_false_ignored,reason=bk_ftp_active");
                    return;
                }
                boolean z;
                synchronized (mediaFileDownloader) {
                    // armed and expired together are read as recent download activity, matching
                    // the comment below and ReconnectTimeoutTask.
                    z = mediaFileDownloader.resultDeadlineArmed && mediaFileDownloader.resultDeadlineExpired;
                }
                // 1.若下载刚才有进展，则视为重连有效
                if (!z) {
                    // 2.若下载无进展且仍有导入任务，则终止此次导入
                    if (!mediaFileDownloader.hasActiveSession() && !mediaFileDownloader.isDownloading()) {
                        boolean armed;
                        synchronized (mediaFileDownloader) {
                            armed = mediaFileDownloader.resultDeadlineArmed;
                        }
                        // With no session, no download and no armed deadline, only the restore
                        // task is cleared; otherwise the termination below runs.
                        if (!armed) {
                            mediaFileDownloader.clearRestoreTask();
                            return;
                        }
                    }
                    // Teardown order: the restore, retry and deadline timers are cancelled, the
                    // change handler reset is scheduled, the session is finished and file sync
                    // stopped, then cancelRequested is set so later Wi-Fi connect failures for
                    // this import are logged as stale, before cleanup and event 10.
                    AppLog.logDebug("MediaFileDownloader", "event=reconnect_stale_import_terminate,reason=file_sync_false");
                    mediaFileDownloader.clearRestoreTask();
                    mediaFileDownloader.cancelDeviceSyncRetry();
                    mediaFileDownloader.cancelResultDeadline("reconnect_stale_import_file_sync_false");
                    MediaFileChangeHandler mediaFileChangeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
                    mediaFileChangeHandler.scheduleReset("reconnect_stale_import_file_sync_false");
                    mediaFileDownloader.finishSession("reconnect_stale_import_file_sync_false");
                    BtConnectionRegistry.manager.stopFileSync();
                    synchronized (mediaFileDownloader) {
                        mediaFileDownloader.cancelRequested = true;
                    }
                    mediaFileDownloader.cleanupFileSyncSession();
                    mediaFileDownloader.applyTaskEvent(new MediaDownloadEvent(10));
                    // Besides the mode 0 reset scheduled above, a mode 1 MediaFileResetTask with
                    // the same reason runs last on the main thread.
                    mediaFileChangeHandler.runOnMainThread(new MediaFileResetTask(mediaFileChangeHandler, "reconnect_stale_import_file_sync_false", 1));
                    return;
                }
                mediaFileDownloader.onReconnectValidated("download_activity_on_feature_false");
            }
        }
        // The second phase needs a non-null status, an active session and no conflict stop; in any
        // other case a pending fileSync retry is cancelled.
        if (runningStatus != null && mediaFileDownloader.hasActiveSession() && !mediaFileDownloader.isConflictStopActive()) {
            if (runningStatus.getFileSync()) {
                // fileSyncPending records that fileSync was seen true; only after that can a false
                // status schedule the grace check.
                mediaFileDownloader.fileSyncPending = true;
                mediaFileDownloader.cancelDeviceSyncRetry();
                return;
            }
            boolean r = BleSessionHolder.manager.isConnected();
            // With BLE down, a false fileSync schedules nothing and cancels any existing check.
            if (!r) {
                mediaFileDownloader.cancelDeviceSyncRetry();
                AppLog.logDebug("MediaFileDownloader", "event=file_sync_closed_ignored,reason=ble_disconnected,status=" + runningStatus + ",importActive=" + mediaFileDownloader.hasActiveSession() + ",downloading=" + mediaFileDownloader.isDownloading());
                return;
            }
            // The null check keeps at most one check queued; after the 3000 ms grace,
            // ReconnectTimeoutTask mode 1 calls
            // MediaDownloadSession.handleUnexpectedFileSyncClosed.
            if (mediaFileDownloader.fileSyncPending && mediaFileDownloader.deviceSyncRetryTask == null) {
                AppLog.logDebug("MediaFileDownloader", "event=file_sync_closed_check_scheduled,graceMs=3000");
                ReconnectTimeoutTask reconnectTimeoutTask = new ReconnectTimeoutTask(mediaFileDownloader, 1);
                mediaFileDownloader.deviceSyncRetryTask = reconnectTimeoutTask;
                mediaFileDownloader.mainHandler.postDelayed(reconnectTimeoutTask, 3000);
            }
        } else {
            mediaFileDownloader.cancelDeviceSyncRetry();
        }
    }

    @Override
    public final void onChanged(Object obj) {
        boolean z;
        switch (this.kind) {
            case 0:
                MediaDownloadSession mediaFileDownloader = this.downloader;
                StateEvent stateEvent = (StateEvent) obj;
                // Only FILE-type Wi-Fi events are handled, and only for an active session that
                // isSessionTracked reports as untracked; during a conflict stop they are only
                // logged.
                if (stateEvent.wifiType == SourceType.FILE && mediaFileDownloader.hasActiveSession() && !mediaFileDownloader.isSessionTracked(mediaFileDownloader.getActiveSessionId())) {
                    if (mediaFileDownloader.isConflictStopActive()) {
                        AppLog.logDebug("MediaFileDownloader", "event=wifi_state_ignored,reason=task_conflict_stopping,state=".concat(MiscHelpers.wifiStateName(stateEvent.state)));
                    } else {
                        int intValue = stateEvent.state;
                        AppLog.logDebug("MediaFileDownloader", "event=wifi_state,state=" + MiscHelpers.wifiStateName(intValue) + ",errorCode=" + stateEvent.extra);
                        // ActionKind.ordinalOf maps the raw state: 2 applies event 3, 3 handles a
                        // connection, 4 handles a failure, and any other value is ignored.
                        int em = ActionKind.ordinalOf(intValue);
                        if (em != 2) {
                            // command starts at 1 and is reused: in the failure branch it becomes
                            // 0 for a real failure, and in the connected branch it stays 1 when
                            // sessionState does not match the active session.
                            int command = 1;
                            if (em != 3) {
                                if (em == 4) {
                                    synchronized (mediaFileDownloader) {
                                        // A failure is ignored only when cancelRequested is set
                                        // and neither sessionActive nor downloading is;
                                        // cancelRequested is the flag the stale-import termination
                                        // in handleReconnectStatus sets. For example, true, false,
                                        // false leaves command at 1 and only logs, while any other
                                        // combination sets it to 0 and runs the failure path.
                                        if (!mediaFileDownloader.cancelRequested || mediaFileDownloader.sessionActive || mediaFileDownloader.downloading) {
                                            command = 0;
                                        }
                                    }
                                    if (command != 0) {
                                        StringBuilder builder = new StringBuilder("event=wifi_state_ignored,reason=stale_reconnect_import_terminated,state=")
                                                .append(MiscHelpers.wifiStateName(intValue)).append(",errorCode=");
                                        LogFormatter.appendAndLog("MediaFileDownloader", builder, stateEvent.extra);
                                    } else {
                                        long activeSessionId = mediaFileDownloader.getActiveSessionId();
                                        boolean z4 = mediaFileDownloader.isBackgroundSession(activeSessionId);
                                        mediaFileDownloader.cancelDeviceSyncRetry();
                                        mediaFileDownloader.cancelResultDeadline("wifi_connect_failed");
                                        // downloadRequest is taken and cleared before it runs, so
                                        // a later pass through here finds null unless a new
                                        // request was stored.
                                        BatchNormalizeLogTask batchNormalizeLogTask = mediaFileDownloader.downloadRequest;
                                        mediaFileDownloader.downloadRequest = null;
                                        if (batchNormalizeLogTask != null) {
                                            batchNormalizeLogTask.run();
                                        }
                                        mediaFileDownloader.finishSession("wifi_connect_failed");
                                        // Background sessions skip cleanupWifiConnectFailure; the
                                        // log records that the connection layer owns that cleanup.
                                        if (z4) {
                                            AppLog.logDebug("MediaFileDownloader", "event=wifi_connect_failed_cleanup_skipped,reason=bk_connection_layer_cleanup_owned,sessionId=" + activeSessionId);
                                        } else {
                                            mediaFileDownloader.cleanupWifiConnectFailure("wifi_connect_failed");
                                        }
                                        int i = stateEvent.extra;
                                        MediaDownloadEvent failedEvent = new MediaDownloadEvent(8);
                                        failedEvent.wifiEnableErrorCode = i;
                                        failedEvent.failureSource = 2;
                                        mediaFileDownloader.applyTaskEvent(failedEvent);
                                    }
                                }
                            } else {
                                // On connect, event 4 is applied first. Then, under sessionState's
                                // lock and only if it still matches the active session, started
                                // and fileSyncActive (the current BLE state) are set and advance()
                                // supplies the command.
                                mediaFileDownloader.applyTaskEvent(new MediaDownloadEvent(4));
                                long activeSessionId2 = mediaFileDownloader.getActiveSessionId();
                                ValidationState validationState = mediaFileDownloader.sessionState;
                                boolean r = BleSessionHolder.manager.isConnected();
                                synchronized (validationState) {
                                    if (validationState.matchesSession(activeSessionId2)) {
                                        validationState.started = true;
                                        validationState.fileSyncActive = r;
                                        command = validationState.advance();
                                    }
                                }
                                mediaFileDownloader.handleDownloadCommand(command, activeSessionId2, "wifi_connected");
                            }
                        } else {
                            mediaFileDownloader.applyTaskEvent(new MediaDownloadEvent(3));
                        }
                    }
                }
                return;
            case 1:
                handleReconnectStatus(obj);
                return;
            default:
                MediaDownloadSession mediaFileDownloader2 = this.downloader;
                Boolean bool = (Boolean) obj;
                // Boolean.TRUE.equals treats null like false, so only a true value takes the
                // reconnect path.
                if (Boolean.TRUE.equals(bool)) {
                    long activeSessionId3 = mediaFileDownloader2.getActiveSessionId();
                    // tryAdvance with true reports the reconnect to sessionState, and its result
                    // goes to handleDownloadCommand, just as on the Wi-Fi connected path.
                    mediaFileDownloader2.handleDownloadCommand(mediaFileDownloader2.sessionState.tryAdvance(activeSessionId3, true), activeSessionId3, "ble_reconnected");
                    boolean z5;
                    synchronized (mediaFileDownloader2) {
                        z5 = mediaFileDownloader2.resultDeadlineArmed;
                    }
                    if (z5) {
                        AppLog.logDebug("MediaFileDownloader", "event=reconnect_validation_wait_feature_state,timeoutMs=5000");
                        // At most one 5000 ms validation task is kept; ReconnectTimeoutTask mode 0
                        // clears restoreValidateTask when it runs, so a later reconnect can post
                        // another.
                        if (mediaFileDownloader2.isResultDeadlineArmed() && mediaFileDownloader2.restoreValidateTask == null) {
                            ReconnectTimeoutTask reconnectTimeoutTask = new ReconnectTimeoutTask(mediaFileDownloader2, 0);
                            mediaFileDownloader2.restoreValidateTask = reconnectTimeoutTask;
                            mediaFileDownloader2.mainHandler.postDelayed(reconnectTimeoutTask, 5000);
                        }
                    }
                    return;
                }
                long activeSessionId4 = mediaFileDownloader2.getActiveSessionId();
                mediaFileDownloader2.sessionState.tryAdvance(activeSessionId4, false);
                // z is true when a session is active and either downloading, or sessionState
                // matches this session and is completed; e.g. sessionActive true, downloading
                // false and completed false gives false, and nothing is armed.
                synchronized (mediaFileDownloader2) {
                    if (mediaFileDownloader2.sessionActive) {
                        if (!mediaFileDownloader2.downloading) {
                            ValidationState validationState2 = mediaFileDownloader2.sessionState;
                            boolean z2;
                            // The locks are taken here in the order session, then sessionState;
                            // taking them in the reverse order elsewhere could deadlock.
                            synchronized (validationState2) {
                                z2 = validationState2.matchesSession(activeSessionId4) && validationState2.completed;
                            }
                            z = z2;
                        } else {
                            z = true;
                        }
                    } else {
                        z = false;
                    }
                    // Arming resets expired to false and stamps the disconnect time, which
                    // handleReconnectStatus and ReconnectTimeoutTask pass to getStatusIfFresh.
                    if (z) {
                        mediaFileDownloader2.resultDeadlineArmed = true;
                        mediaFileDownloader2.resultDeadlineExpired = false;
                        mediaFileDownloader2.deadlineTimestamp = SystemClock.elapsedRealtime();
                    }
                }
                // Any validation timeout pending from an earlier reconnect is removed now that BLE
                // is down again.
                ReconnectTimeoutTask reconnectTimeoutTask2 = mediaFileDownloader2.restoreValidateTask;
                if (reconnectTimeoutTask2 != null) {
                    mediaFileDownloader2.mainHandler.removeCallbacks(reconnectTimeoutTask2);
                    mediaFileDownloader2.restoreValidateTask = null;
                }
                if (z) {
                    // A new DownloadStatus replaces the current task: sessionId, deviceAddress,
                    // total, downloaded and progress are copied, revision goes up by one (7
                    // becomes 8), the timestamp is now, and the other slots get 0 and 4.
                    DownloadStatus downloadStatus = mediaFileDownloader2.currentTask;
                    long v = SystemClock.elapsedRealtime();
                    long nextCounter = 1 + downloadStatus.revision;
                    String name = downloadStatus.deviceAddress;
                    int total = downloadStatus.total;
                    int downloaded = downloadStatus.downloaded;
                    long j = downloadStatus.sessionId;
                    int progress = downloadStatus.progress;
                    mediaFileDownloader2.setTask(new DownloadStatus(j, nextCounter, v, 0, name, 4, total, downloaded, progress, 0));
                    AppLog.logDebug("MediaFileDownloader", "event=reconnect_validation_required,reason=ble_disconnected");
                } else if (mediaFileDownloader2.isActiveSession(activeSessionId4)) {
                    AppLog.logDebug("MediaFileDownloader", "event=ble_disconnected_before_download_command,sessionId=" + activeSessionId4);
                }
                return;
        }
    }
}
