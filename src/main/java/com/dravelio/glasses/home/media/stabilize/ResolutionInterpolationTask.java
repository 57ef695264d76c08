/*
 * Completion listener for the hardware resolution-interpolation step of a stabilize task. When
 * that step succeeds with a usable output, the upscaled file is handed on, either to
 * StabilizeManager when the task is in software-fallback mode or to helper.publish otherwise. When
 * it fails, the listener builds an ffmpeg command that rescales the input to targetSize with
 * lanczos and libx264. It runs that command through helper.runStage as the software step, and a
 * StabilizeStepCallback built with the same paths and 0 receives the result.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.format.LogFormatter;
import app.keepalive.DurationFormatter;
import app.log.AppLog;
import text.Strings;
import text.StringUtils;

import java.io.File;
import java.util.Locale;

public final class ResolutionInterpolationTask implements StabilizeStepListener {

    public final FfmpegStabilizeVideoTask helper;
    public final String outputPath;
    public final long startTime;
    public final StabilizeTask task;
    public final String inputPath;
    public final String pendingPath;
    /**
     * Width at index 0 and height at index 1, read only for the software scale filter.
     */
    public final int[] targetSize;

    public ResolutionInterpolationTask(FfmpegStabilizeVideoTask stabilizeHelper, String outputPath, long startTime, StabilizeTask stabilizeTask, String inputPath, String pendingPath, int[] targetSize) {
        this.helper = stabilizeHelper;
        this.outputPath = outputPath;
        this.startTime = startTime;
        this.task = stabilizeTask;
        this.inputPath = inputPath;
        this.pendingPath = pendingPath;
        this.targetSize = targetSize;
    }

    /**
     * Called when the hardware step ends; reason appears only in the fallback log line.
     */
    @Override
    public void complete(String reason, boolean success) {
        boolean succeeded;
        FfmpegStabilizeVideoTask stabilizeHelper = this.helper;
        File file = new File(this.outputPath);
        // Measured from startTime, so it covers the hardware step; it is used only for logging.
        String formatDuration = DurationFormatter.formatDuration(System.currentTimeMillis() - this.startTime);
        StabilizeTask mediaTask = this.task;
        String taskId = mediaTask.taskId;
        String inputPath = this.inputPath;
        String pendingPath = this.pendingPath;
        // Success needs both the step result and FfmpegStabilizeVideoTask.isUsableFile accepting the output file.
        if (!success || !FfmpegStabilizeVideoTask.isUsableFile(file)) {
            succeeded = false;
        } else {
            succeeded = true;
        }
        if (succeeded) {
            AppLog.logInfoDefault("FfmpegStabilizeVideoTask, 视频分辨率硬件插值成功, taskId=" + taskId + "; duration = " + formatDuration);
            FfmpegStabilizeVideoTask.logStage(mediaTask, "video_resolution_interpolation_hardware", inputPath, this.outputPath);
            // In fallback mode the upscaled file finishes the task. Otherwise it is handed on
            // through helper.publish.
            if (mediaTask.softwareFallback) {
                StabilizeManager.getInstance().onResolutionInterpolated(mediaTask, this.outputPath);
                return;
            } else {
                stabilizeHelper.publish(mediaTask, pendingPath, this.outputPath, inputPath);
                return;
            }
        }
        AppLog.logTrace(StringUtils.concat("FfmpegStabilizeVideoTask, 视频分辨率硬件插值失败，准备回退软件插值, taskId=", taskId, "; duration = ", formatDuration, "; reason=").append(reason).toString());
        // Built from the target width and height with the scale= prefix and the lanczos and
        // setsar=1 suffix.
        String scaleFilter = Strings.buildScale(this.targetSize[0], this.targetSize[1], "scale=", ":", ":flags=lanczos,setsar=1");
        // If the software output cannot be prepared, fallback mode fails the task. Otherwise
        // helper.publish receives the input path in the slot where the success path passes the output.
        if (!FfmpegStabilizeVideoTask.prepareOutput(mediaTask, this.outputPath, "video_resolution_interpolation_software")) {
            if (mediaTask.softwareFallback) {
                StabilizeManager.getInstance().fallbackToSource(mediaTask, "prepare_software_output_failed");
            } else {
                stabilizeHelper.publish(mediaTask, pendingPath, inputPath, this.outputPath);
            }
            return;
        }
        Locale locale = Locale.US;
        // One thread count feeds both -threads and -filter_threads on the decode and encode sides;
        // -y overwrites outputPath, video is encoded at 20M and audio is copied.
        int cpuCoreCount = MediaStabilizeUtils.threadCount();
        StringBuilder sb = LogFormatter.buildCommandStart(cpuCoreCount, cpuCoreCount, "-y -threads ", " -filter_threads ", " -i ");
        StringUtils.appendArgs(sb, inputPath, " -vf ", scaleFilter, " -c:v libx264 -preset veryfast -threads ");
        LogFormatter.appendTail(sb, cpuCoreCount, " -filter_threads ", cpuCoreCount, " -b:v 20M -movflags +faststart -c:a copy ");
        sb.append(this.outputPath);
        String command = sb.toString();
        AppLog.logMessage("FfmpegStabilizeVideoTask, 开始视频分辨率软件插值回退, taskId=" + taskId + ", command=" + command);
        long currentTimeMillis = System.currentTimeMillis();
        // A fresh start time is taken so that the software step is timed separately from the
        // hardware one.
        StabilizeStepListener stabilizeStepListener = new StabilizeStepCallback(stabilizeHelper, this.outputPath, currentTimeMillis, mediaTask, inputPath, pendingPath, 0);
        stabilizeHelper.runStage(mediaTask, "video_resolution_interpolation_software", command, inputPath, this.outputPath, stabilizeStepListener);
    }
}
