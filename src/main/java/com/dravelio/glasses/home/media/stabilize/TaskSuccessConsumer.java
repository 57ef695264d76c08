/*
 * A two-argument callback that, given a key and a MediaOperations, logs the key and asks
 * deleteItem to act on the stored source and target paths.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.format.LogFormatter;
import app.home.MediaOperations;

import java.util.function.BiConsumer;

public final class TaskSuccessConsumer implements BiConsumer {
    public final StabilizeTask task;
    public final String sourcePath;
    public final String targetPath;

    public TaskSuccessConsumer(StabilizeTask task, String sourcePath, String targetPath) {
        this.task = task;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        // Both arguments are cast unchecked, so other argument types throw ClassCastException.
        String key = (String) obj;
        MediaOperations mediaOperations = (MediaOperations) obj2;
        LogFormatter.log("StabilizeVideo onTaskSuccess, key = ", key);
        String taskId = this.task.taskId;
        mediaOperations.deleteItem(this.sourcePath, this.targetPath);
    }
}
