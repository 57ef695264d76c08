package com.dravelio.glasses.home.media.stabilize;

import android.media.MediaMetadataRetriever;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.dravelio.base.utils.HeavyFfmpegGate;
import com.dravelio.base.utils.MediaImportCallback;
import com.dravelio.glasses.home.media.MediaActionHandler;

import app.firmware.ota.ImageFileChecker;
import app.format.LogFormatter;
import app.keepalive.FileCopier;
import app.log.AppLog;
import app.session.CalroNexManager;
import text.StringUtils;

import java.io.File;
import java.io.IOException;

/**
 * The ffmpeg stabilize strategy: vidstabdetect writes a transforms file, vidstabtransform applies
 * it, the result is converted to 30 fps and, when the task carries a target resolution, upscaled
 * (hardware encoder first, software scale as fallback). The last output is copied to the target
 * beside the source and the manager is told. Each stage reports to its StabilizeStepListener.
 */
public final class FfmpegStabilizeVideoTask implements TaskResultCallback {
    /** Kept for its callers. */
    public final int kind;

    public FfmpegStabilizeVideoTask(int kind) {
        this.kind = kind;
    }

    /** Deletes the file at path, when there is one. */
    public static void deleteQuietly(String path) {
        if (path != null && !path.isEmpty()) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                AppLog.logTrace("FfmpegStabilizeVideoTask, delete failed, path=" + path);
            }
        }
    }

    /** Path, existence and length, for the logs. */
    public static String describe(File file) {
        return file == null ? "null" : file.getAbsolutePath() + "(exists=" + file.exists() + ", length=" + file.length() + ")";
    }

    /** The media duration in milliseconds, 0 when it cannot be read. */
    public static long durationMs(String path) {
        return ImageFileChecker.getDurationMs(new File(path));
    }

    /** A readable, non-empty file (a stage's video or transforms output). */
    public static boolean isUsableFile(File file) {
        return ImageFileChecker.isReadableFile(file) && file.length() > 0;
    }

    /** The displayed size (rotation applied), or null when it cannot be read. */
    public static int[] displaySize(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (width == null || height == null) {
                return null;
            }
            int w = Integer.parseInt(width);
            int h = Integer.parseInt(height);
            int degrees = rotation == null ? 0 : Integer.parseInt(rotation);
            return degrees % 180 == 0 ? new int[]{w, h} : new int[]{h, w};
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** 1 landscape, 2 portrait, 3 unknown. */
    public static int orientation(String path) {
        int[] size = displaySize(path);
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            return 3;
        }
        return size[1] > size[0] ? 2 : 1;
    }

    /** True when target is at least the source's size on both sides and larger on one. */
    public static boolean isStrictUpscale(int[] target, String sourcePath) {
        int[] size = displaySize(sourcePath);
        if (target == null || size == null) {
            return false;
        }
        return target[0] >= size[0] && target[1] >= size[1] && (target[0] > size[0] || target[1] > size[1]);
    }

    /** A path named name in the source's stabilize cache folder. */
    public static String cachePath(StabilizeTask task, String name) {
        File source = new File(task.sourcePath);
        File cacheDir = StabilizeManager.getStabilizeCacheDir(source);
        return new File(cacheDir != null ? cacheDir : source.getParentFile(), name).getAbsolutePath();
    }

    /** Makes the output's folder and removes an old output; false when either fails. */
    public static boolean prepareOutput(StabilizeTask task, String path, String stage) {
        File output = new File(path);
        File dir = output.getParentFile();
        boolean ready = (dir == null || dir.isDirectory() || dir.mkdirs()) && (!output.exists() || output.delete());
        if (!ready) {
            AppLog.logTrace("FfmpegStabilizeVideoTask, prepare output failed, stage=" + stage + ", taskId=" + task.taskId + ", output=" + describe(output));
        }
        return ready;
    }

    public static void logStage(StabilizeTask task, String stage, String inputPath, String outputPath) {
        AppLog.logMessage("FfmpegStabilizeVideoTask, stage " + stage + " done, taskId=" + task.taskId + ", input=" + describe(inputPath == null ? null : new File(inputPath)) + ", output=" + describe(new File(outputPath)));
    }

    /** Runs one ffmpeg stage behind the heavy-ffmpeg gate; the listener hears how it ended. */
    public void runStage(StabilizeTask task, String stage, String command, String inputPath, String outputPath, StabilizeStepListener listener) {
        MediaImportCallback gate = HeavyFfmpegGate.acquireGate(480000L, "ffmpeg_stabilize_" + stage);
        MediaActionHandler handler = new MediaActionHandler(6, gate, listener);
        com.bumptech.glide.MediaExportHelpers.executeFfmpegAsync(FFmpegKitConfig.parseArguments(command), new FfmpegStabilizeCallback(this, handler, stage, task, inputPath, outputPath));
    }

    /**
     * Starts the first stage: vidstabdetect writes the transforms file; StabilizeTransformTask
     * goes on from there. The target lies beside the source under the "ff-stabilized-" name.
     */
    @Override
    public void onResult(StabilizeTask task, boolean success) {
        File source = new File(task.sourcePath);
        String targetPath = new File(source.getParentFile(), "ff-stabilized-" + source.getName()).getAbsolutePath();
        if (!source.isFile()) {
            StabilizeManager.getInstance().onTaskFailure(task, targetPath, "sourceVideoFile is not exist");
            return;
        }
        String trfPath = cachePath(task, source.getName() + ".trf");
        if (!prepareOutput(task, trfPath, "vidstab_detect")) {
            StabilizeManager.getInstance().onTaskFailure(task, targetPath, "prepare transforms output failed");
            return;
        }
        int threads = MediaStabilizeUtils.threadCount();
        StringBuilder sb = LogFormatter.buildCommandStart(threads, threads, "-y -threads ", " -filter_threads ", " -i ");
        String command = sb.append(task.sourcePath).append(" -vf vidstabdetect=shakiness=5:accuracy=15:result=").append(trfPath).append(" -f null -").toString();
        AppLog.logMessage("FfmpegStabilizeVideoTask, 开始生成transforms.trf, taskId=" + task.taskId + ", command=" + command);
        runStage(task, "vidstab_detect", command, task.sourcePath, trfPath, new StabilizeTransformTask(this, trfPath, task, targetPath, System.currentTimeMillis()));
    }

    /**
     * Upscales inputPath to the task's resolution on the hardware encoder; ResolutionInterpolationTask
     * falls back to the software scale. Without a resolution the input is the result.
     */
    public void interpolateResolution(StabilizeTask task, String targetPath, String inputPath) {
        int[] size = task.resolution;
        String outputPath = size == null ? null : cachePath(task, "ff-enhanced-" + new File(task.sourcePath).getName());
        if (size == null || !prepareOutput(task, outputPath, "video_resolution_interpolation_hardware")) {
            if (task.softwareFallback) {
                StabilizeManager.getInstance().fallbackToSource(task, size == null ? "target_size_missing" : "prepare_hardware_output_failed");
            } else {
                publish(task, targetPath, inputPath, null);
            }
            return;
        }
        String command = StringUtils.concat("-y -i ", inputPath, " -vf scale=", size[0] + ":" + size[1], ":flags=lanczos,setsar=1 -c:v h264_mediacodec -b:v 20M -c:a copy ").append(outputPath).toString();
        AppLog.logMessage("FfmpegStabilizeVideoTask, 开始视频分辨率硬件插值, taskId=" + task.taskId + ", command=" + command);
        runStage(task, "video_resolution_interpolation_hardware", command, inputPath, outputPath,
                new ResolutionInterpolationTask(this, outputPath, System.currentTimeMillis(), task, inputPath, targetPath, size));
    }

    /**
     * Copies resultPath to targetPath; CalroNexManager (variant 6) then deletes the cached result
     * and extraPath and tells the manager of success, or removes a partial target on failure.
     */
    public void publish(StabilizeTask task, String targetPath, String resultPath, String extraPath) {
        File result = new File(resultPath);
        File target = new File(targetPath);
        CalroNexManager callback = new CalroNexManager(this, result, resultPath, extraPath, task, target, targetPath);
        try {
            FileCopier.copyFileWithCallback(result, target, callback);
        } catch (IOException e) {
            callback.onCopyFailure(e.getMessage());
        }
    }
}
