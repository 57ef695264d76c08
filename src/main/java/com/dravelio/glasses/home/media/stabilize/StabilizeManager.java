/*
 * Runs video post-processing jobs (gyro or image stabilization, resolution interpolation and AVI
 * enhancement) one at a time from a FIFO queue and publishes their results to the system gallery.
 * Each source is tracked by its normalized path in concurrent sets: activeSources while queued or
 * running, stabilizingSources for the progress indicator, publishingSources while output goes to
 * the gallery, and replacingKeys for gallery replacements in flight. addTask enqueues and calls
 * processNextTask, which claims the single slot through the processing flag, sets currentTask and
 * dispatches the job on the io scheduler. The completion handlers clear currentTask, reset
 * processing and call processNextTask again, so the queue only advances through them. Outcomes are
 * mirrored in StabilizeGalleryMappingStore, and codec-resource failures are counted per source in
 * codecRetryStates to throttle re-enqueueing.
 */
package com.dravelio.glasses.home.media.stabilize;

import io.reactivex.rxjava3.core.Scheduler;

import android.net.Uri;
import android.text.TextUtils;

import com.dravelio.base.utils.FileMover;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.base.utils.MediaGalleryPublisher;
import com.dravelio.base.utils.PublishResult;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.media.MediaTaskCallback;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;

