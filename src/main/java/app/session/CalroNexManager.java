/*
 * Decides what happens when a device task is requested while the glasses may already be busy, and
 * also serves as the copy callback for a video stabilization job. The instance's role depends on
 * variant. In the task-conflict role, tryHandleLocalStatus or deferOnDeviceBusy lead into
 * handleStatus. handleStatus either defers the job until the screen is resumed, rejects it as busy
 * or a duplicate, cleans up a stale file sync, shows the confirm sheet, or shows the legacy
 * dialog. handleConflict claims the shared app.calronex.CalroNexManager.instance under its lock,
 * stops the device tasks and shows a progress sheet. It then either resumes after one second or
 * queries the device status and sets a ten-second timeout. Every decision is logged through
 * logDecision as a single key=value line.
 */
package app.session;







import app.task.AiSessionController;
import com.dravelio.glasses.R;
import app.task.AiRuntime;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.dravelio.glasses.home.media.stabilize.FfmpegStabilizeVideoTask;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;

import app.status.revalidate.DeferredRevalidateObserver;
import app.status.revalidate.ValidationJob;


import app.live.VersionedLiveData;

import app.bluetooth.AiModule;
import app.calronex.CalroNexObserver;
import app.calronex.PendingConflict;
import app.device.bk.CommandResultCallback;
import app.status.revalidate.RevalidateClickListener;
import app.bluetooth.BtConnectionRegistry;
import app.status.RunningStatusCache;
import app.status.StatusHolder;



import java.io.File;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;



import app.log.AppLog;

import app.keepalive.FileCopyCallback;
import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.MediaFileChangeDefaults;
import media.download.MediaDownloadSession;

import app.prefs2.PrefsHolder;


import text.StringUtils;

import enums.ActionKind;
import app.enhance.StateNames;
import app.enhance.GuardedRunnable;
import app.util.AppUtils;

import text.Strings;
import app.format.LogFormatter;

import app.device.ToastUtils;

import wifi.WifiConnectors;

import app.firmware.ota.OtaDialog;
import app.util3.AlertDialogBuilder;

/**
 * Multi-purpose holder: {@link #variant} selects the role an instance plays. The generic fields are
 * named after their use in the task-conflict role and carry other values in the other roles.
 */
public final class CalroNexManager implements FileCopyCallback {

    /**
     * Fixed at construction and never changed; the casts in the instance methods only work for the
     * variant that filled the generic fields with matching types.
     */
    public final int variant;
    /**
     * A main-thread Handler in variant 9, an AtomicBoolean in variant 5, and the cache path string
     * in variant 6.
     */
    public Object handler;
    /**
     * Maps owner to the LifecycleOwner of a deferred job in variant 9, is a HashMap in variant 5,
     * and holds the partial target File in variant 6.
     */
    public Object lifecycleOwners;
    /**
     * Maps owner to the deferred lifecycle observer in variant 9, is null in variant 5, and holds
     * the cache File in variant 6. Only variant 9 creates both owner maps that handleStatus and
     * removeLifecycleObserver cast to HashMap.
     */
    public Object observers;
    /**
     * The confirm bottom sheet in the conflict role, a HashMap in variant 5, and the extra path
     * deleted after a successful copy in variant 6.
     */
    public Object confirmDialog;
    /**
     * The non-cancelable progress sheet in the conflict role, a HashMap in variant 5, and the
     * StabilizeTask in variant 6.
     */
    public Object progressDialog;
    /**
     * The OtaDialog legacy alert in the conflict role, a HashMap in variant 5, and the output path
     * passed on copy failure in variant 6.
     */
    public Object legacyDialog;
    /**
     * The ValidationJob awaiting confirmation in the conflict role, or the
     * FfmpegStabilizeVideoTask in variant 6. It is null until handleStatus stores a job.
     */
    public Object pendingJob;

    /**
     * Sets up fields for the given variant. Variants 8 and 10 and unknown values leave every
     * generic field null, so those instances cannot use the conflict methods.
     */
    public CalroNexManager(int variant) {
        this.variant = variant;
        switch (variant) {
            case 5:
                this.handler = new AtomicBoolean();
                this.observers = null;
                // Capacity 16 with load factor 1.0 lets each map hold 16 entries before it first
                // resizes, instead of 12 with the default factor.
                this.lifecycleOwners = new HashMap(16, 1.0f);
                this.confirmDialog = new HashMap(16, 1.0f);
                this.progressDialog = new HashMap(16, 1.0f);
                this.legacyDialog = new HashMap(16, 1.0f);
                this.pendingJob = null;
                return;
            case 8:
                this.observers = null;
                this.handler = null;
                this.lifecycleOwners = null;
                this.confirmDialog = null;
                this.progressDialog = null;
                this.legacyDialog = null;
                return;
            case 9:
                // Bound to the main looper, so anything posted here runs on the UI thread.
                this.handler = new Handler(Looper.getMainLooper());
                this.observers = new HashMap();
                this.lifecycleOwners = new HashMap();
                return;
            case 10:
                return;
            default:
                return;
        }
    }

