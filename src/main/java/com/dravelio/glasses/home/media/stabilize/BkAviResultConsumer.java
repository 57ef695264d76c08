/*
 * Each call logs the finished BK AVI task with its entry key, then passes the captured source and
 * output paths to one of the three MediaOperations calls, chosen by the published and processed
 * flags fixed at construction.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.home.MediaOperations;
import app.log.AppLog;

import java.util.function.BiConsumer;

/**
 * For each registered MediaOperations, shows a finished BK AVI task: a published output replaces
 * the source (marked stabilized when it was processed), a failed one clears the source's mark.
 */
public final class BkAviResultConsumer implements BiConsumer {
    public final StabilizeManager manager;
    public final boolean published;
    public final String sourcePath;
    public final boolean processed;
    public final StabilizeTask task;
    public final String outputPath;

    public BkAviResultConsumer(StabilizeManager manager, boolean published, String sourcePath, boolean processed, StabilizeTask task, String outputPath) {
        this.manager = manager;
        this.published = published;
        this.sourcePath = sourcePath;
        this.processed = processed;
        this.task = task;
        this.outputPath = outputPath;
    }

    @Override
    public final void accept(Object key, Object handler) {
        // The value of each entry must be a MediaOperations; any other type throws
        // ClassCastException here.
        MediaOperations operations = (MediaOperations) handler;
        AppLog.logMessage("StabilizeVideo onBkAviFinished, key = " + key + ", taskId = " + task.taskId
                + ", published = " + published + ", processed = " + processed + ", source = " + sourcePath);
        // Published is tested first, so processed only decides between deleteItem and removeItem
        // once the output was published; published=false with processed=true still ends in
        // deleteFile.
        if (!published) {
            operations.deleteFile(sourcePath, outputPath);
        } else if (processed) {
            operations.deleteItem(sourcePath, outputPath);
        } else {
            operations.removeItem(sourcePath, outputPath);
        }
    }
}
