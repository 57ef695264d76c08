/*
 * Recovers stabilization work that a previous run of the app left unfinished, and is run as an
 * RxJava Action for a StabilizeManager. The recovery pass takes a snapshot of the manager's
 * pending cleanup paths and loads the stored gallery mappings. For each mapping it then decides
 * whether to restore a resolution backup, publish a valid target to the gallery, requeue the
 * source, or mark the mapping failed or completed. Next it walks the snapshotted target paths,
 * finds each original from the stabilized file name, and starts a gallery replace for any target
 * that has no mapping yet. All state is read from and written to the manager and its mapping
 * store, which other code uses under the same locks.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.os.SystemClock;
import android.text.TextUtils;


import app.util3.AppUtils;
import app.bluetooth.BtConnectionRegistry;
import com.dravelio.base.utils.FileMover;
import com.dravelio.base.utils.FileUtils;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;
import json.JsonUtils;
import app.binding.DeviceCache;
import app.session.PrefixFilenameFilter;
import text.StringUtils;
import app.log.AppLog;
import app.reminder.StateNames;
import text.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Variant 0 recovers stabilize work left over from earlier runs, first from stored mappings and
 * then from candidate target files. Any other variant only calls processNextTask.
 */
public final class PendingMappingRecoveryTask implements io.reactivex.rxjava3.functions.Action {
    public final int variant;
    /**
     * The manager supplies the pending path set, the mapping store, the current task and every
     * queueing and publishing call used below.
     */
    public final StabilizeManager manager;

    public PendingMappingRecoveryTask(StabilizeManager manager, int variant) {
        this.variant = variant;
        this.manager = manager;
    }

