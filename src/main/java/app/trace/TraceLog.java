package app.trace;

import app.log.AppLog;

/* Tagged trace lines of the translation start path, written to the app log. */
public final class TraceLog {
    private TraceLog() {
    }

    public static void d(String tag, String message) {
        AppLog.logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        AppLog.logInfo(tag, message);
    }
}