import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.bridge.MultiTaskHandler;
import app.firmware.ota.ImageFileChecker;
import app.home.MediaOperations;
import app.log.AppLog;
import app.media.tasks.SessionTask;
import app.media3.MediaUtils;
import app.model2.NamedFlag;
import app.util3.AppUtils;
import app.util4.ImageBackupUtils;
import io.reactivex.rxjava3.core.Completable;
import auth.AuthResultCallback;
import avi.normalize.MediaIndexer;
import callbacks.DispatchCallback;
import app.enhance.DispatchTask;
import org.greenrobot.eventbus.EventBus;
import json.JsonUtils;
import app.format.LogFormatter;
import lut.SyncLogTask;
import app.bridge2.VideoNormalizer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import text.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StabilizeManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    public static volatile StabilizeManager INSTANCE;
    /**
     * Set by processNextTask and cleared by every completion handler; addTaskForFile and addTask
     * compare against it so the running source is not queued a second time.
     */
    public StabilizeTask currentTask;
    /**
     * Pending tasks in FIFO order; duplicate detection in addTask depends on StabilizeTask.equals.
     */
    public final ConcurrentLinkedQueue<StabilizeTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment a task is polled until a completion handler resets it; compareAndSet in
     * processNextTask lets only one caller dispatch at a time.
     */
    public final AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * Listeners keyed by page id, so each page holds at most one; addTask refuses non-BK tasks
     * while this map is empty.
     */
    public final ConcurrentHashMap<String, MediaOperations> stabilizeListeners = new ConcurrentHashMap<>();
    /**
     * Normalized source paths that are queued or running; together with publishingSources this is
     * what isInProgress checks.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> activeSources = ConcurrentHashMap.newKeySet();
    /**
     * Subset of queued sources that should show the stabilizing indicator, read by
     * isStabilizingPending.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> stabilizingSources = ConcurrentHashMap.newKeySet();
    /**
     * Sources whose output is being published; handleEnhancedGalleryMapping treats a successful
     * add as its claim to publish.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> publishingSources = ConcurrentHashMap.newKeySet();
    /**
     * Keys of the form "source->target" for gallery replacements in flight; a failed add means
     * that replacement is already running.
     */
    public final ConcurrentHashMap.KeySetView<String, Boolean> replacingKeys = ConcurrentHashMap.newKeySet();
    /**
     * Held in addTask around the duplicate check and the enqueue so two concurrent callers cannot
     * both pass the check for one source.
     */
    public final Object interpolationLock = new Object();
    /**
     * Bound to the application context, so the publisher does not hold on to any activity.
     */
    public final MediaGalleryPublisher galleryPublisher = new MediaGalleryPublisher(ImageBackupUtils.appContext.getApplicationContext());
    public final StabilizeGalleryMappingStore mappingStore = StabilizeGalleryMappingStore.getInstance();
    /**
     * True while a pending-mapping recovery round is scheduled or running; only
     * drainPendingCleanup sets it back to false, and only when no paths remain.
     */
    public final AtomicBoolean cleanupScheduled = new AtomicBoolean(false);
    /**
     * Guards pendingCleanupPaths and every read or write of cleanupScheduled that depends on it,
     * so adding paths and deciding to schedule are one step.
     */
    public final Object pendingLock = new Object();
    /**
     * Insertion-ordered and free of duplicates, so a path queued twice is recovered once, in
     * first-seen order.
     */
    public final LinkedHashSet<String> pendingCleanupPaths = new LinkedHashSet<>();
    // 自动编解码重试账本：
    // - 防止设备侧 codec 资源不足时无限入队。
    // - 某链路失败达到上限后，当前 APP 运行期内不再自动入队。
    // - ledger 绑定处理模式，模式变化后丢弃旧账本，重新开放自动补偿。
    public final ConcurrentHashMap<String, FileStamp> codecRetryStates = new ConcurrentHashMap<>();

    /**
     * Lazy singleton; the second null check inside the class lock keeps two threads from each
     * creating an instance.
     */
    public static StabilizeManager getInstance() {
        if (INSTANCE == null) {
            synchronized (StabilizeManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new StabilizeManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Puts outputPath at sourcePath and returns true only if the output finally sits there. A
     * missing or empty output is refused; a missing source means a plain move. Otherwise the
     * source is moved to a backup, the output moved in, and the backup deleted, or moved back when
     * the second move fails. An empty tag gives no backup file and so returns false without
     * touching anything.
     */
    public static boolean replaceWithInterpolatedFile(String sourcePath, String outputPath, String tag) {
        File sourceFile = new File(sourcePath);
        File outputFile = new File(outputPath);
        if (!outputFile.isFile() || outputFile.length() <= 0) {
            return false;
        }

        if (!sourceFile.exists()) {
            return FileMover.move(outputFile, sourceFile);
        }

        // 先把原视频移到备份，替换成功后删除备份，失败则回滚
        File backupFile = buildResolutionBackupFile(sourceFile, tag);
        // Same-named backup beside the source, e.g. "/a/v.mp4.resolution_backup_x" for tag "x"; it
        // is removed as well unless it is the same file as backupFile.
        File legacyBackupFile = new File(sourcePath + ".resolution_backup_" + tag);
        // A leftover backup that cannot be deleted aborts before the source is moved, so the
        // source never lands on an existing file.
        if (backupFile != null && (backupFile.exists() && !backupFile.delete())) {
            return false;
        }
        if (backupFile != null && !backupFile.equals(legacyBackupFile) && legacyBackupFile.exists() && !legacyBackupFile.delete()) {
            return false;
        }
        if (backupFile == null || !FileMover.move(sourceFile, backupFile)) {
            return false;
        }

        // From here the source lives only at backupFile, so each outcome below must either delete
        // it or restore it.
        boolean moved = FileMover.move(outputFile, sourceFile);
        if (moved) {
            // The replacement already succeeded, so a backup that cannot be deleted is only logged
            // and the result stays true.
            if (!backupFile.delete()) {
                AppLog.logWarnDefault("resolution interpolation backup cleanup failed, path = " + backupFile.getAbsolutePath());
            }
            return true;
        }

        // Rollback; if this move also fails the original survives only at the backup path and the
        // method still reports false.
        if (!FileMover.move(backupFile, sourceFile)) {
            AppLog.logTrace("resolution interpolation backup rollback failed, source = " + sourcePath);
        }
        return false;
    }

    /**
     * Returns null for an empty tag, which replaceWithInterpolatedFile treats as a refusal;
     * otherwise the cache location comes from JsonUtils.resolveCacheFile using the "stabilize"
     * label and the name "<source name>.resolution_backup_<tag>".
     */
    public static File buildResolutionBackupFile(File sourceFile, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return JsonUtils.resolveCacheFile(
                sourceFile,
                "stabilize",
                sourceFile.getName() + ".resolution_backup_" + tag
        );
    }

    /**
     * Mode key for the codec retry ledger: "unknown" without a BLE session, otherwise the device
     * prefix plus the stabilization setting, e.g. a BK device with stabilization off gives
     * "bk_no_stabilize" and a non-BK device with it on gives "my_stabilize".
     */
    public static String currentCodecMode() {
        boolean bleConnected = isBleReady();
        boolean bkDevice = BtConnectionRegistry.manager.isBkDevice();
        boolean stabilizeEnabled = DeviceCache.isVideoStabilizationEnabled();
        if (!bleConnected) {
            return "unknown";
        }
        return (bkDevice ? "bk" : "my").concat(!stabilizeEnabled ? "_no_stabilize" : "_stabilize");
    }

    /**
     * Picks the display name by precedence: an explicit sourceName, then the source file's name
     * when the target is a ".tmp_resolution_" temp file, then the target's own name. Example:
     * target ".tmp_resolution_1.mp4" with sourcePath "/a/v.mp4" gives "v.mp4"; a null target
     * without sourceName gives null.
     */
    public static String resolveSourcePath(File targetFile, String sourcePath, String sourceName) {
        if (!TextUtils.isEmpty(sourceName)) {
            return sourceName;
        }
        // 临时插帧文件使用原视频文件名
        if (targetFile != null && targetFile.getName().startsWith(".tmp_resolution_")) {
            if (TextUtils.isEmpty(sourcePath)) {
                return targetFile.getName();
            }
            return new File(sourcePath).getName();
        }
        if (targetFile == null) {
            return null;
        }
        return targetFile.getName();
    }

    /**
     * Scans the files next to the given file and returns {gyroPath, framePath}, each "" when
     * nothing matches. Matching uses the whole absolute path, so a directory name containing
     * "gyro" makes every child count as gyro; with several matches the last one listed wins, and
     * listFiles gives no fixed order.
     */
    public static String[] findGyroAndFramePaths(File file) {
        File[] files = null;
        File parentDir = file == null ? null : file.getParentFile();
        if (parentDir != null) {
            files = parentDir.listFiles();
        }
        String gyroPath = "";
        String framePath = "";
        if (files != null) {
            for (File child : files) {
                String absolutePath = child.getAbsolutePath();
                if (absolutePath.contains("gyro")) {
                    gyroPath = absolutePath;
                } else if (absolutePath.contains("frame")) {
                    framePath = absolutePath;
                }
            }
        }
        return new String[]{gyroPath, framePath};
    }

    /**
     * Ready means a BLE session object exists; a RuntimeException while reading it counts as not
     * ready.
     */
    public static boolean isBleReady() {
        try {
            if (BleSessionHolder.instance.session != null) {
                return true;
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    /**
     * Case-insensitive substring test for error markers that no retry can cure; null or empty
     * input is never permanent. Because onTaskFailure prefixes permanent messages with
     * "permanent_stabilize_failure:", a message once recorded that way stays permanent on later
     * checks.
     */
    public static boolean isPermanentFailure(String error) {
        if (TextUtils.isEmpty(error)) {
            return false;
        }
        String normalized = error.toLowerCase();
        return normalized.contains("permanent_stabilize_failure:")
                || normalized.contains("native_run_failed_-5")
                || normalized.contains("no_video_track")
                || normalized.contains("video_mime_empty")
                || normalized.contains("targetvideofile durationmills <= 0");
    }

    /**
     * Answers whether a source is still inside its codec-retry wait. With no ledger entry there is
     * no wait; an entry recorded under another backend is dropped and the task may proceed. The
     * window is 60 s below 5 attempts and 300 s from 5 on: 3 attempts with the last retry 30 s ago
     * blocks, 70 s ago does not. A zero timestamp or a clock that went backwards never blocks.
     */
    public boolean isCodecRetryCooldown(String sourcePath, String resolvedBackend) {
        FileStamp state = codecRetryStates.get(sourcePath);
        if (state == null) {
            return false;
        }
        // backend 变化不计入旧失败账本，避免旧账本阻止新模式入队
        if (!AppUtils.isSameOrUnknown(state.path, resolvedBackend)) {
            codecRetryStates.remove(sourcePath);
            AppLog.logMessage("codec retry account dropped, mode changed, source = " + sourcePath);
            return false;
        }

        int attempts = (int) state.size;
        long now = System.currentTimeMillis();
        long lastRetryAt = state.modifiedAt;
        long intervalMs = attempts >= 5 ? 300_000L : 60_000L;
        return lastRetryAt > 0 && now - lastRetryAt >= 0 && now - lastRetryAt < intervalMs;
    }

    /**
     * Goes two levels up from the file, e.g. "/x/media/v.mp4" gives "/x/media_cache/stabilize";
     * null when the file has no grandparent directory.
     */
    public static File getStabilizeCacheDir(File file) {
        File mediaDir = file.getParentFile();
        if (mediaDir != null && mediaDir.getParentFile() != null) {
            return new File(mediaDir.getParentFile(), "media_cache/stabilize");
        }
        return null;
    }

    /**
     * Marks a source as never to be stabilized by renaming it to "0stabilized-<name>" in its own
     * directory and returns the file to use from now on. A name MediaUtils.isLegacyStabilized
     * accepts is returned unchanged; a missing source, missing parent, existing target or failed
     * rename gives null.
     */
    public static File markSourceNoAntiShake(String sourcePath, String reason) {
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            AppLog.logTrace("markSourceVideoNoAntiShake skip, source not exist, path = " + sourcePath);
            return null;
        }

        String sourceName = sourceFile.getName();
        if (MediaUtils.isLegacyStabilized(sourceName)) {
            return sourceFile;
        }

        File parentFile = sourceFile.getParentFile();
        if (parentFile == null) {
            AppLog.logTrace("markSourceVideoNoAntiShake skip, parent is null, path = " + sourcePath);
            return null;
        }

        File markedFile = new File(parentFile, "0stabilized-" + sourceName);
        if (markedFile.exists()) {
            AppLog.logTrace("markSourceVideoNoAntiShake skip, marked file exists, source = "
                    + sourcePath + ", target = " + markedFile.getAbsolutePath());
            return null;
        }

        boolean renamed;
        ConcurrentHashMap normalizeMap = (ConcurrentHashMap) MediaIndexer.normalizer.tertiary;
        // The rename and its registration with VideoNormalizer happen under the normalizer map's
        // monitor, so code synchronizing on that map sees disk and map change together.
        synchronized (normalizeMap) {
            renamed = sourceFile.renameTo(markedFile);
            if (renamed) {
                VideoNormalizer.registerNormalizedOutput(sourceFile, markedFile, normalizeMap);
            }
        }
        AppLog.logMessage("markSourceVideoNoAntiShake finish, renamed = " + renamed + ", source = " + sourcePath
                + ", target = " + markedFile.getAbsolutePath() + ", reason = " + reason);
        if (renamed) {
            // Tells subscribers that file names changed; posted only when the rename happened.
            EventBus.getDefault().post(new NamedFlag());
            return markedFile;
        }
        return null;
    }

    public void setStabilizeVideoListener(String pageId, MediaOperations l) {
        // put replaces any earlier listener of the same page; the log records whether a different
        // one was displaced.
        MediaOperations prev = this.stabilizeListeners.put(pageId, l);
        AppLog.logMessage("setStabilizeVideoListener pageId = " + pageId + "; listenerId = " + System.identityHashCode(l) + "; replacedOther = " + (prev != null && prev != l) + "; pageListeners size = " + this.stabilizeListeners.size());
    }

    public void unregisterStabilizeVideoListener(String pageId, MediaOperations l) {
        // Two-argument remove only drops the entry while it still holds this listener, so an old
        // listener unregistering cannot remove a newer one registered for the same page.
        boolean removed = this.stabilizeListeners.remove(pageId, l);
        AppLog.logMessage("unregisterStabilizeVideoListener pageId = " + pageId + "; listenerId = " + System.identityHashCode(l) + "; removed = " + removed + "; pageListeners size = " + this.stabilizeListeners.size());
    }

    /**
     * Convenience entry for an existing file: skipped when the file is missing, already queued,
     * publishing or running. Target path and display name are passed only as a pair, otherwise
     * both become null, and the task is never a BK enhancement.
     */
    public void addTaskForFile(File sourceFile, String targetPath, String displayName, boolean needsInterpolation) {
        if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
            String sourcePath = sourceFile.getAbsolutePath();
            if (!isInProgress(sourcePath)) {
                StabilizeTask runningTask = currentTask;
                if (runningTask == null || !TextUtils.equals(runningTask.sourcePath, sourcePath)) {
                    if (!TextUtils.isEmpty(targetPath) && !TextUtils.isEmpty(displayName)) {
                        addTask(sourcePath, targetPath, displayName, needsInterpolation, false);
                        return;
                    }
                    addTask(sourcePath, null, null, needsInterpolation, false);
                }
            }
        }
    }

    /**
     * Queues one task and returns true only if it was queued. Checks run in order: codec cooldown
     * (keyed by "bk_avi_enhance" or the current codec mode), at least one listener for non-BK
     * tasks, non-empty path, then under interpolationLock the file's existence and duplicates. BK
     * tasks start at stage 3.
     */
    public boolean addTask(String sourceVideoPath, String targetVideoPath, String displayName, boolean needsInterpolation, boolean bkEnhance) {
        if (!TextUtils.isEmpty(sourceVideoPath)) {
            MediaIndexer.instance.refresh(new File(sourceVideoPath));
            DeviceCache.isBkVideoEnhancementEnabled();
        }

        if (isCodecRetryCooldown(sourceVideoPath, bkEnhance ? "bk_avi_enhance" : currentCodecMode())) {
            LogFormatter.log("Intercept addTask, codec retry cooldown, sourceVideoPath = ", sourceVideoPath);
            return false;
        }

        if (!bkEnhance && stabilizeListeners.isEmpty()) {
            AppLog.logTrace("stabilizeVideoListener is null, addTask failure.");
            return false;
        }

        if (TextUtils.isEmpty(sourceVideoPath)) {
            AppLog.logTrace("Intercept addTask, sourceVideoPath is empty.");
            return false;
        }

        boolean hasTarget = !TextUtils.isEmpty(targetVideoPath) && !TextUtils.isEmpty(displayName);
        String taskId = "task_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId();
        StabilizeTask task = hasTarget ?
                new StabilizeTask(taskId, sourceVideoPath, targetVideoPath, displayName) :
                new StabilizeTask(taskId, sourceVideoPath, null, null);
        if (bkEnhance) {
            task.stage = 3;
        }
        task.needsInterpolation = needsInterpolation;
        DeviceCache.isBkVideoEnhancementEnabled();
        boolean stabilizeEnabled = DeviceCache.isVideoStabilizationEnabled();
        String sourceName = new File(sourceVideoPath).getName();
        // Indicator rule, e.g. needsInterpolation false, stabilization enabled and an unprocessed
        // name shows it; any task with needsInterpolation set is a quiet codec retry and never
        // shows it.
        boolean shouldShowStabilizeIndicator = !needsInterpolation
                && (bkEnhance || stabilizeEnabled)
                && !MediaUtils.isProcessedName(sourceName);
        String logTag = bkEnhance ? "bk_avi_enhance" : hasTarget ? "gyro" : "img";

        // The file check and duplicate check are repeated under the lock because another caller
        // may have queued the same source since the checks above.
        synchronized (interpolationLock) {
            File sourceFile = new File(sourceVideoPath);
            if (!sourceFile.isFile()) {
                AppLog.logTrace("Intercept addTask, source video not exist, sourceVideoPath = " + sourceVideoPath);
                return false;
            }
            if (isInProgress(sourceVideoPath) || taskQueue.contains(task) || (currentTask != null && currentTask.equals(task))) {
                AppLog.logTrace("Intercept addTask, " + logTag + " task exist already, sourceVideoPath = " + sourceVideoPath);
                return false;
            }

            // The source is queued and marked active before the lock is released, so a concurrent
            // addTask already sees it through isInProgress.
            taskQueue.offer(task);
            String taskKey = MediaUtils.normalizeMediaPath(sourceVideoPath);
            activeSources.add(taskKey);
            if (shouldShowStabilizeIndicator) {
                stabilizingSources.add(taskKey);
                AppLog.logMessage("mark stabilizing, taskId = " + taskId + ", path = " + sourceVideoPath);
            } else {
                AppLog.logMessage("skip stabilizing mark, " + (needsInterpolation ? "quiet codec retry" : "indicator disabled") + ", taskId = " + taskId + ", path = " + sourceVideoPath);
            }
        }

        Completable.fromAction(new StabilizeQueueRunnable(this, sourceVideoPath, 0))
                .subscribeOn(Schedulers.io())
                .subscribe(new SyncLogTask(2), new MediaTaskCallback(8));

        AppLog.logMessage("addAntiShakeTask success, " + logTag + " taskId = " + taskId + ", taskQueue size = " + taskQueue.size());
        // Starts the queue if it is idle; when a task is already running this returns at once and
        // the new task waits its turn.
        processNextTask();
        return true;
    }

    /**
     * Publishes a BK-enhanced file to the default album, records the publish, then removes the AVI
     * source. A failed publish or any RuntimeException, including one from the cleanup step after
     * the publish was recorded, marks the mapping failed and is rethrown to the caller.
     */
    public void publishBkAviEnhancedToGallery(File enhancedFile, String sourcePath) {
        StabilizeGalleryMappingStore store = this.mappingStore;
        try {
            PublishResult publishResult = galleryPublisher.saveVideoToGallery(enhancedFile, enhancedFile.getName(), "Lumen Album", false);
            if (!publishResult.success) {
                throw new IllegalStateException("gallery_publish_failed:bk_avi_enhance");
            }
            store.markEnhanceSdkPublished(sourcePath, enhancedFile, publishResult);
            cleanupSourceAfterPublish(enhancedFile, sourcePath);
        } catch (RuntimeException e) {
            store.markFailed(sourcePath, "gallery_publish_failed:bk_avi_enhance");
            throw e;
        }
    }

    /**
     * Queues the listed stabilized copies as recovery candidates and schedules the pending-mapping
     * recovery. Only names starting with "stabilized-", "6stabilized-" or "ff-stabilized-" are
     * queued; "0stabilized-" ones are not. Duplicates collapse in first-seen order.
     */
    public void scheduleStabilizedCleanup(List<String> sourcePaths) {
        List<String> deletePaths;
        if (sourcePaths.isEmpty()) {
            deletePaths = Collections.emptyList();
        } else {
            // Empty entries and names without one of the three prefixes are dropped here; the set
            // keeps first-seen order and merges duplicates.
            LinkedHashSet<String> dedupPaths = new LinkedHashSet<>();
            for (String sourcePath : sourcePaths) {
                if (TextUtils.isEmpty(sourcePath)) {
                    continue;
                }
                String sourceName = new File(sourcePath).getName();
                if (!sourceName.startsWith("stabilized-")
                        && !sourceName.startsWith("6stabilized-")
                        && !sourceName.startsWith("ff-stabilized-")) {
                    continue;
                }
                dedupPaths.add(sourcePath);
            }
            deletePaths = new ArrayList<>(dedupPaths);
        }
        boolean shouldSchedule;
        // Adding paths and claiming the flag happen under one lock with drainPendingCleanup, so
        // paths arriving while a round finishes are either seen by that round's check or start a
        // new one.
        synchronized (pendingLock) {
            pendingCleanupPaths.addAll(deletePaths);
            shouldSchedule = cleanupScheduled.compareAndSet(false, true);
        }
        // Only the caller that flipped the flag from false starts a round; others rely on the
        // running round picking up their paths. An empty list can still start a round when none is
        // scheduled.
        if (shouldSchedule) {
            Completable.fromAction(new PendingMappingRecoveryTask(this, 0))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new PendingCleanupAction(this, 1), new DispatchCallback(this, 23));
        }
    }

    /**
     * In progress means queued, running or still publishing, so a source is not re-queued while
     * its output is being written to the gallery.
     */
    public boolean isInProgress(String sourcePath) {
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        return activeSources.contains(sourceKey) || publishingSources.contains(sourceKey);
    }

    /**
     * Pending only when the source carries the indicator mark and either the mapping store reports
     * backend processing or stabilization is enabled; turning stabilization off hides the
     * indicator unless the backend is still working.
     */
    public boolean isStabilizingPending(String sourcePath) {
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        boolean isPending = stabilizingSources.contains(sourceKey);
        boolean isBackendPending = mappingStore.isBackendProcessing(sourcePath);
        DeviceCache.isBkVideoEnhancementEnabled();
        boolean stabilizeEnabled = DeviceCache.isVideoStabilizationEnabled();
        return isPending && (isBackendPending || stabilizeEnabled);
    }

    /**
     * Ends a recovery round: with nothing pending it releases the flag under pendingLock;
     * otherwise it starts another round while the flag stays set, so scheduleStabilizedCleanup
     * does not start a parallel one.
     */
    public void drainPendingCleanup() {
        boolean finished;
        synchronized (pendingLock) {
            finished = pendingCleanupPaths.isEmpty();
            if (finished) {
                cleanupScheduled.set(false);
            }
        }
        if (!finished) {
            // 处理期间新到来的路径，重新入队触发下一轮，避免丢失
            Completable.fromAction(new PendingMappingRecoveryTask(this, 0))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new PendingCleanupAction(this, 1), new DispatchCallback(this, 23));
        }
    }

    /**
     * Logs only when a mark was actually removed, so the repeated calls from several completion
     * paths stay quiet.
     */
    public void clearStabilizingMark(String sourcePath, String reason) {
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        if (!stabilizingSources.remove(sourceKey)) {
            return;
        }
        AppLog.logMessage("clear stabilizing, path = " + sourcePath + ", reason = " + reason);
    }

    /**
     * Takes the next queued task if no other is running. An empty queue releases the processing
     * flag again; otherwise the task becomes currentTask and runs on the io scheduler, with errors
     * routed to MediaActionHandler. Until a completion handler resets processing, nothing else is
     * dispatched.
     */
    public void processNextTask() {
        if (!processing.compareAndSet(false, true)) {
            return;
        }

        StabilizeTask task = taskQueue.poll();
        if (task == null) {
            processing.set(false);
            AppLog.logMessage("taskQueue poll task is null, stop processNextTask.");
            return;
        }

        AppLog.logMessage("start processNextTask , current taskId = " + task.taskId + ", taskQueue size = " + taskQueue.size());
        currentTask = task;
        AppLog.logMessage("stabilizeVideo, currentTask = " + task.sourcePath);
        Completable.fromAction(new app.task2.DispatchTask(2, this, task))
                .subscribeOn(Schedulers.io())
                .subscribe(new SyncLogTask(2), new MediaActionHandler(4, this, task));
    }

    /**
     * Returns true when an enhanced result needs no new task, because it is already published or
     * its publishing has started. Only the "bk_avi_enhance" and "bk_sdk_visual" backends count,
     * and the target must be a non-empty file; for "bk_avi_enhance" the source must also not need
     * revalidation per FileUtils.needsRevalidation. False lets the caller queue work.
     */
    public boolean handleEnhancedGalleryMapping(StabilizeGalleryMapping mapping) {
        if (mapping == null
                || (!TextUtils.equals(mapping.processingBackend, "bk_avi_enhance")
                && !TextUtils.equals(mapping.processingBackend, "bk_sdk_visual"))) {
            return false;
        }
        File enhancedFile = mapping.getTargetFile();
        if (enhancedFile == null) {
            return false;
        }

        // 本地增强文件完成后先发布到系统图库
        if (!enhancedFile.isFile()
                || enhancedFile.length() <= 0
                || (TextUtils.equals(mapping.processingBackend, "bk_avi_enhance")
                && FileUtils.needsRevalidation(new File(mapping.sourcePath)))) {
            return false;
        }
        if (TextUtils.equals(mapping.status, "BK_AVI_ENHANCE_PUBLISHED")
                || TextUtils.equals(mapping.status, "BK_SDK_PUBLISHED")) {
            return true;
        }

        String sourceKey = MediaUtils.normalizeMediaPath(mapping.sourcePath);
        // A source still being processed, or one another caller already claimed, is reported as
        // handled; the add itself is the claim, so only one caller reaches the async publish.
        if (activeSources.contains(sourceKey)
                || !publishingSources.add(sourceKey)) {
            return true;
        }

        Completable.fromAction(new DispatchTask(this, enhancedFile, mapping))
                .subscribeOn(Schedulers.io())
                .subscribe(new StabilizeQueueRunnable(this, sourceKey, 3),
                        new MultiTaskHandler(this, sourceKey, mapping, 14)
                );
        return true;
    }

    /**
     * Queues a BK AVI enhancement and returns true only if addTask accepted it. Non-AVI paths,
     * results already present or being published, permanent failures and sources the store refuses
     * through checkAndResetAutoRetry are skipped. The backend is "bk_avi_enhance" only when both
     * BK enhancement and stabilization are enabled, otherwise "bk_avi_transcode".
     */
    public boolean enqueueBkAviEnhance(String sourcePath) {
        if (!AviCoverLoader.isAviPath(sourcePath)) {
            LogFormatter.log("skip BK AVI enhance, source is not avi, path = ", sourcePath);
            return false;
        }

        mappingStore.revertEnhancedIfMissing(sourcePath);
        StabilizeGalleryMapping mapping = mappingStore.findMapping(sourcePath);
        if (handleEnhancedGalleryMapping(mapping) || mappingStore.isEnhancedFileReady(sourcePath)) {
            return false;
        }
        // Re-read so the permanent-failure check sees the store after the calls above.
        mapping = mappingStore.findMapping(sourcePath);
        if (mapping != null && isPermanentFailure(mapping.lastError)) {
            LogFormatter.log("skip BK AVI enhance, permanent failure, path = ", sourcePath);
            return false;
        }

        File sourceFile = new File(sourcePath);
        boolean bkEnabled = DeviceCache.isBkVideoEnhancementEnabled();
        boolean stabilizeEnabled = DeviceCache.isVideoStabilizationEnabled();
        String resolvedBackend = bkEnabled && stabilizeEnabled ? "bk_avi_enhance" : "bk_avi_transcode";
        if (mappingStore.checkAndResetAutoRetry(sourceFile, sourcePath, resolvedBackend)) {
            return false;
        }
        // Recorded before queuing, so a later cancellation or failure starts from a mapping whose
        // original is marked published.
        mappingStore.markOriginalPublished(sourcePath);
        return addTask(sourcePath, null, null, false, true);
    }

    /**
     * Finished tasks take the BK output path with the current time as start. For the rest the
     * retry ledger is cleared and the source moves from active to publishing before the gallery
     * replacement starts; the queue advances without waiting for that replacement.
     */
    public void onTaskSuccess(StabilizeTask task, String targetPath) {
        if (task != null && task.isFinished()) {
            onStabilizeOutput(task, targetPath, System.currentTimeMillis(), true);
            return;
        }

        String sourcePath = task.sourcePath;
        codecRetryStates.remove(sourcePath);
        VideoNormalizer.registerNormalizedOutput(new File(sourcePath), new File(targetPath), (ConcurrentHashMap) MediaIndexer.normalizer.tertiary);
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        // Added to publishing before removal from active, so isInProgress never sees a gap in
        // which the source could be queued again.
        publishingSources.add(sourceKey);
        activeSources.remove(sourceKey);
        clearStabilizingMark(sourcePath, "task_success");
        AtomicBoolean finished = new AtomicBoolean(false);
        Runnable markTaskCompleted = new StabilizeRemoveTask(this, finished, sourceKey, 0);
        if (!stabilizeListeners.isEmpty()) {
            stabilizeListeners.forEach(new TaskSuccessConsumer(task, sourcePath, targetPath));
        }

        // markTaskCompleted travels inside the finalize callback; when no replacement was queued
        // it is run directly below instead.
        boolean queued = replaceGalleryVideoAsync(sourcePath, targetPath, "stabilize_success", null, new SessionTask(this, sourcePath, targetPath, markTaskCompleted));
        if (!queued) {
            markTaskCompleted.run();
        }
        currentTask = null;
        processing.set(false);
        processNextTask();
    }

    public void onStabilizeOutputRaw(StabilizeTask task, String outputPath, long startTime) {
        onStabilizeOutput(task, outputPath, startTime, false);
    }

    public void onStabilizeOutputProcessed(StabilizeTask task, String outputPath, long startTime) {
        onStabilizeOutput(task, outputPath, startTime, true);
    }

    /**
     * Handles BK enhancement output: a null task or empty path becomes an IO_ERROR failure.
     * Otherwise the ledger entry and indicator are cleared and the source is moved to publishing
     * while BkAviFinishTask runs on io. The queue is not advanced here; that happens later in
     * finishBkAviTask.
     */
    public void onStabilizeOutput(StabilizeTask task, String outputPath, long startTime, boolean processed) {
        if (task == null || TextUtils.isEmpty(outputPath)) {
            onTaskFailure(task, outputPath, "IO_ERROR:empty_bk_avi_enhance_output");
            return;
        }

        File enhancedFile = new File(outputPath);
        String sourcePath = task.sourcePath;
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        codecRetryStates.remove(sourcePath);
        activeSources.remove(sourceKey);
        clearStabilizingMark(sourcePath, "bk_avi_enhance_success");
        publishingSources.add(sourceKey);
        Completable.fromAction(new BkAviFinishTask(this, sourcePath, enhancedFile, task, processed, startTime))
                .subscribeOn(Schedulers.io())
                .subscribe(new StabilizeStartTask(this, task, processed), new AuthResultCallback(this, task, processed));
    }

    /**
     * Final step of a BK task: releases the publishing claim, reports the outcome with the
     * processed flag to every page listener, posts the change event and advances the queue.
     */
    public void finishBkAviTask(StabilizeTask task, boolean published, String outputPath, boolean processed) {
        String sourcePath = task.sourcePath;
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        publishingSources.remove(sourceKey);
        if (!stabilizeListeners.isEmpty()) {
            stabilizeListeners.forEach(new BkAviResultConsumer(this, published, sourcePath, processed, task, outputPath));
        }
        EventBus.getDefault().post(new NamedFlag());
        currentTask = null;
        processing.set(false);
        processNextTask();
    }

    /**
     * An empty result, or one equal to the source path, falls back to the source. Otherwise the
     * flow mirrors onTaskSuccess, but the source's own file name goes to replaceGalleryVideoAsync
     * as sourceName and ResolutionFinalizeCallback finishes the replacement.
     */
    public void onResolutionInterpolated(StabilizeTask task, String interpolatedPath) {
        if (TextUtils.isEmpty(interpolatedPath) || TextUtils.equals(task.sourcePath, interpolatedPath)) {
            fallbackToSource(task, "resolution_output_invalid");
            return;
        }

        String sourcePath = task.sourcePath;
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        publishingSources.add(sourceKey);
        activeSources.remove(sourceKey);
        clearStabilizingMark(sourcePath, "resolution_interpolation_success");
        AtomicBoolean finished = new AtomicBoolean(false);
        StabilizeRemoveTask markTaskCompleted = new StabilizeRemoveTask(this, finished, sourceKey, 1);
        if (!stabilizeListeners.isEmpty()) {
            stabilizeListeners.forEach(new StabilizeAcceptor(task, sourcePath));
        }

        String extraName = new File(sourcePath).getName();
        FinalizeCallback callback = new ResolutionFinalizeCallback(this, sourcePath, interpolatedPath, task, markTaskCompleted);
        boolean queued = replaceGalleryVideoAsync(sourcePath, interpolatedPath, "resolution_interpolation_success", extraName, callback);

        if (!queued) {
            markTaskCompleted.run();
        }
        currentTask = null;
        processing.set(false);
        processNextTask();
    }

    /**
     * Does nothing if either path is empty; otherwise StabilizeFallbackRunnable retries the
     * original's publish on io, expecting the file at expectedCurrentPath, which may differ from
     * sourcePath after a rename.
     */
    public void scheduleOriginalPublish(String sourcePath, String expectedCurrentPath, String triggerReason) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(expectedCurrentPath)) {
            return;
        }

        Completable.fromAction(new StabilizeFallbackRunnable(this, expectedCurrentPath, triggerReason, sourcePath, 0))
                .subscribeOn(Schedulers.io())
                .subscribe(new SyncLogTask(2), new MediaActionHandler(5, triggerReason, expectedCurrentPath));
    }

    /**
     * Starts one gallery replacement and returns true only then. Empty paths invoke the callback
     * with false and return false. A replacement with the same key, e.g. "/a/v.mp4->/c/out.mp4",
     * already running returns false without invoking the callback, so callers must finish their
     * own bookkeeping, as onTaskSuccess and onResolutionInterpolated do.
     */
    public boolean replaceGalleryVideoAsync(String sourcePath, String targetPath, String reason, String sourceName, FinalizeCallback finalizeCallback) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            AppLog.logTrace("replaceGalleryVideoAsync skip, path is empty, reason = " + reason
                    + ", source = " + sourcePath + ", target = " + targetPath);
            finalizeCallback.onFinalized(false);
            return false;
        }

        String replaceKey = sourcePath + "->" + targetPath;
        if (!replacingKeys.add(replaceKey)) {
            StringUtils.logAppend(new StringBuilder("replaceGalleryVideoAsync skip, replace already running, reason = ")
                    .append(reason).append(", source = ").append(sourcePath).append(", target = "), targetPath);
            return false;
        }
        Completable.fromAction(new StabilizeJob(finalizeCallback, this, sourcePath, targetPath, reason, sourceName))
                .subscribeOn(Schedulers.io())
                .subscribe(new StabilizeQueueRunnable(this, replaceKey, 1),
                        new FfmpegStabilizeCallback(finalizeCallback, this, replaceKey, reason, sourcePath, targetPath));
        return true;
    }

    /**
     * Publishes the target under the source's name, returning true only when the gallery now holds
     * it. If the source's gallery item is gone, a REPLACING mapping is finished through
     * completeInterruptedGalleryReplace; any other state is marked permanently failed. A failed
     * normal publish is recorded without the permanent prefix, so isPermanentFailure does not
     * block later retries.
     */
    public boolean saveTargetAsSourceName(StabilizeGalleryMapping mapping, File targetFile, String reason, String sourceName) {
        if (targetFile == null || !isValidStabilizedVideo(targetFile, reason)) {
            return false;
        }
        if (!isGalleryItemPresent(mapping)) {
            if (TextUtils.equals(mapping.status, "REPLACING")) {
                boolean completed = completeInterruptedGalleryReplace(mapping, targetFile, reason, sourceName);
                if (completed) {
                    mappingStore.removeMapping(mapping.sourcePath);
                }
                return completed;
            }
            StringUtils.logAppend(new StringBuilder("saveTargetAsSourceName skip missing gallery source, reason = ")
                    .append(reason).append(", source = "), mapping.sourcePath);
            // The "permanent_stabilize_failure:" prefix makes isPermanentFailure match, so
            // enqueueBkAviEnhance and later checks skip this source.
            mappingStore.markFailed(mapping.sourcePath, "permanent_stabilize_failure:gallery_source_missing:".concat(reason));
            return false;
        }

        String targetName = TextUtils.isEmpty(sourceName) ? targetFile.getName() : sourceName;
        String albumName = TextUtils.isEmpty(mapping.albumName)
                ? "Lumen Album"
                : mapping.albumName;
        PublishResult publishResult = galleryPublisher.saveVideoToGallery(targetFile, targetName, albumName, true);
        boolean saved = publishResult.success;
        AppLog.logMessage("saveTargetAsSourceName finish, saved = " + saved + ", reason = " + reason
                + ", source = " + mapping.sourcePath
                + ", target = " + targetFile.getAbsolutePath());
        if (saved) {
            mappingStore.removeMapping(mapping.sourcePath);
        } else {
            mappingStore.markFailed(mapping.sourcePath, "save_target_as_source_failed:".concat(reason));
        }
        return saved;
    }

    /**
     * Completes a replacement whose original gallery item is already gone. The status is set to
     * REPLACING first, so an interruption from here on is recognized by saveTargetAsSourceName
     * next time. An existing gallery entry with the same name, size and album counts as done and
     * is not saved twice; removing the mapping is left to the caller.
     */
    public boolean completeInterruptedGalleryReplace(StabilizeGalleryMapping mapping, File targetFile, String reason, String sourceName) {
        if (targetFile == null || !isValidStabilizedVideo(targetFile, reason)) {
            return false;
        }
        String sourcePath = mapping.sourcePath;
        String albumName = TextUtils.isEmpty(mapping.albumName)
                ? "Lumen Album"
                : mapping.albumName;
        mappingStore.updateStatus(sourcePath, "REPLACING", "");

        String targetName = resolveSourcePath(targetFile, mapping.sourcePath, sourceName);
        long targetLength = targetFile.length();
        boolean alreadyPublished = galleryPublisher.resolveVideoUri(
                galleryPublisher.context.getContentResolver(), "", targetName, targetLength, albumName) != null;
        boolean completed = alreadyPublished || galleryPublisher.saveVideoToGallery(targetFile, targetName, albumName, true).success;
        AppLog.logMessage("completeInterruptedGalleryReplace finish, completed = " + completed
                + ", alreadyPublished = " + alreadyPublished
                + ", reason = " + reason
                + ", source = " + mapping.sourcePath
                + ", target = " + targetFile.getAbsolutePath());
        return completed;
    }

    /**
     * Deletes the source only when an AVI became a non-empty MP4 at a different path, compared
     * case-insensitively: "/a/clip.AVI" with "/b/clip.mp4" qualifies, an MP4 source never does. A
     * failed gallery delete is logged and the file delete still runs; a failed file delete keeps
     * the file for a later attempt.
     */
    public void cleanupSourceAfterPublish(File enhancedFile, String sourcePath) {
        File sourceFile = TextUtils.isEmpty(sourcePath) ? null : new File(sourcePath);
        if (sourceFile != null && enhancedFile != null && sourceFile.isFile() && enhancedFile.isFile()
                && enhancedFile.length() > 0
                && !sourceFile.getAbsolutePath().equals(enhancedFile.getAbsolutePath())) {
            String sourceName = sourceFile.getName().toLowerCase(Locale.US);
            String enhancedName = enhancedFile.getName().toLowerCase(Locale.US);
            // 仅在 AVI 源已转为 MP4 增强文件时删除源
            if (sourceName.endsWith(".avi") && enhancedName.endsWith(".mp4")) {
                if (!galleryPublisher.deleteFromGallery(Collections.singleton(sourcePath))) {
                    AppLog.logTrace("BK AVI source gallery delete failed, path=" + sourcePath);
                }
                if (!deleteSourceVideo(sourcePath)) {
                    AppLog.logTrace("BK AVI source delete failed, keep file for retry, path=" + sourcePath);
                }
            }
        }
    }

    /**
     * Returns the stored mapping for the file, creating one when absent. The gallery lookup by
     * size, name and default album runs before the store lock is taken; inside the lock an
     * existing mapping only gains a URI when it had none and the lookup found one, so a stored URI
     * is never overwritten.
     */
    public StabilizeGalleryMapping ensureGalleryMapping(File file) {
        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            return null;
        }
        String galleryUri = "";
        if (file.exists() && file.isFile()) {
            Uri uri = galleryPublisher.findVideoUri(file.length(), file.getName(), "Lumen Album");
            galleryUri = uri == null ? "" : uri.toString();
        }
        if (TextUtils.isEmpty(file.getAbsolutePath())) {
            return null;
        }
        StabilizeGalleryMapping mapping;
        synchronized (mappingStore.lock) {
            mapping = mappingStore.findMappingLocked(file.getAbsolutePath());
            if (mapping == null) {
                StabilizeGalleryMapping created = StabilizeGalleryMapping.fromFile(file, galleryUri);
                mappingStore.saveMapping(created);
                return created;
            }
            if (TextUtils.isEmpty(mapping.galleryUri) && !TextUtils.isEmpty(galleryUri)) {
                mapping.galleryUri = galleryUri;
                mapping.updatedAt = System.currentTimeMillis();
                mappingStore.saveMapping(mapping);
            }
        }
        return mapping;
    }

    /**
     * Without a stored source name the item counts as absent; otherwise it is looked up by stored
     * URI, name, size and album, the default album when none is stored.
     */
    public boolean isGalleryItemPresent(StabilizeGalleryMapping mapping) {
        if (TextUtils.isEmpty(mapping.sourceName)) {
            return false;
        }
        String albumName = TextUtils.isEmpty(mapping.albumName) ? "Lumen Album" : mapping.albumName;
        return galleryPublisher.resolveVideoUri(galleryPublisher.context.getContentResolver(),
                mapping.galleryUri, mapping.sourceName, mapping.sourceSize, albumName) != null;
    }

    /** A source whose stored mapping has a system-gallery entry. */
    public static boolean isGalleryManaged(String sourcePath) {
        StabilizeGalleryMapping mapping = StabilizeGalleryMappingStore.getInstance().findMapping(sourcePath);
        return mapping != null && !TextUtils.isEmpty(mapping.galleryUri);
    }

    /**
     * Valid means readable, non-empty and with a positive duration; each rejection is logged with
     * the reason the caller passed.
     */
    public static boolean isValidStabilizedVideo(File file, String reason) {
        if (!ImageFileChecker.isReadableFile(file) || file.length() <= 0) {
            AppLog.logTrace("isValidStabilizedVideo failed, invalid file, reason = " + reason
                    + ", path = " + file.getAbsolutePath() + ", length = " + file.length());
            return false;
        }
        long duration = ImageFileChecker.getDurationMs(file);
        if (duration <= 0) {
            AppLog.logTrace("isValidStabilizedVideo failed, invalid duration, reason = " + reason
                    + ", path = " + file.getAbsolutePath() + ", duration = " + duration);
            return false;
        }
        return true;
    }

    /**
     * A source that no longer exists counts as deleted, so repeated cleanup attempts report
     * success.
     */
    public static boolean deleteSourceVideo(String sourcePath) {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return true;
        }
        boolean deleted = sourceFile.delete();
        AppLog.logTrace("onStabilizeVideoSuccess, sourceVideoPath is exist, delete success ? "
                + deleted + " , path = " + sourcePath);
        return deleted;
    }

    /**
     * Ends an interpolation task without a result. The four listed reasons are expected outcomes:
     * the mapping is removed, or the original publish is retried if it had failed before. Any
     * other reason is recorded as a permanent failure. The change event is skipped for
     * "stabilization_disabled_no_target", and the queue advances in every case.
     */
    public void fallbackToSource(StabilizeTask task, String reason) {
        String sourcePath = task.sourcePath;
        AppLog.logInfoDefault("resolution interpolation fallback to source, taskId = " + task.taskId
                + ", reason = " + reason + ", source = " + sourcePath);
        String sourceKey = MediaUtils.normalizeMediaPath(sourcePath);
        activeSources.remove(sourceKey);
        clearStabilizingMark(sourcePath, "resolution_interpolation_fallback:".concat(reason));
        if (!stabilizeListeners.isEmpty()) {
            stabilizeListeners.forEach(new ReplaceTaskConsumer(task, sourcePath));
        }

        if (TextUtils.equals(reason, "source_orientation_unknown")
                || TextUtils.equals(reason, "target_size_missing")
                || TextUtils.equals(reason, "target_not_strict_upscale")
                || TextUtils.equals(reason, "stabilization_disabled_no_target")) {
            StabilizeGalleryMapping mapping = mappingStore.findMapping(sourcePath);
            if (mapping != null && mapping.originalPublishFailed) {
                scheduleOriginalPublish(sourcePath, sourcePath, "resolution_interpolation_fallback");
            } else {
                mappingStore.removeMapping(sourcePath);
            }
        } else {
            mappingStore.markFailed(sourcePath, "permanent_stabilize_failure:resolution_interpolation_failed:".concat(reason));
        }
        if (!TextUtils.equals(reason, "stabilization_disabled_no_target")) {
            EventBus.getDefault().post(new NamedFlag());
        }
        currentTask = null;
        processing.set(false);
        processNextTask();
    }

    /**
     * Mapping state is read before any cleanup so a previously failed original publish can be
     * retried later in this method.
     */
    public void onTaskFailure(StabilizeTask task, String targetVideoPath, String errorMsg) {
        String sourcePath = task.sourcePath;
        StabilizeGalleryMapping mapping = mappingStore.findMapping(sourcePath);
        boolean keepSourcePublishFailed = mapping != null && mapping.originalPublishFailed;
        String key = MediaUtils.normalizeMediaPath(sourcePath);
        activeSources.remove(key);
        clearStabilizingMark(sourcePath, "task_failure");

        if (!stabilizeListeners.isEmpty()) {
            stabilizeListeners.forEach(new TaskFailureConsumer(task, errorMsg, sourcePath, targetVideoPath));
        }
        if (!TextUtils.isEmpty(sourcePath)) {
            MediaIndexer.instance.refresh(new File(sourcePath));
            DeviceCache.isBkVideoEnhancementEnabled();
        }

        String failureMessage = TextUtils.isEmpty(errorMsg) ? "" : errorMsg;
        // Cancelling a finished task is not a failure: the original is marked published and the
        // queue moves on without any failure record.
        if (task.isFinished() && failureMessage.startsWith("CANCELLED")) {
            mappingStore.markOriginalPublished(sourcePath);
            currentTask = null;
            processing.set(false);
            processNextTask();
            return;
        }

        // Only unfinished tasks get the permanent path, which renames the source to "0stabilized-"
        // and annotates the message with the marked path or a markSourceFailed flag.
        boolean permanentFailure = !task.isFinished() && isPermanentFailure(failureMessage);
        File markedPath = null;
        if (permanentFailure) {
            markedPath = markSourceNoAntiShake(sourcePath, failureMessage);
            failureMessage = markedPath == null
                    ? "permanent_stabilize_failure:" + failureMessage + ", markSourceFailed=true"
                    : "permanent_stabilize_failure:" + failureMessage + ", markedPath=" + markedPath.getAbsolutePath();
        }
        StringUtils.logAppend(new StringBuilder("onTaskFailure keep app media, retryOriginalPublish = ")
                .append(keepSourcePublishFailed).append(", source = ").append(sourcePath).append(", marked = "),
                markedPath == null ? "" : markedPath.getAbsolutePath());
        if (keepSourcePublishFailed) {
            // After a successful rename the file lives at the marked path, so the publish retry is
            // told to expect it there.
            scheduleOriginalPublish(sourcePath, markedPath == null ? sourcePath : markedPath.getAbsolutePath(), "stabilize_failure_original_publish_retry");
        }
        // A permanent failure clears the retry ledger, records the failure in the background and
        // moves on; it is never retried.
        if (permanentFailure) {
            codecRetryStates.remove(sourcePath);
            Completable.fromAction(new DispatchTask(1, this, failureMessage, sourcePath))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SyncLogTask(2), new MediaTaskCallback(9));
            currentTask = null;
            processing.set(false);
            processNextTask();
            return;
        }

        if (failureMessage != null && !failureMessage.isEmpty()) {
            String lowerError = failureMessage.toLowerCase(Locale.ROOT);
            // Codec-resource errors are counted per source in the ledger; a null entry from
            // CodecAttemptUpdater just moves on. From 12 attempts no retry timer is set, but the
            // cooldown still blocks re-enqueueing.
            if (lowerError.contains("codec_unavailable") || lowerError.contains("released state") || lowerError.contains("codecexception")) {
                String resolvedBackend = !task.isFinished() ? currentCodecMode() : "bk_avi_enhance";
                String retrySourcePath = task.sourcePath;
                FileStamp state = codecRetryStates.compute(retrySourcePath, new CodecAttemptUpdater(resolvedBackend));
                if (state == null) {
                    currentTask = null;
                    processing.set(false);
                    processNextTask();
                    return;
                }
                if (isPermanentFailure(failureMessage)) {
                    mappingStore.markFailed(retrySourcePath, failureMessage);
                }
                Completable.fromAction(new DispatchTask(1, this, failureMessage, retrySourcePath))
                        .subscribeOn(Schedulers.io())
                        .subscribe(new SyncLogTask(2), new MediaTaskCallback(9));
                long attemptCount = state.size;
                int attempts = (int) attemptCount;
                String recordedMode = state.path;
                if (attempts >= 12) {
                    AppLog.logMessage("codec resource failure, auto retry exhausted, keep enqueue throttle, attempts = " + attemptCount
                            + ", mode = " + recordedMode + ", source = " + retrySourcePath);
                } else {
                    // The timer waits one second beyond the window isCodecRetryCooldown uses for
                    // the same count: 2 attempts give 61000 ms, 7 attempts give 301000 ms.
                    long retryIntervalMs = attempts >= 5 ? 300_000L : 60_000L;
                    AppLog.logMessage("codec resource failure, schedule retry, attempts = " + attemptCount
                            + ", intervalMs = " + retryIntervalMs
                            + ", mode = " + recordedMode + ", source = " + retrySourcePath);
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    Scheduler timerScheduler = Schedulers.computation();
                    Objects.requireNonNull(unit, "unit is null");
                    Objects.requireNonNull(timerScheduler, "scheduler is null");
                    Completable.timer(retryIntervalMs + 1000L, unit, timerScheduler)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new StabilizeQueueRunnable(this, retrySourcePath, 2), new MediaTaskCallback(10));
                }
                currentTask = null;
                processing.set(false);
                processNextTask();
                return;
            }
        }

        // For other errors a permanent marker is stored here; reaching this line with one only
        // happens for finished tasks, because unfinished permanent failures returned above.
        if (isPermanentFailure(failureMessage)) {
            mappingStore.markFailed(sourcePath, failureMessage);
        }

        String engineName;
        // Finished tasks report their stored output path as the engine name, or the BK backend
        // implied by current settings; other tasks derive it from BLE state, device type, software
        // fallback and whether a target was given.
        if (task.isFinished()) {
            engineName = task.outputPath;
            if (TextUtils.isEmpty(engineName)) {
                boolean bkEnabled = DeviceCache.isBkVideoEnhancementEnabled();
                boolean stabilizeEnabled = DeviceCache.isVideoStabilizationEnabled();
                engineName = bkEnabled && stabilizeEnabled ? "bk_avi_enhance" : "bk_avi_transcode";
            }
        } else {
            engineName = AppUtils.resolveEngineName(
                    isBleReady(), BtConnectionRegistry.manager.isBkDevice(), task.softwareFallback,
                    !TextUtils.isEmpty(task.targetPath) && !TextUtils.isEmpty(task.displayName)
            );
        }
        Completable.fromAction(new StabilizeFallbackRunnable(this, sourcePath, failureMessage, engineName, 1))
                .subscribeOn(Schedulers.io())
                .subscribe(new SyncLogTask(2), new MediaTaskCallback(7));

        currentTask = null;
        processing.set(false);
        processNextTask();
    }
}
