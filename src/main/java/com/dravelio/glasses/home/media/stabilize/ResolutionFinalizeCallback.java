/*
 * Finishes a resolution-interpolation task once finalization reports back. It swaps in the
 * interpolated file, records completion or failure in the mapping store, and then runs removeTask
 * on both outcomes.
 */
package com.dravelio.glasses.home.media.stabilize;

import text.StringUtils;
import app.log.AppLog;

public final class ResolutionFinalizeCallback implements FinalizeCallback {
    public final StabilizeManager manager;
    public final String sourcePath;
    public final String targetPath;
    public final StabilizeTask task;
    public final StabilizeRemoveTask removeTask;

    public ResolutionFinalizeCallback(StabilizeManager manager, String sourcePath, String targetPath, StabilizeTask task, StabilizeRemoveTask removeTask) {
        this.manager = manager;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.task = task;
        this.removeTask = removeTask;
    }

    @Override
    public final void onFinalized(boolean updated) {
        StabilizeGalleryMappingStore stabilizeGalleryMappingStore = this.manager.mappingStore;
        String source = this.sourcePath;
        String target = this.targetPath;
        // Completed only when finalization reported an update and replaceWithInterpolatedFile succeeded.
        // Any other outcome is logged and marked failed.
        if (updated && StabilizeManager.replaceWithInterpolatedFile(source, target, this.task.taskId)) {
            stabilizeGalleryMappingStore.markCompleted(source);
        } else {
            StringBuilder message = StringUtils.builderOf("resolution interpolation finalization failed, source = ", source, ", target = ", target, ", updated = ");
            message.append(updated);
            AppLog.logTrace(message.toString());
            stabilizeGalleryMappingStore.markFailed(source, "resolution_interpolation_finalize_failed");
        }
        // Runs on both outcomes; removeTask's shared AtomicBoolean makes any repeat run do
        // nothing, so the publishing entry is removed only once.
        this.removeTask.run();
    }
}
