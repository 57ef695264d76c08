package probe;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.Session;

import media.runtime.ColorStops;

import java.util.Date;

/**
 * What every ffmpeg-kit session (the SDK's stand-in here) keeps: its id, arguments, state (1
 * created, 2 running, 3 failed, 4 completed), start and end times, the run's return code (null
 * until it ends), its output and, for a run that threw, the stack trace.
 */
public abstract class BaseSession implements Session {
    public final long sessionId = FFmpegKitConfig.sessionIds.getAndIncrement();
    public final String[] arguments;
    public final int logRedirectionStrategy;
    public final Date createTime = new Date();
    public volatile int state = 1;
    public volatile Date startTime;
    public volatile Date endTime;
    public volatile ColorStops returnCode;
    public volatile String output = "";
    public volatile String failStackTrace;

    protected BaseSession(String[] arguments, int logRedirectionStrategy) {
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

    /** The output is every line the run printed. */
    @Override
    public synchronized void addLog(int level, String message) {
        output += message;
    }

    /** Ends a run that threw: state failed, the end time and the trace are kept. */
    public void fail(Exception e) {
        this.failStackTrace = Log.getStackTraceString(e);
        this.state = 3;
        this.endTime = new Date();
    }
}
