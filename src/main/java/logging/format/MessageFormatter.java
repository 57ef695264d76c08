/*
 * Turns a log record's level, time, tag and message into text.
 */
package logging.format;

public interface MessageFormatter {
    String format(int level, long time, String tag, String message);
}
