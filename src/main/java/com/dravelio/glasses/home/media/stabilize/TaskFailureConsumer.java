/*
 * Applies a task failure to each MediaOperations handler it receives. It writes a trace line with
 * the map key, the error message and both paths, then asks the handler to delete using the source
 * and target paths.
 */
package com.dravelio.glasses.home.media.stabilize;


import app.home.MediaOperations;
import app.log.AppLog;

import java.util.function.BiConsumer;

public final class TaskFailureConsumer implements BiConsumer {
    public final StabilizeTask task;
    public final String errorMessage;
    public final String sourcePath;
    public final String targetPath;

    public TaskFailureConsumer(StabilizeTask stabilizeTask, String str, String str2, String str3) {
        this.errorMessage = str;
        this.sourcePath = str2;
        this.targetPath = str3;
        this.task = stabilizeTask;
    }

    @Override
    public final void accept(Object key, Object operations) {
        String taskKey = (String) key;
        MediaOperations mediaOperations = (MediaOperations) operations;
        StringBuilder sb = new StringBuilder("StabilizeVideo onTaskFailure, key = ").append(taskKey).append(", error message : ").append(this.errorMessage).append("; \nsourceVideoPath = ");
        String str = this.sourcePath;
        StringBuilder sb2 = sb.append(str).append("; \ntargetVideoPath = ");
        String str2 = this.targetPath;
        AppLog.logTrace(sb2.append(str2).toString());
        String taskId = this.task.taskId;
        // The source path goes first and the target second; they come from the constructor's third
        // and fourth arguments.
        mediaOperations.deleteFile(str, str2);
    }
}
