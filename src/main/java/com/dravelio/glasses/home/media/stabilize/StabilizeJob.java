/*
 * Packs two unrelated deferred jobs into one Action, selected by kind. Kind 0 finalizes a
 * stabilized video: it validates the target file and moves the gallery mapping to target-ready. It
 * then replaces the gallery item, saves the target under the source name, completes an interrupted
 * replacement or records a permanent failure, and each path reports its outcome once through
 * FinalizeCallback. Kind 1 stores two gyro config payloads for a firmware type under the app's
 * files directory. Both constructors reuse the same generic fields, so the field names fit only
 * the kind 0 meaning.
 */
package com.dravelio.glasses.home.media.stabilize;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;
import gyroconfig.ConfigSyncHelper;

import java.io.File;

public final class StabilizeJob implements Action {
    /**
     * 0 selects gallery finalization and any other value selects the config save; the constructors
     * set only 0 or 1.
     */
    public final int kind;
    /**
     * Holds a StabilizeManager for kind 0 and a ConfigSyncHelper for kind 1; run casts it back.
     */
    public final Object owner;
    /**
     * Holds the FinalizeCallback for kind 0 and the application Context for kind 1.
     */
    public final Object host;
    public final String sourcePath;
    public final String targetPath;
    public final String reason;
    /**
     * For kind 0 this holds an optional display name or key for the replaced item. For kind 1 it
     * holds the fetched built-in config, saved as the second payload.
     */
    public final String audioPath;

    /**
     * For kind 1, firmware type, video type, update mode and fetched config land in sourcePath,
     * targetPath, reason and audioPath, in that order.
     */
    public StabilizeJob(ConfigSyncHelper owner, Context appContext, String firmwareType, String videoType, String updateMode, String fetchedBuiltInConfig) {
        this.kind = 1;
        this.owner = owner;
        this.host = appContext;
        this.sourcePath = firmwareType;
        this.targetPath = videoType;
        this.reason = updateMode;
        this.audioPath = fetchedBuiltInConfig;
    }

