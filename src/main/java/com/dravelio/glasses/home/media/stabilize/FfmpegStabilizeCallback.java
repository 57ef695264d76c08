package com.dravelio.glasses.home.media.stabilize;

import media.runtime.ColorStops;
import com.dravelio.glasses.home.media.MediaActionHandler;
import media.ffmpeg.Job;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Session;
import app.func.Callback;
import app.log.AppLog;
import text.Strings;

import java.io.File;

/**
 * Shared callback: either the completion handler of one ffmpeg stage, or the error handler
 * of a gallery replace. The fields carry different values depending on the constructor used.
 */
public final class FfmpegStabilizeCallback implements FFmpegSessionCompleteCallback, Callback {
    /**
     * Which constructor built the instance decides the field types: the first holds a
     * StabilizeManager, a String target and a FinalizeCallback; the second holds a FfmpegStabilizeVideoTask, a
     * MediaActionHandler and a StabilizeTask. Each callback method casts to its own set.
     */
    public final Object owner;
    public final Object target;
    public final String sourcePath;
    public final Object handler;
    public final String detail;
    public final String targetPath;

    /**
     * Gallery-replace error form. Only accept uses it: str3 becomes targetPath, the key passed to
     * markFailed, and str4 becomes the String target.
     */
    public FfmpegStabilizeCallback(FinalizeCallback finalizeCallback, StabilizeManager stabilizeManager, String str, String str2, String str3, String str4) {
        this.owner = stabilizeManager;
        this.sourcePath = str;
        this.detail = str2;
        this.targetPath = str3;
        this.target = str4;
        this.handler = finalizeCallback;
    }

    /**
     * ffmpeg-stage form. Only onFailure uses it. stage goes into the failure reason, and inputPath
     * and outputPath appear only in the log.
     */
    public FfmpegStabilizeCallback(FfmpegStabilizeVideoTask videoUtils, MediaActionHandler actionHandler, String stage, StabilizeTask stabilizeTask, String inputPath, String outputPath) {
        this.owner = videoUtils;
        this.target = actionHandler;
        this.sourcePath = stage;
        this.handler = stabilizeTask;
        this.detail = inputPath;
        this.targetPath = outputPath;
    }

    /**
     * Runs for every finished job, not only failed ones. A success exit code completes the handler
     * with (null, true), and anything else with (reason, false).
     */
    @Override
    public void apply(Session completed) {
        Job session = (Job) completed;
        ((FfmpegStabilizeVideoTask) this.owner).getClass();
        boolean success = ColorStops.isEmpty(session.result);
        MediaActionHandler actionHandler = (MediaActionHandler) this.target;
        if (success) {
            actionHandler.complete(null, true);
            return;
        }
        int state = session.state;
        ColorStops returnCode = session.result;
        String output = session.getOutput();
        // Keeps only the last 2000 characters so the log line stays bounded. A 5000-character
        // output is logged as "..." plus characters 3000 to 4999, and null stays null.
        String failOutput = output != null && output.length() > 2000 ? "..." + output.substring(output.length() - 2000) : output;
        String reason = "ffmpeg stage " + this.sourcePath + " failed with state " + Strings.stateName(state) + " and rc " + returnCode;
        StringBuilder builder = new StringBuilder("FfmpegStabilizeVideoTask, ").append(reason).append(", taskId=").append(((StabilizeTask) this.handler).taskId).append(", input=");
        String input = this.detail;
        StringBuilder builder1 = builder.append(FfmpegStabilizeVideoTask.describe(input == null ? null : new File(input))).append(", output=");
        String outputPath = this.targetPath;
        AppLog.logTrace(builder1.append(FfmpegStabilizeVideoTask.describe(outputPath != null ? new File(outputPath) : null)).append(", ffmpegOutput=").append(failOutput).toString());
        actionHandler.complete(reason, false);
    }

    /**
     * Error path of a gallery replace. The replace key leaves replacingKeys before the mapping is marked
     * failed, and the finalize callback always receives false.
     */
    @Override
    public void accept(Object error) {
        Throwable th = (Throwable) error;
        StabilizeManager stabilizeManager = (StabilizeManager) this.owner;
        stabilizeManager.replacingKeys.remove(this.sourcePath);
        // The stored reason has the form "replace_error:<detail>:<message>". A Throwable with no
        // message adds "null".
        String reason = "replace_error:" + this.detail + ":" + th.getMessage();
        AppLog.logTrace("replaceGalleryVideoAsync error, reason = " + this.detail + ", source = " + this.targetPath + ", target = " + ((String) this.target) + ", message = " + th.getMessage());
        stabilizeManager.mappingStore.markFailed(this.targetPath, reason);
        ((FinalizeCallback) this.handler).onFinalized(false);
    }
}
