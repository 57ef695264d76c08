/*
 * Receives the result of one ffmpeg stage and moves the task on, forming a chain driven by kind. A
 * kind 1 callback finishes the stabilize transform; on success it runs a 30 fps conversion with a
 * new kind 2 callback. Kind 2, on success, deletes the stabilized file and passes the 30 fps
 * output to interpolateResolution. Kind 0 closes the resolution step by publishing or by returning
 * the task to StabilizeManager. Failures lead to onTaskFailure, fallbackToSource or publish with
 * swapped paths.
 */
package com.dravelio.glasses.home.media.stabilize;

import app.format.LogFormatter;
import app.log.AppLog;
import text.StringUtils;
import app.keepalive.DurationFormatter;

import java.io.File;
import java.util.Locale;

public final class StabilizeStepCallback implements StabilizeStepListener {
    /**
     * Its meaning depends on kind: for kind 2 it is the stabilized file that fed the fps
     * conversion; for kinds 0 and 1 it is passed on to publish or onTaskFailure.
     */
    public final String targetPath;
    public final FfmpegStabilizeVideoTask videoUtils;
    public final String intermediatePath;
    public final StabilizeTask task;
    public final int kind;
    /**
     * The file this stage was expected to produce; every kind checks it with isUsableFile.
     */
    public final String sourcePath;
    /**
     * Start time of the stage; durations in the success logs are the current time minus this
     * value.
     */
    public final long startTimeMs;

    public StabilizeStepCallback(FfmpegStabilizeVideoTask videoUtils, String sourcePath, long startTimeMs, StabilizeTask task, String outputPath, String intermediatePath, int kind) {
        this.kind = kind;
        this.videoUtils = videoUtils;
        this.sourcePath = sourcePath;
        this.startTimeMs = startTimeMs;
        this.task = task;
        this.targetPath = outputPath;
        this.intermediatePath = intermediatePath;
    }