    public StabilizeJob(FinalizeCallback callback, StabilizeManager owner, String sourcePath, String targetPath, String reason, String key) {
        this.kind = 0;
        this.owner = owner;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.reason = reason;
        this.host = callback;
        this.audioPath = key;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                StabilizeJob stabilizeJob = this;
                StabilizeManager manager = (StabilizeManager) stabilizeJob.owner;
                String sourcePath = stabilizeJob.sourcePath;
                File source = new File(sourcePath);
                String targetPath = stabilizeJob.targetPath;
                File target = new File(targetPath);
                String reason = stabilizeJob.reason;
                FinalizeCallback callback = (FinalizeCallback) stabilizeJob.host;
                StabilizeGalleryMappingStore mappingStore = manager.mappingStore;
                // A missing or non-regular target fails fast with a reason-tagged failure. For
                // example, reason "retry" stores "target_not_exist:retry" and reports false.
                if (!target.exists() || !target.isFile()) {
                    AppLog.logTrace("replaceGalleryVideoAsync skip, target video not exist, reason = " + reason + ", target = " + targetPath);
                    mappingStore.markFailed(sourcePath, "target_not_exist:".concat(reason));
                    callback.onFinalized(false);
                    return;
                }
                if (!StabilizeManager.isValidStabilizedVideo(target, reason)) {
                    mappingStore.markFailed(sourcePath, "target_invalid:".concat(reason));
                    callback.onFinalized(false);
                    return;
                }
                // The mapping is read before markTargetReady runs, so the two recovery flags
                // describe the mapping as it stood before this call.
                StabilizeGalleryMapping mapping = manager.ensureGalleryMapping(source);
                boolean mappingRetryReplacing = mapping != null && "REPLACING".equals(mapping.status);
                boolean publishRecoveryReplacing = mapping != null && mapping.originalPublishFailed;

                StabilizeGalleryMapping galleryMapping = mappingStore.markTargetReady(target, sourcePath);
                if (galleryMapping == null) {
                    mappingStore.markFailed(sourcePath, "mapping_missing:".concat(reason));
                    callback.onFinalized(false);
                    return;
                }
                // While the gallery item still exists, the live item is replaced; otherwise only
                // the recovery branch below can succeed.
                if (manager.isGalleryItemPresent(galleryMapping)) {
                    String displayName = stabilizeJob.audioPath;
                    // With the source file gone, the audio-based replacement is used instead,
                    // keyed by resolveSourcePath.
                    if (!source.exists() || !source.isFile()) {
                        String sourceKey = StabilizeManager.resolveSourcePath(target, sourcePath, displayName);
                        callback.onFinalized(manager.saveTargetAsSourceName(galleryMapping, target, reason, sourceKey));
                        return;
                    }
                    // Status becomes REPLACING before the replace call. If the job stops midway, a
                    // later run reads REPLACING into mappingRetryReplacing and takes the
                    // interrupted-replace branch.
                    mappingStore.updateStatus(sourcePath, "REPLACING", "");
                    boolean replaced;
                    // Without an explicit display name the target file name is used
                    if (TextUtils.isEmpty(displayName)) {
                        replaced = manager.galleryPublisher.replaceVideoInGallery(galleryMapping.galleryUri, galleryMapping.sourceName,
                                galleryMapping.sourceSize, source, target, galleryMapping.albumName, target.getName());
                    } else {
                        replaced = manager.galleryPublisher.replaceVideoInGallery(galleryMapping.galleryUri, galleryMapping.sourceName,
                                galleryMapping.sourceSize, source, target, galleryMapping.albumName, displayName);
                    }
                    AppLog.logMessage("replaceGalleryVideoAsync finish, reason = " + reason
                            + ", updated = " + replaced
                            + ", source = " + sourcePath
                            + ", target = " + targetPath);
                    // Only a failed replace touches the store here; success is reported through
                    // the callback and the log.
                    if (!replaced) {
                        mappingStore.markFailed(sourcePath, "replace_failed:".concat(reason));
                    }
                    callback.onFinalized(replaced);
                    return;
                }
                // When the gallery item is gone but a replace was in progress or the original
                // publish failed, the manager finishes the replacement. The key is resolved from
                // the mapping's own source path with no display name.
                if (mappingRetryReplacing || publishRecoveryReplacing) {
                    String sourceKey = StabilizeManager.resolveSourcePath(target, galleryMapping.sourcePath, null);
                    callback.onFinalized(manager.completeInterruptedGalleryReplace(galleryMapping, target, reason, sourceKey));
                    return;
                }
                AppLog.logMessage("replaceGalleryVideoAsync skip missing gallery source, reason = " + reason
                        + ", source = " + sourcePath);
                // Any other missing gallery item is recorded under the permanent_stabilize_failure
                // prefix.
                mappingStore.markFailed(sourcePath, "permanent_stabilize_failure:gallery_source_missing:".concat(reason));
                callback.onFinalized(false);
                return;
            }
            default: {
                StabilizeJob asyncJob = this;
                String firmwareType = asyncJob.sourcePath;
                String videoType = asyncJob.targetPath;
                String updateMode = asyncJob.reason;
                String fetchedBuiltInConfig = asyncJob.audioPath;
                // Kind 1 has no callback, so every early exit only logs a warning.
                if (TextUtils.isEmpty(firmwareType)) {
                    AppLog.logWarn("GyroStabilizeSyncManager", "firmwareType is empty, skip download");
                    return;
                }
                // videoType picks the config type: six_axis gives 1, standard_video or bk_video
                // give 2, and anything else, null included, stays 0 and stops.
                int configType = 0;
                if ("six_axis".equals(videoType)) {
                    configType = 1;
                } else if ("standard_video".equals(videoType) || "bk_video".equals(videoType)) {
                    configType = 2;
                }
                if (configType == 0) {
                    AppLog.logWarn("GyroStabilizeSyncManager", "unsupported videoType, skip remote config: " + videoType);
                    return;
                }
                Context context = (Context) asyncJob.host;
                // Type 1 files go under gyro_calib and type 2 under image_stabilize_config, both
                // inside the app's private files directory.
                File targetDir = new File(context.getFilesDir(), configType == 1 ? "gyro_calib" : "image_stabilize_config");
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                // Two saves per run for the same type and firmware: the fourth argument 1 pairs
                // with updateMode, and 2 pairs with fetchedBuiltInConfig.
                ConfigSyncHelper.saveGyroConfig(targetDir, configType, firmwareType, 1, updateMode);
                ConfigSyncHelper.saveGyroConfig(targetDir, configType, firmwareType, 2, fetchedBuiltInConfig);
                return;
            }
        }
    }
}
