package media.ffmpeg;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Session;

import java.util.Date;
import java.util.LinkedList;

import media.info.MediaInfo;
import media.runtime.ColorStops;

/**
 * One FFprobe run that reads a file's media information: its arguments, state (1 created,
 * 2 running, 3 failed, 4 completed), times, return code, the log lines the run printed and the
 * media information parsed from them.
 */
public final class FfSession implements Session {
    public final long sessionId = FFmpegKitConfig.sessionIds.getAndIncrement();
    public final String[] arguments;
    public final int logRedirectionStrategy;
    public final LinkedList<LogEntry> logs = new LinkedList<>();
    public volatile int state = 1;
    public Date startTime;
    public Date endTime;
    public ColorStops returnCode;
    public MediaInfo mediaInfo;
    public String failStackTrace;

    public FfSession(String[] arguments, int logRedirectionStrategy) {
        this.arguments = arguments;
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
        logs.add(new LogEntry(sessionId, level, message));
    }

    /** A copy of the log lines printed so far. */
    public synchronized LinkedList<LogEntry> getLogs() {
        return new LinkedList<>(logs);
    }

    /** The run could not be done: the session ends failed with the exception's trace. */
    public void fail(Exception e) {
        failStackTrace = Log.getStackTraceString(e);
        state = 3;
        endTime = new Date();
    }
}
