/*
 * Reacts to changes for the shared conflict manager: kind 0 receives the device running status and
 * any other kind the BLE connection state. For status it decides whether the device still runs a
 * conflicting task. Once it does not, the timeout is stopped, the observer is unregistered, any
 * import stop is committed, an idle file task is signalled and the resume task is posted a second
 * later. While the only task is a pending audio recording, it sends one audio-state query per
 * session. A disconnect ends the session and clears the presenter's task without reshowing the
 * dialog.
 */
package app.calronex;

import androidx.lifecycle.Observer;

import app.bluetooth.BtConnectionRegistry;

import com.dravelio.glasses.conn.protos.RunningStatus;

import media.download.DownloadHolder;
import media.download.MediaDownloadSession;

import app.calronex.PendingConflict;

import app.log.AppLog;

import app.recording.playback.AudioStateForwarder;


import app.status.StatusHolder;

import app.status.revalidate.ValidationJob;

public final class CalroNexObserver implements Observer {
    public final int kind; // 0: runningStatus, 1: ble connection
    public final CalroNexManager manager;

    public CalroNexObserver(CalroNexManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                CalroNexManager conflictManager = manager;
                RunningStatus status = (RunningStatus) obj;
                AppLog.logMessage("CalroNex event=status_changed," + conflictManager.describeSession() + ",status={" + CalroNexManager.describeStatus(status) + "}");
                // stays true while the device still reports a conflicting task (or no status is known)
                boolean busy = true;
                if (status != null) {
                    // Devices with scene status get a narrowed check: while a commit is awaited
                    // only the download session counts, a pending audio or video recording looks
                    // at that flag alone, and otherwise ten flags count, leaving out fileSync and
                    // slaveActive.
                    if (BtConnectionRegistry.manager.supportsSceneStatus()) {
                        boolean hasActiveSession;
                        if (conflictManager.awaitingCommit) {
                            MediaDownloadSession downloadSession = DownloadHolder.session;
                            hasActiveSession = downloadSession.hasActiveSession();
                        } else {
                            // For example, with audioRecordingPending set and a status where
                            // takePicture is true but audioRecording is false, the device is
                            // judged idle here.
                            hasActiveSession = conflictManager.audioRecordingPending ? status.getAudioRecording() : conflictManager.videoRecordingPending ? status.getVideoRecording() : status.getTakePicture() || status.getAudioRecording() || status.getVideoRecording() || status.getFileDelete() || status.getLivingMode() || status.getStaLive() || status.getSimuInterpretation() || status.getAiDialogue() || status.getAiTranslate() || status.getAiVisual();
                        }
                        if (!hasActiveSession) {
                            busy = false;
                        }
                    } else {
                        // Without scene status support, any of all twelve flags, file sync and
                        // slave activity included, keeps the device busy.
                        busy = status.getSlaveActive() || status.getTakePicture() || status.getAudioRecording() || status.getVideoRecording() || status.getFileSync() || status.getFileDelete() || status.getLivingMode() || status.getStaLive() || status.getSimuInterpretation() || status.getAiDialogue() || status.getAiTranslate() || status.getAiVisual();
                    }
                }
                // The timeout is cancelled and this observer removed before committing, so further
                // status updates do not repeat this path; the resume task then runs one second
                // later on the main thread.
                if (!busy) {
                    AppLog.logMessage("CalroNex event=status_closed," + conflictManager.describeSession());
                    conflictManager.handler.removeCallbacks(conflictManager.timeoutTask);
                    if (conflictManager.statusObserver != null) {
                        StatusHolder.instance.notifier.removeObserver(conflictManager.statusObserver);
                        conflictManager.statusObserver = null;
                    }
                    conflictManager.commitImportStop();
                    conflictManager.notifyFileTaskIdle();
                    conflictManager.handler.postDelayed(conflictManager.resumeTask, 1000L);
                    return;
                }
                long requestId;
                synchronized (conflictManager) {
                    // While busy, a query is sent only if the session is active, waiting on audio,
                    // not yet verifying, and audio recording is the one set flag of the twelve.
                    if (!conflictManager.active || !conflictManager.audioRecordingPending || conflictManager.audioVerifying || status == null || status.getSlaveActive() || !status.getAudioRecording()
                            || status.getTakePicture() || status.getVideoRecording() || status.getFileSync() || status.getFileDelete() || status.getLivingMode() || status.getStaLive() || status.getSimuInterpretation()
                            || status.getAiDialogue() || status.getAiTranslate() || status.getAiVisual()) {
                        return;
                    }
                    // audioVerifying is set under the lock before the query is sent, so concurrent
                    // updates send at most one; requestId is captured under the same lock and
                    // passed with it.
                    conflictManager.audioVerifying = true;
                    requestId = conflictManager.requestId;
                    AppLog.logMessage("CalroNex event=audio_state_verify_start," + conflictManager.describeSession());
                }
                BtConnectionRegistry.manager.queryAudioState(new AudioStateForwarder(conflictManager, requestId, 2));
                return;
            default:
                CalroNexManager sessionManager = manager;
                Boolean connected = (Boolean) obj;
                // A false or null value counts as a disconnect; true is ignored.
                if (!Boolean.TRUE.equals(connected)) {
                    PendingConflict pendingResult;
                    synchronized (sessionManager) {
                        if (!sessionManager.active) {
                            return;
                        }
                        pendingResult = sessionManager.pendingResult;
                        AppLog.logMessage("CalroNex event=ble_disconnected," + sessionManager.describeSession());
                    }
                    // Unlike fallback, no import-stop rollback is done and the conflict dialog is
                    // not shown again; the presenter only dismisses its progress dialog and clears
                    // the task.
                    sessionManager.reset();
                    if (pendingResult != null) {
                        app.session.CalroNexManager presenter = (app.session.CalroNexManager) pendingResult.presenter;
                        presenter.dismissProcessingDialog();
                        presenter.clearCurrentTask(((ValidationJob) pendingResult.task).owner);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
