package logging;

import app.log.AppLog;

/**
 * Finishes a log line the caller has started in a StringBuilder and writes it under a tag.
 */
public final class LogHelper {
    private LogHelper() {
    }

    /** Appends value to the line and logs it at debug level. */
    public static void appendAndLog(StringBuilder line, Object value, String tag) {
        AppLog.logDebug(tag, line.append(value).toString());
    }

    /** Appends the error's message to the line and logs it at error level. */
    public static void logError(Throwable error, StringBuilder line, String tag) {
        AppLog.logError(tag, line.append(error.getMessage()).toString());
    }
}