    /**
     * Builds the variant-6 copy callback, packing the stabilization inputs into the generic
     * fields. The onCopy methods read them back by the same mapping.
     */
    public CalroNexManager(FfmpegStabilizeVideoTask videoUtils, File cacheFile, String cachePath, String extraPath, StabilizeTask task, File targetFile, String outputPath) {
        this.variant = 6;
        this.pendingJob = videoUtils;
        this.observers = cacheFile;
        this.handler = cachePath;
        this.confirmDialog = extraPath;
        this.progressDialog = task;
        this.lifecycleOwners = targetFile;
        this.legacyDialog = outputPath;
    }

    /**
     * Runs the job's resume action directly without shutting anything down on the device. It does
     * nothing when the job has no resume action, and logs decision 0 ("none").
     */
    public static void resumeWithoutShutdown(ValidationJob job, String source) {
        Runnable runnable = job.resumeAction;
        if (runnable == null) {
            return;
        }
        logDecision(job, source, "resume_without_shutdown", currentRunningStatus(), 0);
        AppUtils.runWithFlagSet(runnable);
    }

    /**
     * Makes the sheet's window and container transparent with a 0.7 dim behind them. Callers
     * invoke it after show(); both lookups are null-checked, so a missing window or sheet view is
     * skipped.
     */
    public static void styleBottomSheet(BottomSheetDialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setDimAmount(0.7f);
        }
        View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            bottomSheet.setBackground(new ColorDrawable(Color.TRANSPARENT));
            bottomSheet.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully instead of
            // peeking.
            BottomSheetBehavior.from(bottomSheet).setState(3);
        }
    }

    /**
     * True only while the activity is alive and the owner is at least RESUMED; since RESUMED is
     * the highest lifecycle state, that means exactly resumed.
     */
    public static boolean isActiveLifecycle(FragmentActivity activity, LifecycleOwner owner) {
        return !activity.isFinishing() && !activity.isDestroyed() && owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
    }

    /**
     * Clears a file sync that the device still reports but the phone has stopped serving. It
     * returns true only when it performed the cleanup, which happens only for scene 5.
     */
    public static boolean handleStaleFileSync(FragmentActivity activity, ValidationJob job, RunningStatus status, String source) {
        boolean shouldCleanupFileSync;
        boolean isFileSyncScene = job.scene == 5;
        MediaDownloadSession downloader = null;
        if (isFileSyncScene) {
            downloader = DownloadHolder.session;
            MediaDownloadEvent event = (MediaDownloadEvent) downloader.eventChannel.getValue();
            // Local idle requires all three to be quiet: no download, no active session and no
            // Wi-Fi transfer.
            boolean localIdle = !downloader.isDownloading() && !downloader.hasActiveSession() && !WifiConnectors.connector.transferActive;
            // Event type 8 with failure source 2 is the combination this check treats as a failed
            // sync. A null event fails the check, so event is non-null in the log below.
            boolean lastFailureWasSync = event != null && event.type == 8 && event.failureSource == 2;
            boolean deviceFileSync = status != null && status.getFileSync();
            shouldCleanupFileSync = localIdle && lastFailureWasSync && deviceFileSync;
            if (shouldCleanupFileSync) {
                AppLog.logDebug("MediaFileDownloader", new StringBuilder("event=stale_file_sync_detected,localIdle=").append(localIdle).append(",lastFailureSource=")
                        .append(StateNames.getTransferName(event.failureSource)).append(",deviceFileSync=").append(deviceFileSync).toString());
            }
        } else {
            shouldCleanupFileSync = false;
        }
        // Scenes other than 5 leave downloader null, so this early return must come before the
        // cleanup calls.
        if (!isFileSyncScene || !shouldCleanupFileSync) {
            return false;
        }
        // Logged as decision 4 (SAME_TASK).
        logDecision(job, source, "stale_file_sync_cleanup", status, 4);
        // Cleans up the phone side first, then tells the glasses to stop file sync, then tells the
        // user.
        downloader.cleanupFileSyncSession();
        BtConnectionRegistry.module.stopFileSync();
        ToastUtils.show(activity, R.string.task_sync_cleared);
        return true;
    }

    /**
     * Latest cached device status; null when nothing has been received or after handleConflict
     * clears it.
     */
    public static RunningStatus currentRunningStatus() {
        return (RunningStatus) StatusHolder.instance.notifier.getValue();
    }

    /**
     * Maps a scene and device status to a decision code: 1 IDLE, 2 CONFLICT, 3 SYNCING or 4
     * SAME_TASK. It starts from 2, so "device_busy" with a null status yields CONFLICT.
     */
    public static int resolveDecision(int sceneMode, RunningStatus status, String source) {
        int decision = 2;
        boolean runningByBleTransport = BtConnectionRegistry.manager.isBkConnected();
        AiSessionController aiSession = AiRuntime.controller;
        int modeWithFlags = AppUtils.getModeWithFlags(sceneMode, status, runningByBleTransport, AiSessionController.isChatInProgress());
        // A CONFLICT result from the flag check (scene, status, BK link, AI chat) wins before the
        // source is considered.
        if (modeWithFlags == 2) {
            return 2;
        }
        if ("device_busy".equals(source)) {
            if (status != null) {
                // Scene 5 with file sync as the device's only running task counts as IDLE. The
                // requested sync can proceed over the stale one.
                if (sceneMode == 5 && status.getFileSync() && !status.getTakePicture() && !status.getAudioRecording() && !status.getVideoRecording() && !status.getFileDelete() && !status.getLivingMode() && !status.getStaLive() && !status.getSimuInterpretation() && !status.getAiDialogue() && !status.getAiTranslate() && !status.getAiVisual()) {
                    decision = 1;
                } else if (status.getTakePicture() || status.getAudioRecording() || status.getVideoRecording() || status.getFileSync() || status.getFileDelete() || status.getLivingMode() || status.getStaLive() || status.getSimuInterpretation() || status.getAiDialogue() || status.getAiTranslate() || status.getAiVisual()) {
                    int actionKind = ActionKind.ordinal(sceneMode);
                    if (actionKind == 0) {
                        decision = status.getAudioRecording() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    } else if (actionKind == 1) {
                        decision = status.getVideoRecording() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    } else if (actionKind == 3) {
                        decision = status.getTakePicture() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    } else if (actionKind == 5) {
                        decision = status.getSimuInterpretation() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    } else if (actionKind == 7) {
                        decision = status.getLivingMode() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    } else if (actionKind == 8) {
                        decision = status.getStaLive() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    } else if (actionKind != 9) {
                        decision = 2;
                    } else {
                        decision = status.getAiTranslate() && AppUtils.hasExactlyOneFlag(status) ? 4 : 2;
                    }
                } else if (status.getSlaveActive()) {
                    // No task flag is set, but the slave side is active, so the result is SYNCING.
                    decision = 3;
                } else {
                    decision = 1;
                }
            }
        } else {
            // Sources other than "device_busy" take the decision straight from the running-mode
            // helper.
            decision = AppUtils.getRunningMode(status, sceneMode);
        }
        return decision;
    }

    /**
     * Null-tolerant check, so callers can pass a field that has not been set yet.
     */
    public static boolean isDialogShowing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The scene a job was started from (ValidationJob.scene, as its callers pass it: the device
     * task its RunningStatus flag names), for the log.
     */
    public static String sceneName(int scene) {
        // Scenes not listed, such as 3 or 12, are logged as their number, so sceneName(3) gives
        // "3".
        switch (scene) {
            case 1: return "AUDIO_RECORDING";
            case 2: return "VIDEO_RECORDING";
            case 4: return "TAKE_PICTURE";
            case 5: return "FILE_SYNC";
            case 6: return "SIMU_INTERPRETATION";
            case 7: return "AI_DIALOGUE";
            case 8: return "LIVING_MODE";
            case 9: return "STA_LIVE";
            case 10: return "AI_TRANSLATE";
            default: return String.valueOf(scene);
        }
    }

    /**
     * The task name the conflict sheets show for a scene; 0 for a scene without one.
     */
    public static int sceneTitleRes(int scene) {
        switch (scene) {
            case 1: return R.string.task_scene_audio_recording;
            case 2: return R.string.task_scene_video_recording;
            case 4: return R.string.task_scene_take_picture;
            case 5: return R.string.task_scene_file_sync;
            case 6: return R.string.task_scene_simu_interpretation;
            case 7: return R.string.task_scene_ai_dialogue;
            case 8: return R.string.task_scene_living_mode;
            case 9: return R.string.task_scene_sta_live;
            case 10: return R.string.task_scene_ai_translate;
            default: return 0;
        }
    }

    /**
     * Writes one debug line with the request, source, owner, scene name, decision name, BK link
     * state, AI chat state and every status flag. Decision 0 prints "none", 1 "IDLE", 2
     * "CONFLICT", 3 "SYNCING" and 4 "SAME_TASK".
     */
    public static void logDecision(ValidationJob job, String source, String event, RunningStatus status, int decision) {
        String decisionName;
        StringBuilder sb = new StringBuilder("requestId=");
        sb.append(job.requestId);
        sb.append(",event=");
        sb.append(event);
        StringUtils.appendAll(sb, ",source=", source, ",owner=");
        sb.append(job.owner);
        sb.append(",scene=");
        sb.append(sceneName(job.scene));
        sb.append(",decision=");
        if (decision == 0) {
            decisionName = "none";
        } else if (decision != 1) {
            if (decision != 2) {
                if (decision != 3) {
                    if (decision == 4) {
                        decisionName = "SAME_TASK";
                    } else {
                        throw null;
                    }
                } else {
                    decisionName = "SYNCING";
                }
            } else {
                decisionName = "CONFLICT";
            }
        } else {
            decisionName = "IDLE";
        }
        sb.append(decisionName);
        sb.append(",bk=");
        sb.append(BtConnectionRegistry.manager.isBkConnected());
        sb.append(",aiSession=");
        AiSessionController aiSession = AiRuntime.controller;
        sb.append(AiSessionController.isChatInProgress());
        sb.append(",status={");
        // A null status is printed as "null" instead of the flag list, so the braces read
        // "status={null}".
        sb.append(status == null ? "null" : "takePicture=" + status.getTakePicture() + ",audioRecording=" + status.getAudioRecording() + ",videoRecording=" + status.getVideoRecording() + ",fileSync=" + status.getFileSync() + ",fileDelete=" + status.getFileDelete() + ",livingMode=" + status.getLivingMode() + ",staLive=" + status.getStaLive() + ",simuInterpretation=" + status.getSimuInterpretation() + ",aiDialogue=" + status.getAiDialogue() + ",aiTranslate=" + status.getAiTranslate() + ",aiVisual=" + status.getAiVisual() + ",slaveActive=" + status.getSlaveActive());
        sb.append("}");
        AppLog.logDebug("CalroNex", sb.toString());
    }

    /**
     * Shows the simple OK alert used when the task cannot be shut down from here. Any earlier
     * legacy alert is dismissed first, so only one is ever on screen.
     */
    public void showConflictDialog(FragmentActivity activity, ValidationJob job) {
        logDecision(job, "ui", "legacy_dialog", currentRunningStatus(), 0);
        if (isDialogShowing((OtaDialog) this.legacyDialog)) {
            ((OtaDialog) this.legacyDialog).dismiss();
        }
        this.legacyDialog = null;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.title = activity.getString(R.string.task_legacy_title);
        builder.showTitle = true;
        builder.message = activity.getString(R.string.task_legacy_message);
        builder.showMessage = true;
        // The OK button hands this manager and the job to MediaActionHandler variant 17.
        builder.setPositiveButton(R.string.action_ok, new MediaActionHandler(17, this, job));
        Dialog alertDialog = new OtaDialog(builder);
        this.legacyDialog = alertDialog;
        // With a pending callback, the alert cannot be dismissed by back press or outside touch,
        // so the OK handler is the only way out.
        if (job.pendingCallback != null) {
            alertDialog.setCancelable(false);
        }
        ((OtaDialog) this.legacyDialog).show();
    }

    /**
     * Shows the non-cancelable "processing" sheet for the job's scene. It returns at once when one
     * is already showing, so repeated calls do not stack sheets.
     */
    public void showProgressDialog(FragmentActivity activity, ValidationJob job) {
        if (isDialogShowing((BottomSheetDialog) this.progressDialog)) {
            return;
        }
        // Clears a leftover sheet that exists but is not showing before replacing the field.
        dismissProcessingDialog();
        this.progressDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_calro_nex_manager_2, null, false);
        TextView title = (TextView) view.findViewById(R.id.calro_nex_manager_title2);
        TextView message = (TextView) view.findViewById(R.id.message);
        title.setText(R.string.task_processing_title);
        int reason = sceneTitleRes(job.scene);
        // A scene without a title resource (sceneTitleRes returns 0) gets an empty task name
        // rather than a failed lookup.
        String taskName = reason == 0 ? "" : activity.getString(reason);
        message.setText(activity.getString(R.string.task_processing_message, activity.getString(R.string.task_name_plain, taskName)));
        ((BottomSheetDialog) this.progressDialog).setContentView(view);
        ((BottomSheetDialog) this.progressDialog).setCancelable(false);
        ((BottomSheetDialog) this.progressDialog).setCanceledOnTouchOutside(false);
        ((BottomSheetDialog) this.progressDialog).show();
        // Styled after show(), like the confirm sheet.
        styleBottomSheet((BottomSheetDialog) this.progressDialog);
    }

    /**
     * Stops whatever device task blocks the job and then resumes it. Only one conflict can be in
     * progress app-wide, guarded by the shared resolver's monitor.
     */
    public void handleConflict(FragmentActivity activity, ValidationJob job) {
        boolean importClosedOnBk = true;
        Runnable resumeAction = job.resumeAction;
        // Without a resume action there is nothing to continue. The progress sheet goes, the
        // owner's pending job is cleared, and the user sees the legacy alert.
        if (resumeAction == null) {
            dismissProcessingDialog();
            clearCurrentTask(job.owner);
            showConflictDialog(activity, job);
            return;
        }
        // The resume action is wrapped before being handed to the resolver as its pending action.
        GuardedRunnable guardedRunnable = new GuardedRunnable(3, resumeAction);
        app.calronex.CalroNexManager manager = app.calronex.CalroNexManager.instance;
        long requestId = job.requestId;
        String scene = sceneName(job.scene);
        String owner = job.owner;
        PendingConflict callback = new PendingConflict(this, activity, job);
        RunningStatusCache statusCache;
        MediaDownloadSession downloader;
        boolean stopFileSync;
        synchronized (manager) {
            // A second conflict while one is active is rejected with a busy toast. The resolver's
            // state is left untouched so the first request keeps running.
            if (manager.active) {
                AppLog.logMessage("CalroNex event=processing_conflict,requestId=" + requestId + ",scene=" + scene + ",owner=" + owner + ",pending={" + manager.describeSession() + "}");
                ToastUtils.show(activity, R.string.task_busy);
                return;
            }
            manager.active = true;
            manager.requestId = requestId;
            manager.scene = scene;
            manager.owner = owner;
            manager.pendingAction = guardedRunnable;
            manager.pendingResult = callback;
            statusCache = StatusHolder.instance;
            RunningStatus deviceStatus = (RunningStatus) statusCache.notifier.getValue();
            // Snapshots which device tasks must be stopped from the cached status; a null status
            // means none of them.
            manager.awaitingCommit = deviceStatus != null && deviceStatus.getFileSync();
            manager.audioRecordingPending = deviceStatus != null && deviceStatus.getAudioRecording();
            manager.videoRecordingPending = deviceStatus != null && deviceStatus.getVideoRecording();
            manager.audioVerifying = false;
            downloader = DownloadHolder.session;
            // The local import stop is started while still holding the lock. A running import on
            // the phone also forces a file-sync stop.
            boolean localImportActivity = manager.importStopping = downloader.beginCalroNexStop();
            stopFileSync = manager.awaitingCommit || localImportActivity;
            manager.awaitingCommit = stopFileSync;
            manager.importStopCommitted = false;
            AppLog.logMessage("CalroNex event=resolve_start," + manager.describeSession() + ",status={" + app.calronex.CalroNexManager.describeStatus(deviceStatus) + "},localImportStop=" + manager.importStopping);
        }
        if (stopFileSync) {
            MediaFileChangeDefaults.DEFAULT_LISTENER.getClass();
        }
        showProgressDialog(activity, job);
        // The BLE connection-state observer is registered only once per resolver and reused by
        // later conflicts.
        if (manager.bleObserver == null) {
            CalroNexObserver observer = manager.bleObserver = new CalroNexObserver(manager, 1);
            BleSessionHolder.instance.connectionState.observeForever(observer);
        }
        CommandResultCallback shutdownCallback = new CommandResultCallback(manager, 8);
        AiModule connection = BtConnectionRegistry.manager;
        boolean queued;
        // Without the BK link, one shutdown command is queued with a callback. With BK connected,
        // each pending task is stopped directly and the import stop is committed immediately.
        if (!connection.isBkConnected()) {
            queued = connection.enqueueCommand("forceTaskShutdown", new Class[]{CRPCommandCallback.class}, shutdownCallback);
        } else {
            if (manager.audioRecordingPending) {
                connection.stopAudio();
            }
            if (manager.videoRecordingPending) {
                connection.stopVideo();
            }
            if (manager.awaitingCommit) {
                connection.stopFileSync();
                manager.commitImportStop();
            }
            queued = true;
        }
        // A failed enqueue goes to the resolver's fallback with code -1, and no status query or
        // timeout is set up.
        if (!queued) {
            manager.fallback(-1, "force_task_shutdown_enqueue_failure");
            return;
        }
        synchronized (manager) {
            // The import counts as closed over BK only if this conflict is still active, BK is
            // still connected, the import stop was started and committed, and nothing is
            // downloading. It is re-checked under the lock because callbacks may have changed the
            // state meanwhile.
            if (!manager.active || !connection.isBkConnected() || !manager.importStopping || !manager.importStopCommitted || downloader.isDownloading()) {
                importClosedOnBk = false;
            }
        }
        if (importClosedOnBk) {
            AppLog.logMessage("CalroNex event=bk_import_closed," + manager.describeSession());
            manager.notifyFileTaskIdle();
            // Closed at once, so the resume is scheduled 1000 ms later and the status wait is
            // skipped.
            manager.handler.postDelayed(manager.resumeTask, 1000L);
            return;
        }
        // Clears the cached status before querying, so the cache holds no pre-shutdown snapshot
        // while the reply is awaited.
        statusCache.notifier.setValue(null);
        connection.queryRunningStatus();
        if (manager.statusObserver == null) {
            CalroNexObserver observer = manager.statusObserver = new CalroNexObserver(manager, 0);
            statusCache.notifier.observeForever(observer);
        }
        // Gives the device 10000 ms to report through the status observer before the resolver's
        // timeout task runs.
        manager.handler.postDelayed(manager.timeoutTask, 10000L);
    }

    @Override
    public void onCopySuccess(String targetPath) {
        LogFormatter.log("copyTargetPath === ", targetPath);
        File cacheFile = (File) this.observers;
        if (cacheFile.exists()) {
            AppLog.logInfoDefault(new StringBuilder("copySuccess, delete cacheVideoFile success ? ").append(cacheFile.delete()).append(" , cachePath = ")
                    .append((String) this.handler).toString());
        }
        FfmpegStabilizeVideoTask videoUtils = (FfmpegStabilizeVideoTask) this.pendingJob;
        String extraPath = (String) this.confirmDialog;
        // The extra path is optional and deleted only when one was given.
        if (extraPath != null) {
            videoUtils.getClass();
            FfmpegStabilizeVideoTask.deleteQuietly(extraPath);
        }
        StabilizeTask stabilizeTask = (StabilizeTask) this.progressDialog;
        String sourcePath = stabilizeTask.sourcePath;
        videoUtils.getClass();
        long durationMs = FfmpegStabilizeVideoTask.durationMs(sourcePath);
        long durationMs2 = FfmpegStabilizeVideoTask.durationMs(targetPath);
        StringBuilder sb = new StringBuilder("FfmpegStabilizeVideoTask, final duration, taskId=");
        sb.append(stabilizeTask.taskId);
        sb.append(", sourceMs=");
        sb.append(durationMs);
        sb.append(", targetMs=");
        sb.append(durationMs2);
        sb.append(", diffMs=");
        // Target minus source, so a 10000 ms source and a 9960 ms result log diffMs=-40.
        sb.append(durationMs2 - durationMs);
        sb.append(", source=");
        sb.append(sourcePath);
        sb.append(", target=");
        sb.append(targetPath);
        AppLog.logInfoDefault(sb.toString());
        StabilizeManager.getInstance().onTaskSuccess(stabilizeTask, targetPath);
        AppLog.logMessage("FfmpegStabilizeVideoTask, ==========完成一次防抖视频更新==========");
    }

    @Override
    public void onCopyFailure(String message) {
        File targetFile = (File) this.lifecycleOwners;
        if (targetFile.exists()) {
            AppLog.logTrace(new StringBuilder("copyFailed, delete partial target file success ? ").append(targetFile.delete()).append(" , targetPath = ")
                    .append(targetFile.getAbsolutePath()).toString());
        }
        StabilizeManager stabilizeManager = StabilizeManager.getInstance();
        String errMsg = Strings.concat("ffmpeg-kit failure, targetVideoPath copyFailed !!! error message = ", message);
        stabilizeManager.onTaskFailure((StabilizeTask) this.progressDialog, (String) this.legacyDialog, errMsg);
    }

    /**
     * Drops the pending job only when it belongs to this owner, so a job from another owner that
     * replaced it is kept.
     */
    public void clearCurrentTask(String owner) {
        ValidationJob job = (ValidationJob) this.pendingJob;
        if (job != null && job.owner.equals(owner)) {
            MediaFileChangeDefaults.DEFAULT_LISTENER.getClass();
            this.pendingJob = null;
        }
    }

    /**
     * Forgets the deferred observer for an owner. The lifecycle is only unregistered when both map
     * entries existed; both entries are removed from the maps in every case.
     */
    public void removeLifecycleObserver(String owner) {
        LifecycleEventObserver observer = (LifecycleEventObserver) ((HashMap) this.observers).remove(owner);
        LifecycleOwner lifecycleOwner = (LifecycleOwner) ((HashMap) this.lifecycleOwners).remove(owner);
        if (observer != null && lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(observer);
        }
    }

    /**
     * Dismisses the confirm sheet if it is visible and always clears the field, so isDialogShowing
     * then reports false.
     */
    public void dismissConfirmDialog() {
        if (isDialogShowing((BottomSheetDialog) this.confirmDialog)) {
            ((BottomSheetDialog) this.confirmDialog).dismiss();
        }
        this.confirmDialog = null;
    }

    /**
     * Same pattern for the progress sheet; showProgressDialog relies on it to discard a hidden
     * leftover.
     */
    public void dismissProcessingDialog() {
        if (isDialogShowing((BottomSheetDialog) this.progressDialog)) {
            ((BottomSheetDialog) this.progressDialog).dismiss();
        }
        this.progressDialog = null;
    }

    public void deferOnDeviceBusy(FragmentActivity activity, LifecycleOwner lifecycleOwner, ValidationJob job) {
        handleStatus(activity, lifecycleOwner, job, "device_busy");
    }

    /**
     * Main entry for a job that may clash with a device task. It logs receipt, then checks in
     * order: lifecycle, conflict already in progress, same background task, and confirmable job.
     * Each check can end the call.
     */
    public void handleStatus(FragmentActivity activity, LifecycleOwner lifecycleOwner, ValidationJob job, String source) {
        boolean processing;
        RunningStatus status = currentRunningStatus();
        int jobScene = job.scene;
        AiModule connection = BtConnectionRegistry.manager;
        boolean runningByBleTransport = connection.isBkConnected();
        AiSessionController aiSession = AiRuntime.controller;
        int modeWithFlags = AppUtils.getModeWithFlags(jobScene, status, runningByBleTransport, AiSessionController.isChatInProgress());
        logDecision(job, source, "received", status, modeWithFlags);
        // A screen that is only paused is waited for. A finishing or destroyed one drops the job.
        if (!isActiveLifecycle(activity, lifecycleOwner)) {
            if (activity.isFinishing() || activity.isDestroyed() || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                logDecision(job, source, "ignored_lifecycle", currentRunningStatus(), 0);
                return;
            }
            // Any earlier deferral for this owner is removed first, so each owner has at most one
            // deferred observer.
            removeLifecycleObserver(job.owner);
            // One-element holder, filled only after the observer exists because the constructor
            // receives it first.
            LifecycleEventObserver[] weakObserverRef = new LifecycleEventObserver[1];
            DeferredRevalidateObserver observer = new DeferredRevalidateObserver(this, job, source, weakObserverRef, activity, lifecycleOwner);
            weakObserverRef[0] = observer;
            HashMap observerMap = (HashMap) this.observers;
            String owner = job.owner;
            observerMap.put(owner, observer);
            ((HashMap) this.lifecycleOwners).put(owner, lifecycleOwner);
            lifecycleOwner.getLifecycle().addObserver(observer);
            logDecision(job, source, "deferred_lifecycle", currentRunningStatus(), 0);
            return;
        }
        app.calronex.CalroNexManager resolver = app.calronex.CalroNexManager.instance;
        synchronized (resolver) {
            processing = resolver.active;
        }
        // A running conflict or a visible confirm sheet blocks new requests.
        boolean pendingConflict = processing || isDialogShowing((BottomSheetDialog) this.confirmDialog);
        if (pendingConflict) {
            ValidationJob pendingJobDuplicate = (ValidationJob) this.pendingJob;
            // The same owner asking again for the same scene is logged and ignored without a
            // toast; anything else shows the busy toast.
            if (pendingJobDuplicate != null && pendingJobDuplicate.owner.equals(job.owner) && ((ValidationJob) this.pendingJob).scene == job.scene) {
                logDecision(job, source, "ignored_duplicate", status, modeWithFlags);
                return;
            }
            logDecision(job, source, "ignored_processing", currentRunningStatus(), 0);
            ToastUtils.show(activity, R.string.task_busy);
            return;
        }
        // The device already runs this very task (SAME_TASK). It is left alone unless the
        // file-sync stale check cleans it up.
        if ("device_busy".equals(source) && modeWithFlags == 4) {
            if (handleStaleFileSync(activity, job, status, source)) {
                return;
            }
            logDecision(job, source, "ignored_same_background_task", status, modeWithFlags);
            return;
        }
        // Scene 12 and jobs without a resume action never get the confirm sheet and fall through
        // to the legacy alert.
        boolean needsConfirmation = job.scene != 12 && job.resumeAction != null;
        if (needsConfirmation) {
            VersionedLiveData devicePrefs = DeviceCache.deviceLock;
            boolean isForceShutdown = PrefsHolder.prefs.preferences.getBoolean("device_enable_force_task_shutdown", false);
            // Without the force-shutdown preference (default false) the device can only be shut
            // down over BK, so the legacy alert is shown instead.
            if (!isForceShutdown && !connection.isBkConnected()) {
                showConflictDialog(activity, job);
                return;
            }
            // Stored before the sheet is built so a repeat request during confirmation is
            // recognised as a duplicate.
            this.pendingJob = job;
            RunningStatus deviceStatus = currentRunningStatus();
            if (deviceStatus == null || !deviceStatus.getFileSync()) {
                if (DownloadHolder.session.isDownloading()) {
                    MediaFileChangeDefaults.DEFAULT_LISTENER.getClass();
                }
            } else {
                MediaFileChangeDefaults.DEFAULT_LISTENER.getClass();
            }
            String owner = job.owner;
            // Registers a ConfirmSheetObserver for this owner on the screen's lifecycle.
            lifecycleOwner.getLifecycle().addObserver(new ConfirmSheetObserver(this, owner));
            // Any previous sheet is dismissed before the field is replaced.
            dismissConfirmDialog();
            this.confirmDialog = new BottomSheetDialog(activity, R.style.BottomSheetDialogStyle);
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_calro_nex_manager, null, false);
            TextView title = (TextView) view.findViewById(R.id.calro_nex_manager_title);
            TextView confirmBtn = (TextView) view.findViewById(R.id.confirmBtn);
            TextView cancelBtn = (TextView) view.findViewById(R.id.cancelBtn);
            int scene = job.scene;
            int stringRes = sceneTitleRes(scene);
            String taskName = stringRes == 0 ? "" : activity.getString(stringRes);
            title.setText(activity.getString(R.string.task_running_title, activity.getString(R.string.task_name_quoted, taskName)));
            int stringRes2 = sceneTitleRes(scene);
            String cancelTaskName = stringRes2 == 0 ? "" : activity.getString(stringRes2);
            cancelBtn.setText(activity.getString(R.string.task_cancel, activity.getString(R.string.task_name_quoted, cancelTaskName)));
            // Confirm hands the job to ClickHandler variant 18. Cancel goes to
            // RevalidateClickListener with the original source and screen.
            confirmBtn.setOnClickListener(new app.aihistory.ClickHandler(18, this, job));
            cancelBtn.setOnClickListener(new RevalidateClickListener(this, activity, lifecycleOwner, job, source));
            ((BottomSheetDialog) this.confirmDialog).setContentView(view);
            ((BottomSheetDialog) this.confirmDialog).setCancelable(false);
            ((BottomSheetDialog) this.confirmDialog).setCanceledOnTouchOutside(false);
            ((BottomSheetDialog) this.confirmDialog).show();
            styleBottomSheet((BottomSheetDialog) this.confirmDialog);
            logDecision(job, source, "confirm_shown", currentRunningStatus(), 0);
            return;
        }
        showConflictDialog(activity, job);
    }

    /**
     * Evaluates the job against the cached status before any device round-trip. It returns false
     * only when the mapped decision has ordinal 0 and nothing was done.
     */
    public boolean tryHandleLocalStatus(FragmentActivity activity, LifecycleOwner lifecycleOwner, ValidationJob job) {
        RunningStatus status = currentRunningStatus();
        int decision = 1;
        int scene;
        // While AppUtils.runningTask is set, or for scene 12, the flag check is skipped and the
        // decision stays 1.
        if (!AppUtils.runningTask && (scene = job.scene) != 12) {
            RunningStatus deviceStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
            boolean runningByBleTransport = BtConnectionRegistry.manager.isBkConnected();
            AiSessionController aiSession = AiRuntime.controller;
            decision = AppUtils.getModeWithFlags(scene, deviceStatus, runningByBleTransport, AiSessionController.isChatInProgress());
        }
        logDecision(job, "local_status", "evaluated", status, decision);
        // The decision is mapped through ActionKind.ordinal: 2 shows the sync-cleared toast, 3
        // tries the stale file-sync cleanup, and any other nonzero value goes through
        // handleStatus.
        int actionKind = ActionKind.ordinal(decision);
        if (actionKind != 0) {
            if (actionKind != 2) {
                if (actionKind != 3) {
                    handleStatus(activity, lifecycleOwner, job, "local_status");
                } else {
                    handleStaleFileSync(activity, job, status, "local_status");
                }
            } else {
                ToastUtils.show(activity, R.string.task_sync_cleared);
            }
            return true;
        }
        return false;
    }

}
