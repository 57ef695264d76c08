/*
 * Completion listener for the step that writes the .trf transforms file. When the .trf is usable,
 * it prepares an ff-stabilized- cache output named after the source and starts the
 * vidstab_transform step. That step is an ffmpeg run that applies the transforms to the source and
 * encodes H.264 at 15M with copied audio. If the step failed, or the cache output cannot be
 * prepared, the .trf is deleted and StabilizeManager is told the task failed.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.format.LogFormatter;
import app.keepalive.DurationFormatter;
import app.log.AppLog;
import text.StringUtils;

import java.io.File;
import java.util.Locale;

public final class StabilizeTransformTask implements StabilizeStepListener {
    public final FfmpegStabilizeVideoTask helper;
    public final String trfPath;
    public final StabilizeTask task;
    public final String pendingPath;
    public final long startTime;

    public StabilizeTransformTask(FfmpegStabilizeVideoTask stabilizeHelper, String trfPath, StabilizeTask stabilizeTask, String pendingPath, long startTime) {
        this.helper = stabilizeHelper;
        this.trfPath = trfPath;
        this.task = stabilizeTask;
        this.pendingPath = pendingPath;
        this.startTime = startTime;
    }

    @Override
    public void complete(String reason, boolean success) {
        boolean succeeded;
        FfmpegStabilizeVideoTask stabilizeHelper = this.helper;
        File file = new File(this.trfPath);
        StabilizeTask mediaTask = this.task;
        String pendingPath = this.pendingPath;
        // Success needs both the step result and FfmpegStabilizeVideoTask.isUsableFile accepting the .trf file.
        if (!success || !FfmpegStabilizeVideoTask.isUsableFile(file)) {
            succeeded = false;
        } else {
            succeeded = true;
        }
        if (succeeded) {
            File resolvedCachePath = new File(mediaTask.sourcePath);
            // Example: a source of /x/clip.avi gives the name ff-stabilized-clip.avi, which
            // cachePath places for this task.
            String resolve = FfmpegStabilizeVideoTask.cachePath(mediaTask, "ff-stabilized-" + resolvedCachePath.getName());
            if (!FfmpegStabilizeVideoTask.prepareOutput(mediaTask, resolve, "vidstab_transform")) {
                FfmpegStabilizeVideoTask.deleteQuietly(this.trfPath);
                // The .trf is removed first, and the failure then carries a fixed reason instead
                // of the step's reason.
                StabilizeManager.getInstance().onTaskFailure(this.task, this.pendingPath, "prepare stabilized cache output failed");
            } else {
                Locale locale = Locale.US;
                int cpuCoreCount = MediaStabilizeUtils.threadCount();
                StringBuilder sb = LogFormatter.buildCommandStart(cpuCoreCount, cpuCoreCount, "-y -threads ", " -filter_threads ", " -i ");
                // The filter reads transforms from trfPath; smoothing 30 averages over
                // neighbouring frames, maxangle 0.3 and maxshift 8 bound each correction, and
                // optzoom=1 with crop=black handles the borders.
                StringUtils.appendArgs(sb, mediaTask.sourcePath, " ", LogFormatter.buildFilter("-vf vidstabtransform=input=", this.trfPath, ":smoothing=30:maxangle=0.3:maxshift=8:optzoom=1:crop=black"), " -c:v libx264 -preset veryfast -threads ");
                LogFormatter.appendTail(sb, cpuCoreCount, " -filter_threads ", cpuCoreCount, " -b:v 15M -movflags +faststart -c:a copy ");
                sb.append(resolve);
                String command = sb.toString();
                AppLog.logMessage("FfmpegStabilizeVideoTask, 开始生成防抖视频, taskId=" + this.task.taskId + ", command=" + command);
                long currentTimeMillis = System.currentTimeMillis();
                // trfPath is passed on to the StabilizeStepCallback together with the pending path
                // and 1, rather than deleted here.
                stabilizeHelper.runStage(mediaTask, "vidstab_transform", command, this.task.sourcePath, resolve, new StabilizeStepCallback(stabilizeHelper, resolve, currentTimeMillis, mediaTask, pendingPath, this.trfPath, 1));
            }
            // Duration runs from startTime until after the branch above has returned.
            AppLog.logInfoDefault("FfmpegStabilizeVideoTask, 生成transforms.trf成功, taskId=" + this.task.taskId + "; duration = " + DurationFormatter.formatDuration(System.currentTimeMillis() - this.startTime));
            return;
        }
        // The failure is reported before FfmpegStabilizeVideoTask.deleteQuietly runs on the .trf path.
        StabilizeManager.getInstance().onTaskFailure(this.task, this.pendingPath, reason);
        FfmpegStabilizeVideoTask.deleteQuietly(this.trfPath);
    }
}