    @Override
    public final void run() {
        StabilizeTask stabilizeTask;
        switch (this.variant) {
            case 0: {
                StabilizeManager stabilizeManager = this.manager;
                // Read here and used only by the final cost log, so the logged time covers the
                // snapshot, the mapping loop and the candidate loop.
                long startMs = SystemClock.elapsedRealtime();
                Set candidates;
                // Copy and clear under pendingLock, so targets added during this pass are kept
                // for the next one. LinkedHashSet keeps their order and drops duplicates.
                synchronized (stabilizeManager.pendingLock) {
                    candidates = new LinkedHashSet<>(stabilizeManager.pendingCleanupPaths);
                    stabilizeManager.pendingCleanupPaths.clear();
                }
                StabilizeGalleryMappingStore stabilizeGalleryMappingStore = stabilizeManager.mappingStore;
                ArrayList<StabilizeGalleryMapping> pending;
                // The store lock is held only while the mappings load. The per-mapping work below
                // runs without it, so a stored mapping may change after it was loaded.
                synchronized (stabilizeGalleryMappingStore.lock) {
                    long loadStartMs = SystemClock.elapsedRealtime();
                    pending = new ArrayList<>();
                    for (String key : stabilizeGalleryMappingStore.prefs.getAll().keySet()) {
                        if (!key.startsWith("mapping:")) {
                            continue;
                        }
                        // The substring drops the 8-character "mapping:" prefix, so a key
                        // "mapping:abc" is loaded as "abc". Keys without that prefix are ignored,
                        // and entries that fail to load (null) are left out of the list.
                        StabilizeGalleryMapping loadedMapping = stabilizeGalleryMappingStore.loadMapping(key.substring(8));
                        if (loadedMapping != null) {
                            pending.add(loadedMapping);
                        }
                    }
                    AppLog.logDebug("m", "loadPending: count=" + pending.size() + ", costMs=" + (SystemClock.elapsedRealtime() - loadStartMs));
                }
                for (StabilizeGalleryMapping stabilizeGalleryMapping : pending) {
                    if (stabilizeGalleryMapping == null || TextUtils.isEmpty(stabilizeGalleryMapping.sourcePath)) {
                        continue;
                    }
                    // A source that is already queued or being processed, or that is the current
                    // task's source, is left alone so recovery never starts a second job on it.
                    // currentTask is read once into stabilizeTask, so the null check and the path
                    // compare see the same object.
                    if (stabilizeManager.isInProgress(stabilizeGalleryMapping.sourcePath) || ((stabilizeTask = stabilizeManager.currentTask) != null && TextUtils.equals(stabilizeTask.sourcePath, stabilizeGalleryMapping.sourcePath))) {
                        StringUtils.appendAndLog(new StringBuilder("recoverPendingMapping skip active/finalizing task, source = ").append(stabilizeGalleryMapping.sourcePath).append(", status = "), stabilizeGalleryMapping.status);
                        continue;
                    }
                    // Mappings whose last error counts as permanent are skipped on every pass and
                    // never retried here.
                    if (StabilizeManager.isPermanentFailure(stabilizeGalleryMapping.lastError)) {
                        StringUtils.appendAndLog(new StringBuilder("recoverPendingMapping skip permanent failure, source = ").append(stabilizeGalleryMapping.sourcePath).append(", error = "), stabilizeGalleryMapping.lastError);
                        continue;
                    }
                    File sourceFile = stabilizeGalleryMapping.getSourceFile();
                    File targetFile = stabilizeGalleryMapping.getTargetFile();
                    // Captured before any backup restore. It is true when the source path is
                    // missing or is not a regular file, and the keep-files check further down
                    // relies on it.
                    boolean sourceNotFile = sourceFile != null && !sourceFile.isFile();
                    boolean sourceAvailable;
                    // A backup search runs only when the source path does not exist. A path that
                    // exists but is not a regular file goes to the else branch and counts as
                    // unavailable.
                    if (sourceFile != null && !sourceFile.exists()) {
                        // The source is gone: look for the backup kept while its resolution was interpolated.
                        File backupFile = null;
                        File parentFile = sourceFile.getParentFile();
                        findBackup:
                        if (parentFile != null) {
                            String name = sourceFile.getName();
                            String backupPrefix = StringUtils.concat(name, ".resolution_backup_");
                            File stabilizeDir = JsonUtils.childDir(sourceFile, "stabilize");
                            if (targetFile != null) {
                                String targetName = targetFile.getName();
                                String nameSuffix = Strings.concat("_", name);
                                if (targetName.startsWith(".tmp_resolution_") && targetName.endsWith(nameSuffix)) {
                                    // 16 is the length of ".tmp_resolution_". Example: target
                                    // ".tmp_resolution_42_clip.mp4" with source "clip.mp4" gives
                                    // the suffix "_clip.mp4" and the token "42".
                                    String token = targetName.substring(16, targetName.length() - nameSuffix.length());
                                    if (!TextUtils.isEmpty(token)) {
                                        // Tried in order: buildResolutionBackupFile, then the backup
                                        // directory, then the parent folder, each as
                                        // "<name>.resolution_backup_<token>". The first regular
                                        // file found wins.
                                        backupFile = StabilizeManager.buildResolutionBackupFile(sourceFile, token);
                                        if (backupFile != null && backupFile.isFile()) {
                                            break findBackup;
                                        }
                                        File backupDir = StabilizeManager.getStabilizeCacheDir(sourceFile);
                                        if (backupDir == null) {
                                            backupFile = null;
                                        } else {
                                            backupFile = new File(backupDir, StringUtils.concat(backupPrefix, token));
                                        }
                                        if (backupFile != null && backupFile.isFile()) {
                                            break findBackup;
                                        }
                                        backupFile = new File(parentFile, StringUtils.concat(backupPrefix, token));
                                        if (backupFile.isFile()) {
                                            break findBackup;
                                        }
                                    }
                                }
                            }
                            // Fallback when no token-named backup exists: collect every regular
                            // file starting with "<name>.resolution_backup_" in the three folders.
                            // File equality goes by path, so if two of the folders are the same,
                            // its files are counted once.
                            HashSet<File> matches = new HashSet<>();
                            File[] searchDirs = {stabilizeDir, StabilizeManager.getStabilizeCacheDir(sourceFile), parentFile};
                            for (File searchDir : searchDirs) {
                                if (searchDir != null) {
                                    File[] found = searchDir.listFiles(new PrefixFilenameFilter(backupPrefix, 3));
                                    if (found != null) {
                                        for (File candidate : found) {
                                            if (candidate.isFile()) {
                                                matches.add(candidate);
                                            }
                                        }
                                    }
                                }
                            }
                            // A backup is used only when exactly one candidate exists. With
                            // several candidates the result would be a guess, so none is restored.
                            if (matches.size() == 1) {
                                backupFile = matches.iterator().next();
                            } else {
                                if (matches.size() > 1) {
                                    AppLog.logTrace("restore resolution backup ambiguous, source = " + sourceFile.getAbsolutePath());
                                }
                                backupFile = null;
                            }
                        }
                        // A zero-length backup counts as no backup, so an empty file is never
                        // moved over the source.
                        if (backupFile == null || !backupFile.isFile() || backupFile.length() <= 0L) {
                            sourceAvailable = false;
                        } else if (!FileMover.move(backupFile, sourceFile)) {
                            AppLog.logTrace("restore resolution backup failed, source = " + sourceFile.getAbsolutePath() + ", backup = " + backupFile.getAbsolutePath());
                            sourceAvailable = false;
                        } else if (!StabilizeManager.isValidStabilizedVideo(sourceFile, "recover_resolution_backup")) {
                            if (!FileMover.move(sourceFile, backupFile)) {
                                AppLog.logTrace("restore resolution backup rollback failed, source = " + sourceFile.getAbsolutePath() + ", backup = " + backupFile.getAbsolutePath());
                            }
                            sourceAvailable = false;
                        } else {
                            AppLog.logInfoDefault("restore resolution backup success, source = " + sourceFile.getAbsolutePath());
                            sourceAvailable = true;
                        }
                    } else {
                        sourceAvailable = sourceFile != null && sourceFile.isFile();
                    }
                    // Keep the files while a backup is still left for a later restore.
                    if (sourceNotFile && !sourceAvailable && sourceFile != null && sourceFile.getParentFile() != null) {
                        String backupPrefix = sourceFile.getName() + ".resolution_backup_";
                        File stabilizeDir = JsonUtils.childDir(sourceFile, "stabilize");
                        File[] backups;
                        boolean backupLeft = true;
                        if (stabilizeDir == null || (backups = stabilizeDir.listFiles(new PrefixFilenameFilter(backupPrefix, 4))) == null || backups.length <= 0) {
                            File backupDir = StabilizeManager.getStabilizeCacheDir(sourceFile);
                            File[] dirBackups;
                            if (backupDir == null) {
                                dirBackups = null;
                            } else {
                                dirBackups = backupDir.listFiles(new PrefixFilenameFilter(backupPrefix, 5));
                            }
                            if (dirBackups == null || dirBackups.length <= 0) {
                                File[] parentBackups = sourceFile.getParentFile().listFiles(new PrefixFilenameFilter(backupPrefix, 6));
                                if (parentBackups == null || parentBackups.length <= 0) {
                                    backupLeft = false;
                                }
                            }
                        }
                        if (backupLeft) {
                            stabilizeGalleryMappingStore.markFailed(stabilizeGalleryMapping.sourcePath, "resolution_backup_restore_failed");
                            AppLog.logTrace("recoverPendingMapping keep files for backup recovery, source = " + stabilizeGalleryMapping.sourcePath);
                            continue;
                        }
                    }
                    // Computed after a possible restore, so a source brought back from its backup
                    // counts as valid here.
                    boolean sourceValid = sourceFile != null && sourceFile.exists() && sourceFile.isFile();
                    // The target must exist as a regular file and also pass the stabilized-video
                    // check under the "recover_pending_mapping" reason.
                    boolean targetValid = targetFile != null && targetFile.exists() && targetFile.isFile() && StabilizeManager.isValidStabilizedVideo(targetFile, "recover_pending_mapping");
                    // Mappings whose backend is neither BK value take this branch and always end
                    // with continue. BK mappings skip it and reach the published-status check
                    // below.
                    if (!TextUtils.equals(stabilizeGalleryMapping.processingBackend, "bk_avi_enhance") && !TextUtils.equals(stabilizeGalleryMapping.processingBackend, "bk_sdk_visual")) {
                        if (targetValid) {
                            if (sourceValid) {
                                // A temporary resolution target is replaced with the mapping's
                                // sourceName and callback variant 0. Any other target goes through
                                // the regular pending-mapping replace with variant 1 and no name.
                                if (targetFile.getName().startsWith(".tmp_resolution_")) {
                                    stabilizeManager.replaceGalleryVideoAsync(stabilizeGalleryMapping.sourcePath, targetFile.getAbsolutePath(), "recover_resolution_interpolation", stabilizeGalleryMapping.sourceName, new GalleryReplaceCallback(stabilizeManager, stabilizeGalleryMapping, targetFile, 0));
                                    continue;
                                }
                                stabilizeManager.replaceGalleryVideoAsync(stabilizeGalleryMapping.sourcePath, targetFile.getAbsolutePath(), "recover_pending_mapping", null, new GalleryReplaceCallback(stabilizeManager, stabilizeGalleryMapping, targetFile, 1));
                                continue;
                            }
                            // The source is gone but the target is good, so the target is saved
                            // under the source's name. The temporary file is deleted and the
                            // mapping completed only if that save succeeds. Otherwise the mapping
                            // is left unchanged for a later pass.
                            if (stabilizeManager.saveTargetAsSourceName(stabilizeGalleryMapping, targetFile, "recover_source_lost_target_valid", StabilizeManager.resolveSourcePath(targetFile, stabilizeGalleryMapping.sourcePath, null))) {
                                if (targetFile.getName().startsWith(".tmp_resolution_") && targetFile.exists() && !targetFile.delete()) {
                                    AppLog.logWarnDefault("recover resolution interpolation temp cleanup failed, path = " + targetFile.getAbsolutePath());
                                }
                                stabilizeGalleryMappingStore.markCompleted(stabilizeGalleryMapping.sourcePath);
                            }
                            continue;
                        }
                        if (sourceValid) {
                            // The two entries of the returned array are passed as the second and
                            // third arguments to addTaskForFile.
                            String[] codecInfo = StabilizeManager.findGyroAndFramePaths(sourceFile);
                            String firstCodec = codecInfo[0];
                            String secondCodec = codecInfo[1];
                            // The mode is the codec mode that a failed attempt records (device
                            // kind, connection and stabilize switch), so a changed mode retries.
                            String retryMode = StabilizeManager.currentCodecMode();
                            // The cooldown check comes first. Only when there is no cooldown and
                            // auto retry is not skipped is the status set to PROCESSING, with the
                            // error cleared, before the source is queued again.
                            if (stabilizeManager.isCodecRetryCooldown(stabilizeGalleryMapping.sourcePath, StabilizeManager.currentCodecMode())) {
                                StringUtils.appendAndLog(new StringBuilder("recoverPendingMapping skip codec retry cooldown, source = "), stabilizeGalleryMapping.sourcePath);
                            } else if (!stabilizeGalleryMappingStore.shouldSkipAutoRetry(sourceFile, stabilizeGalleryMapping.sourcePath, retryMode)) {
                                StringUtils.appendAndLog(new StringBuilder("recoverPendingMapping requeue source, source = ").append(stabilizeGalleryMapping.sourcePath).append(", status = "), stabilizeGalleryMapping.status);
                                stabilizeGalleryMappingStore.updateStatus(stabilizeGalleryMapping.sourcePath, "PROCESSING", "");
                                stabilizeManager.addTaskForFile(sourceFile, codecInfo[0], codecInfo[1], false);
                            } else {
                                StringUtils.appendAndLog(new StringBuilder("recoverPendingMapping skip auto retry, mode = ").append(retryMode).append(", source = "), stabilizeGalleryMapping.sourcePath);
                            }
                            continue;
                        }
                        // A mapping that already records this failure is not written again, which
                        // avoids a store update on every pass.
                        if (TextUtils.equals(stabilizeGalleryMapping.status, "FAILED") && TextUtils.equals(stabilizeGalleryMapping.lastError, "source_lost_target_invalid")) {
                            continue;
                        }
                        // Neither a source nor a valid target is left, so the mapping is failed
                        // with "source_lost_target_invalid". The check above matches this on later
                        // passes.
                        stabilizeGalleryMappingStore.markFailed(stabilizeGalleryMapping.sourcePath, "source_lost_target_invalid");
                        continue;
                    }
                    // A BK mapping that is already published with a valid target is completed and
                    // its source cleaned up. The exception is the AVI-enhance backend when
                    // needsRevalidation reports true for the source: that mapping is reset and
                    // falls through to be processed again.
                    if ((TextUtils.equals(stabilizeGalleryMapping.status, "BK_AVI_ENHANCE_PUBLISHED") || TextUtils.equals(stabilizeGalleryMapping.status, "BK_SDK_PUBLISHED")) && targetValid) {
                        if (!TextUtils.equals(stabilizeGalleryMapping.processingBackend, "bk_avi_enhance") || !FileUtils.needsRevalidation(sourceFile)) {
                            stabilizeGalleryMappingStore.markCompleted(stabilizeGalleryMapping.sourcePath);
                            stabilizeManager.cleanupSourceAfterPublish(targetFile, stabilizeGalleryMapping.sourcePath);
                            continue;
                        }
                        stabilizeGalleryMappingStore.resetForReprocess(stabilizeGalleryMapping.sourcePath);
                    }
                    // BK mappings still being processed, or whose source is not a valid file, wait
                    // for a later pass.
                    if (stabilizeGalleryMappingStore.isBackendProcessing(stabilizeGalleryMapping.sourcePath) || !sourceValid) {
                        continue;
                    }
                    // The BK reprocess path handles only AVI sources. Any other source is failed
                    // with an error that begins with "permanent_stabilize_failure:".
                    if (!AviCoverLoader.isAviPath(sourceFile.getAbsolutePath())) {
                        stabilizeGalleryMappingStore.markFailed(stabilizeGalleryMapping.sourcePath, "permanent_stabilize_failure:legacy_bk_sdk_visual_not_avi");
                        StringUtils.appendAndLog(new StringBuilder("recoverPendingMapping skip legacy non-avi BK source, path = "), stabilizeGalleryMapping.sourcePath);
                        continue;
                    }
                    // The mapping is marked AVI-pending even during cooldown. The BK AVI task (with
                    // its stabilizing mark) is queued only outside cooldown and when auto retry is
                    // not skipped.
                    stabilizeGalleryMappingStore.markAviPending(stabilizeGalleryMapping.sourcePath);
                    if (!stabilizeManager.isCodecRetryCooldown(stabilizeGalleryMapping.sourcePath, "bk_avi_enhance")) {
                        String aviSourcePath = stabilizeGalleryMapping.sourcePath;
                        boolean enhanceEnabled = DeviceCache.isBkVideoEnhancementEnabled();
                        boolean stabilizeEnabled = DeviceCache.isVideoStabilizationEnabled();
                        // The retry mode is "bk_avi_enhance" only when both enhancement and
                        // stabilization are on. For example, with enhancement on and stabilization
                        // off the mode is "bk_avi_transcode".
                        if (stabilizeGalleryMappingStore.shouldSkipAutoRetry(sourceFile, aviSourcePath, enhanceEnabled && stabilizeEnabled ? "bk_avi_enhance" : "bk_avi_transcode")) {
                            continue;
                        }
                        stabilizeManager.addTask(stabilizeGalleryMapping.sourcePath, null, null, false, true);
                    }
                }
                // Second pass: targets from the pending cleanup snapshot. This handles a
                // stabilized file that exists on disk, sits next to its original and has no stored
                // mapping.
                for (String targetPath : (Set<String>) candidates) {
                    if (TextUtils.isEmpty(targetPath)) {
                        continue;
                    }
                    File file = new File(targetPath);
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }
                    File parentFile = file.getParentFile();
                    File sourceFile = null;
                    if (parentFile != null) {
                        // The original sits next to the stabilized copy, without its prefix.
                        String name = file.getName();
                        String originalName = null;
                        // The substring lengths 11, 12 and 14 match the three prefixes, so
                        // "ff-stabilized-a.mp4" gives "a.mp4". A name that is only a prefix gives
                        // an empty name and no source file.
                        if (name.startsWith("stabilized-")) {
                            originalName = name.substring(11);
                        } else if (name.startsWith("6stabilized-")) {
                            originalName = name.substring(12);
                        } else if (name.startsWith("ff-stabilized-")) {
                            originalName = name.substring(14);
                        }
                        if (!TextUtils.isEmpty(originalName)) {
                            sourceFile = new File(parentFile, originalName);
                        }
                    }
                    if (sourceFile == null || !sourceFile.exists() || !sourceFile.isFile()) {
                        continue;
                    }
                    String absolutePath = sourceFile.getAbsolutePath();
                    // Sources that already have a mapping were handled by the first loop. Targets
                    // that fail the stabilized-video check are not published.
                    if (stabilizeGalleryMappingStore.findMapping(absolutePath) != null || !StabilizeManager.isValidStabilizedVideo(file, "recoverGalleryReplaceIfNeeded")) {
                        continue;
                    }
                    if (stabilizeManager.isInProgress(absolutePath) || ((stabilizeTask = stabilizeManager.currentTask) != null && TextUtils.equals(stabilizeTask.sourcePath, absolutePath))) {
                        AppLog.logMessage("recoverGalleryReplaceIfNeeded skip active/finalizing source, source = " + absolutePath + ", target = " + targetPath);
                        continue;
                    }
                    // The mapping is created and the target recorded in the store before the async
                    // replace starts, so the replace callback and later passes find a stored
                    // mapping for this source.
                    stabilizeManager.ensureGalleryMapping(sourceFile);
                    stabilizeGalleryMappingStore.markTargetReady(file, absolutePath);
                    AppLog.logMessage("recoverGalleryReplaceIfNeeded start, source = " + absolutePath + ", target = " + targetPath);
                    stabilizeManager.replaceGalleryVideoAsync(absolutePath, targetPath, "stabilize_recover_after_restart", null, new GalleryRecoveryCallback(stabilizeManager, absolutePath, targetPath, 0));
                }
                StateNames.logLongWithBuilder(new StringBuilder("recoverPendingGalleryMappings: pendingCount=").append(pending.size()).append(", candidateCount=").append(candidates.size()).append(", costMs="), SystemClock.elapsedRealtime() - startMs, "G");
                return;
            }
            default:
                // Any other variant moves the manager's queue forward instead of recovering.
                this.manager.processNextTask();
                return;
        }
    }
}
