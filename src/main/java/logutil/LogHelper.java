package logutil;

import app.log.AppLog;

/**
 * Finishes a log line that the caller started in a StringBuilder and writes it to the app log
 * under the given tag.
 */
public final class LogHelper {
    public static final String TAG = "App";

    private LogHelper() {
    }

    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        AppLog.logDebug(tag, builder.append(value).toString());
    }

    public static void appendAndLog(Object value, String tag, StringBuilder builder) {
        appendAndLog(builder, value, tag);
    }

    public static void appendAndLog(Object value, StringBuilder builder) {
        appendAndLog(builder, value, TAG);
    }

    public static void logIntWithBuilder(int value, String tag, StringBuilder builder) {
        appendAndLog(builder, value, tag);
    }

    public static void logWithSuffix(StringBuilder builder, Object value, String tag) {
        appendAndLog(builder, value, tag);
    }

    public static void logWithValue(int value, String prefix, String tag) {
        AppLog.logDebug(tag, prefix + value);
    }

    /** The line ends with the error's message. */
    public static void logError(Throwable error, StringBuilder builder, String tag) {
        AppLog.logError(tag, builder.append(error.getMessage()).toString());
    }

    public static void logException(Throwable error, StringBuilder builder, String tag) {
        AppLog.logErrorWithThrowable(tag, builder.toString(), error);
    }
}
