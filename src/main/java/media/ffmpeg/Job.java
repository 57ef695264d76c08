package media.ffmpeg;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.Session;

import media.runtime.ColorStops;

/**
 * One FFmpeg run (MediaExportHelpers.executeFfmpegAsync starts it asynchronously, MediaExportHelpers.executeFfmpeg runs it in place). It holds the
 * arguments, its state (1 created, 4 completed, as FfSession's states) and, once the run has
 * ended, its return code in result: null while it runs, and a code of 0 (ColorStops.isEmpty)
 * only for a run that succeeded.
 */
public final class Job implements Session {
    /** ffmpeg's return code of a cancelled run. */
    private static final int RETURN_CODE_CANCEL = 255;

    public final long sessionId = FFmpegKitConfig.sessionIds.getAndIncrement();
    public final String[] arguments;
    private final StringBuilder output = new StringBuilder();
    public final FFmpegSessionCompleteCallback completeCallback;
    public final int logRedirectionStrategy;
    public volatile int state = 1;
    public volatile ColorStops result;

    public Job(String[] arguments, FFmpegSessionCompleteCallback completeCallback, int logRedirectionStrategy) {
        this.arguments = arguments;
        this.completeCallback = completeCallback;
        this.logRedirectionStrategy = logRedirectionStrategy;
        FFmpegKitConfig.addSession(this);
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public String[] getArguments() {
        return arguments;
    }

    @Override
    public synchronized void addLog(int level, String message) {
        output.append(message);
    }

    /** Keeps the first end only: a cancelled job is not completed again by its run. */
    @Override
    public synchronized void complete(int returnCode) {
        if (result == null) {
            result = new ColorStops(returnCode, 9);
            state = 4;
        }
    }

    @Override
    public FFmpegSessionCompleteCallback getCompleteCallback() {
        return completeCallback;
    }

    /** Ends a job that is still running with ffmpeg's cancel code. */
    public void cancel() {
        complete(RETURN_CODE_CANCEL);
    }

    /** The lines the run printed so far. */
    public synchronized String getOutput() {
        return output.toString();
    }
}
