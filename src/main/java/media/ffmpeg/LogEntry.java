package media.ffmpeg;

/**
 * One line an FFmpeg or FFprobe run printed, with its type (the log level the run gave it).
 */
public final class LogEntry {
    public final long sessionId;
    public final int type;
    public final String message;

    public LogEntry(long sessionId, int type, String message) {
        this.sessionId = sessionId;
        this.type = type;
        this.message = message;
    }
}
