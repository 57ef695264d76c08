/*
 * Runs one of three follow-ups on a worker service connection, chosen by mode. Mode 0 asks the
 * system why the worker process exited and treats the result as either a native crash or a plain
 * stop. After a crash, the source is marked as failed for good and a marked copy is published to
 * the gallery. After a plain stop, only a failure is recorded and the source is kept. Both paths
 * free the singleton StabilizeManager and start its next queued task; mode 1 fails the connection
 * on bind timeout, and any other mode reconnects.
 */
package media.stabilize.worker;

import app.db.ExitReason;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.system.OsConstants;
import android.text.TextUtils;

import io.reactivex.rxjava3.schedulers.Schedulers;

import com.dravelio.glasses.home.media.stabilize.StabilizeManager;
import com.dravelio.glasses.home.media.stabilize.StabilizeTask;
import com.dravelio.glasses.home.media.stabilize.GalleryRecoveryCallback;

import app.enhance.FileTask;

import app.rx.CallbackObserver;

import app.bridge.MultiTaskHandler;

import app.task2.DispatchTask;

import app.media3.MediaUtils;

import app.log.AppLog;

import io.reactivex.rxjava3.core.Completable;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dispatches on the mode fixed at construction, so one class serves the exit, timeout and
 * reconnect posts for the same owner.
 */
public final class WorkerExitRunnable implements Runnable {
    public final int mode;
    public final WorkerServiceConnection owner;

    public WorkerExitRunnable(WorkerServiceConnection owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0: {
                WorkerServiceConnection connection = this.owner;
                ExitReason exitReason;
                // Exit history needs API level 30 or later and a known worker pid; otherwise the
                // exit counts as not crashed, so the source is kept and only the stop is recorded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && connection.workerPid > 0) {
                    ActivityManager activityManager = (ActivityManager) connection.context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager == null) {
                        exitReason = new ExitReason(false, "activity_manager_unavailable", 4);
                    } else {
                        // Asks for at most one record for the worker's pid under this package, so
                        // only index 0 is read.
                        List<ApplicationExitInfo> exitInfos = activityManager.getHistoricalProcessExitReasons(connection.context.getPackageName(), connection.workerPid, 1);
                        if (exitInfos == null || exitInfos.isEmpty()) {
                            exitReason = new ExitReason(false, "exit_record_missing", 4);
                        } else {
                            ApplicationExitInfo applicationExitInfo = exitInfos.get(0);
                            // A native crash is counted when the reason code is 5, or 2 with
                            // status SIGSEGV; for example reason 2 with status 11 is a crash with
                            // detail "reason=2,status=11", while status 9 is not.
                            boolean nativeCrash = (applicationExitInfo.getReason() == 5 || (applicationExitInfo.getReason() == 2
                                    && applicationExitInfo.getStatus() == OsConstants.SIGSEGV));
                            exitReason = new ExitReason(nativeCrash, "reason=" + applicationExitInfo.getReason() + ",status=" + applicationExitInfo.getStatus(), 4);
                        }
                    }
                } else {
                    exitReason = new ExitReason(false, "exit_reason_unavailable", 4);
                }
                // Requires the callback's primary to be a StabilizeTask; any other type throws
                // ClassCastException here.
                String sourcePath = ((StabilizeTask) connection.callback.primary).sourcePath;
                if (exitReason.crashed) {
                    StabilizeManager manager = StabilizeManager.getInstance();
                    // The in-progress set is keyed by the normalized path, while the mapping store
                    // takes the raw path.
                    manager.stabilizingSources.remove(MediaUtils.normalizeMediaPath(sourcePath));
                    manager.mappingStore.markFailed(sourcePath, "native_worker_died");
                    File markedFile = StabilizeManager.markSourceNoAntiShake(sourcePath, "native_worker_died");
                    if (markedFile != null) {
                        String message = "permanent_stabilize_failure:native_worker_died, markedPath="
                                + markedFile.getAbsolutePath();
                        String absolutePath = markedFile.getAbsolutePath();
                        GalleryRecoveryCallback recoveryCallback = new GalleryRecoveryCallback(manager, sourcePath, message, 1);
                        // TextUtils.isEmpty is true for null as well as "", so a null source also
                        // takes the skip branch.
                        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(absolutePath)) {
                            // Publishes the marked file to the gallery on the IO scheduler
                            AtomicBoolean published = new AtomicBoolean(false);
                            // The same AtomicBoolean goes to the file task and to the state
                            // handler, so the handler can read what the action set once it ends.
                            FileTask fileTask = new FileTask(manager, absolutePath, sourcePath, published);
                            Completable completion = Completable.fromAction(fileTask).subscribeOn(Schedulers.io());
                            DispatchTask stateHandler = new DispatchTask(1, recoveryCallback, published);
                            MultiTaskHandler resultHandler = new MultiTaskHandler(sourcePath, absolutePath, recoveryCallback, 13);
                            // Subscribing starts the action on the IO scheduler; nothing runs
                            // before this call.
                            completion.subscribe(new CallbackObserver(resultHandler, stateHandler, 0));
                        } else {
                            AppLog.logInfoDefault("publishNoAntiShakeVideoToGalleryAsync skip, path is empty, reason = native_worker_died, source = "
                                    + sourcePath + ", target = " + absolutePath);
                            // The recovery callback is still finalized with false, so a skipped
                            // publish has the same end as a failed one.
                            recoveryCallback.onFinalized(false);
                        }
                    } else {
                        // Without a marked file, only the mapping's status records the permanent
                        // failure.
                        manager.mappingStore.markFailed(sourcePath, "permanent_stabilize_failure:native_worker_died, markSourceFailed=true");
                    }
                    AppLog.logInfoDefault("StabilizeVideo worker died, source = " + sourcePath + ", marked = "
                            + (markedFile == null ? "" : markedFile.getAbsolutePath()));
                    // Clears the current task and the busy flag before asking for the next task,
                    // so the manager can start queued work after the dead worker.
                    manager.currentTask = null;
                    manager.processing.set(false);
                    manager.processNextTask();
                } else {
                    StabilizeManager manager = StabilizeManager.getInstance();
                    manager.stabilizingSources.remove(MediaUtils.normalizeMediaPath(sourcePath));
                    // A stop that is not a native crash keeps the source file and records the exit
                    // detail, for example "worker_stopped:exit_record_missing".
                    manager.mappingStore.markFailed(sourcePath, "worker_stopped:" + exitReason.detail);
                    manager.mappingStore.markFailed(sourcePath, "worker_stopped:" + exitReason.detail);
                    AppLog.logWarnDefault("StabilizeVideo worker stopped without native crash, keep source, reason = " + exitReason.detail + ", source = " + sourcePath);
                    manager.currentTask = null;
                    manager.processing.set(false);
                    manager.processNextTask();
                }
                return;
            }
            case 1:
                // Ends the connection with a fixed reason when the worker does not bind in time.
                this.owner.failWithReason("allwinner_worker_bind_timeout");
                return;
            default:
                // Every mode other than 0 and 1 falls here, so an unexpected mode triggers a
                // reconnect rather than being ignored.
                this.owner.scheduleReconnect();
                return;
        }
    }
}
