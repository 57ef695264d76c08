/*
 * Runs as an RxJava completion action once a BK AVI output file has been written. It marks the
 * mapping for the source path as target-ready, publishes the output to the gallery through the
 * manager, and then logs the task id, whether stabilization was applied, the elapsed time and the
 * output's name and size. All inputs are captured at construction, so the action can be scheduled
 * and run later.
 */
package com.dravelio.glasses.home.media.stabilize;

import io.reactivex.rxjava3.functions.Action;
import app.log.AppLog;

import java.io.File;

public final class BkAviFinishTask implements Action {
    public final File outputFile;
    public final StabilizeManager stabilizer;
    public final String sourcePath;
    public final boolean stabilizationApplied;
    public final StabilizeTask task;
    public final long startTimeMillis;

    public BkAviFinishTask(StabilizeManager service, String str, File file, StabilizeTask task, boolean stabilizationApplied, long startTimeMillis) {
        this.stabilizer = service;
        this.sourcePath = str;
        this.outputFile = file;
        this.task = task;
        this.stabilizationApplied = stabilizationApplied;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public final void run() {
        StabilizeManager stabilizer = this.stabilizer;
        String sourcePath = this.sourcePath;
        File outputFile = this.outputFile;
        StabilizeTask task = this.task;
        boolean stabilizationApplied = this.stabilizationApplied;
        long startTimeMillis = this.startTimeMillis;
        stabilizer.mappingStore.markTargetReady(outputFile, sourcePath);
        stabilizer.publishBkAviEnhancedToGallery(outputFile, sourcePath);
        // Elapsed time is measured from the startTimeMillis captured by the caller. For example, a
        // start of 10000 and a current time of 12500 logs elapsedMs=2500. The size is the output
        // length in bytes, read after publishing.
        AppLog.logInfoDefault("BK AVI output success, taskId=" + task.taskId + ", stabilizationApplied=" + stabilizationApplied + ", elapsedMs=" + (System.currentTimeMillis() - startTimeMillis) + ", output=" + outputFile.getName() + ", size=" + outputFile.length());
    }
}