    // kind 0: software resolution interpolation, 1: vidstab transform, otherwise: 30 fps conversion
    @Override
    public final void complete(String resultMessage, boolean fallback) {
        // Every kind counts a stage as successful only when fallback is true and FfmpegStabilizeVideoTask.isUsableFile accepts
        // the produced file. resultMessage appears only in the failure logs.
        switch (this.kind) {
            case 0: {
                FfmpegStabilizeVideoTask videoUtils = this.videoUtils;
                videoUtils.getClass();
                String str = this.sourcePath;
                File file = new File(str);
                String duration = DurationFormatter.format(System.currentTimeMillis() - this.startTimeMs);
                StabilizeTask task = this.task;
                String taskId = task.taskId;
                String targetPath = this.targetPath;
                String intermediatePath = this.intermediatePath;
                if (fallback && FfmpegStabilizeVideoTask.isUsableFile(file)) {
                    AppLog.logInfoDefault("FfmpegStabilizeVideoTask, 视频分辨率软件插值回退成功, taskId=" + taskId + "; duration = " + duration);
                    FfmpegStabilizeVideoTask.logStage(task, "video_resolution_interpolation_software", targetPath, str);
                    // Tasks flagged softwareFallback are handed back to StabilizeManager. All
                    // other tasks continue through videoUtils.publish.
                    if (task.softwareFallback) {
                        StabilizeManager.getInstance().onResolutionInterpolated(task, str);
                        return;
                    } else {
                        videoUtils.publish(task, intermediatePath, str, targetPath);
                        return;
                    }
                }
                AppLog.logTrace(StringUtils.concat("FfmpegStabilizeVideoTask, 视频分辨率软件插值回退失败, taskId=", taskId, "; duration = ", duration, "; reason=").append(resultMessage).toString());
                if (task.softwareFallback) {
                    // The failed interpolation output is deleted before the task falls back to its
                    // source.
                    FfmpegStabilizeVideoTask.deleteQuietly(str);
                    StabilizeManager.getInstance().fallbackToSource(task, "software_interpolation_failed");
                    return;
                } else {
                    // Compared with the success call, the last two publish arguments are swapped,
                    // so targetPath comes before the interpolation output str.
                    videoUtils.publish(task, intermediatePath, targetPath, str);
                    return;
                }
            }
            case 1: {
                FfmpegStabilizeVideoTask videoUtils = this.videoUtils;
                videoUtils.getClass();
                String str = this.sourcePath;
                File file = new File(str);
                StabilizeTask task = this.task;
                String targetPath = this.targetPath;
                if (fallback && FfmpegStabilizeVideoTask.isUsableFile(file)) {
                    String duration = DurationFormatter.format(System.currentTimeMillis() - this.startTimeMs);
                    String taskId = task.taskId;
                    AppLog.logInfoDefault("FfmpegStabilizeVideoTask, 生成防抖视频成功, taskId=" + taskId + "; duration = " + duration);
                    // path is the task's original source, used both in the stage log and to name
                    // the 30 fps cache file.
                    String path = task.sourcePath;
                    FfmpegStabilizeVideoTask.logStage(task, "vidstab_transform", path, str);
                    File file3 = new File(str);
                    // Checks the same path a second time, after logStage, before building the fps
                    // command. If the check fails, the task goes to failInterpolation with the
                    // file description as the reason.
                    if (!FfmpegStabilizeVideoTask.isUsableFile(file3)) {
                        String reason = "interpolation input invalid, input=" + FfmpegStabilizeVideoTask.describe(file3);
                        AppLog.logTrace("FfmpegStabilizeVideoTask, " + reason + ", taskId=" + taskId);
                        StabilizeManager.getInstance().onTaskFailure(task, targetPath, reason);
                    } else {
                        // Example: a source named clip.mp4 gives a cache file named
                        // ff-stabilized-interpolated_30fps_clip.mp4.
                        String str5 = FfmpegStabilizeVideoTask.cachePath(task, "ff-stabilized-interpolated_30fps_" + new File(path).getName());
                        // When FfmpegStabilizeVideoTask.prepareOutput returns false, the conversion is skipped and the stabilized
                        // file goes straight to videoUtils.publish.
                        if (!FfmpegStabilizeVideoTask.prepareOutput(task, str5, "fps_convert")) {
                            videoUtils.publish(task, targetPath, str, str5);
                        } else {
                            // One thread count fills every thread option in the command.
                            int threadCount = MediaStabilizeUtils.threadCount();
                            Locale locale = Locale.US;
                            StringBuilder builder = LogFormatter.buildPrefix(threadCount, threadCount, "-y -threads ", " -filter_threads ", " -i ");
                            StringUtils.appendParts(builder, str, " -filter:v fps=30 -c:v libx264 -preset veryfast -threads ", threadCount, " -filter_threads ");
                            // The command re-encodes with libx264 at fps=30 and a 20M bitrate. -y
                            // lets ffmpeg overwrite an existing output, and +faststart places the
                            // index at the front of the MP4.
                            String command = builder.append(threadCount).append(" -b:v 20M -movflags +faststart ").append(str5).toString();
                            AppLog.logMessage("FfmpegStabilizeVideoTask, 开始防抖视频插帧, taskId=" + taskId + ", command=" + command);
                            long currentTimeMillis = System.currentTimeMillis();
                            // The new kind 2 callback gets the 30 fps file as its sourcePath, the
                            // stabilized file as its targetPath and this callback's targetPath as
                            // its intermediatePath.
                            videoUtils.runStage(task, "fps_convert", command, str, str5, new StabilizeStepCallback(videoUtils, str5, currentTimeMillis, task, str, targetPath, 2));
                        }
                    }
                } else {
                    // A failed transform passes resultMessage to onTaskFailure and then deletes
                    // any partial output.
                    StabilizeManager.getInstance().onTaskFailure(task, targetPath, resultMessage);
                    FfmpegStabilizeVideoTask.deleteQuietly(str);
                }
                // No branch of kind 1 returns early, so this.intermediatePath is deleted on every
                // kind 1 outcome, success or failure.
                FfmpegStabilizeVideoTask.deleteQuietly(this.intermediatePath);
                break;
            }
            // fps conversion (kind 2). On success, FfmpegStabilizeVideoTask.deleteQuietly runs on the stabilized input before
            // videoUtils.interpolateResolution receives the 30 fps file.
            default: {
                FfmpegStabilizeVideoTask videoUtils = this.videoUtils;
                videoUtils.getClass();
                String str = this.sourcePath;
                File file = new File(str);
                StabilizeTask task = this.task;
                String targetPath = this.targetPath;
                String intermediatePath = this.intermediatePath;
                if (fallback && FfmpegStabilizeVideoTask.isUsableFile(file)) {
                    String duration = DurationFormatter.format(System.currentTimeMillis() - this.startTimeMs);
                    AppLog.logInfoDefault("FfmpegStabilizeVideoTask, 防抖视频插帧成功, taskId=" + task.taskId + "; duration = " + duration);
                    FfmpegStabilizeVideoTask.logStage(task, "fps_convert", targetPath, str);
                    FfmpegStabilizeVideoTask.deleteQuietly(targetPath);
                    // intermediatePath is the path kind 1 held as targetPath. It becomes the
                    // resolution step's first argument, with the 30 fps file as the second.
                    videoUtils.interpolateResolution(task, intermediatePath, str);
                } else {
                    // On failure, publish receives the stabilized file third and the failed 30 fps
                    // path fourth.
                    videoUtils.publish(task, intermediatePath, targetPath, str);
                }
                // This repeats the FfmpegStabilizeVideoTask.isUsableFile check after the branch above has run. FfmpegStabilizeVideoTask.deleteQuietly on the
                // output happens only when the stage is counted as failed.
                if (!fallback || !FfmpegStabilizeVideoTask.isUsableFile(file)) {
                    FfmpegStabilizeVideoTask.deleteQuietly(str);
                    break;
                }
                break;
            }
        }
    }
}
