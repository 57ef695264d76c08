package app.log;

import app.common.Logs;
import app.logger.TaggedLogger;
import app.platform.SystemInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * Centralized application-wide logging facade for debug, info, warn, and error events.
 */
public abstract class AppLog {
    /**
     * Logs a message through the default logger.
     *
     * @param message The message to log.
     */
    public static void logMessage(String message) {
        Logs.debug(message);
    }

    /**
     * Logs a debug message with a tag.
     *
     * @param tag The tag of the log.
     * @param message The message to log.
     */
    public static void logDebug(String tag, String message) {
        // Priority 3 is used for debug; 4, 5 and 6 are used below for info, warn and error.
        Logs.tag(tag).build().log(3, message);
    }

    /**
     * Logs a message through the default logger.
     *
     * @param message The message to log.
     */
    public static void logTrace(String message) {
        // Goes to the error level, not to a separate trace level.
        Logs.error(message);
    }

    /**
     * Logs an error.
     *
     * @param tag The tag of the log.
     * @param message The message to log.
     */
    public static void logError(String tag, String message) {
        Logs.tag(tag).build().log(6, message);
    }

    /**
     * Logs an error with a throwable. The stack trace is left out when the
     * cause chain contains an {@link UnknownHostException}.
     *
     * @param tag The tag of the log.
     * @param message The message to log.
     * @param throwable The throwable (error) to log the stack trace of.
     */
    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        TaggedLogger tagged = Logs.tag(tag).build();
        StringBuilder builder = new StringBuilder();
        String stackTrace = "";
        // A non-empty message gets a line separator so the stack trace starts on its own line. A
        // null or empty message adds nothing.
        StringBuilder text = builder.append(message != null && message.length() != 0
                ? new StringBuilder(message).append(SystemInfo.lineSeparator).toString()
                : "");
        if (throwable != null) {
            boolean unknownHost = false;
            // Checks the whole cause chain. For example, an IOException caused by an
            // UnknownHostException still drops the trace.
            for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                if (cause instanceof UnknownHostException) {
                    unknownHost = true;
                    break;
                }
            }
            if (!unknownHost) {
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                throwable.printStackTrace(printWriter);
                printWriter.flush();
                stackTrace = writer.toString();
            }
        }
        // Always printed at the error level. With a null or skipped throwable only the message is
        // printed, which may be an empty string.
        tagged.print(6, text.append(stackTrace).toString());
    }

    /**
     * Logs default informational message.
     */
    public static void logInfoDefault(String message) {
        // Required before defaultLogger is used. The tagged methods do not call it.
        Logs.ensureInitialized();
        Logs.defaultLogger.log(4, message);
    }

    /**
     * Logs informational message with tag.
     */
    public static void logInfo(String tag, String message) {
        Logs.tag(tag).build().log(4, message);
    }

    /**
     * Logs default warning message.
     */
    public static void logWarnDefault(String message) {
        Logs.ensureInitialized();
        Logs.defaultLogger.log(5, message);
    }

    /**
     * Logs warning message with tag.
     */
    public static void logWarn(String tag, String message) {
        Logs.tag(tag).build().log(5, message);
    }
}
