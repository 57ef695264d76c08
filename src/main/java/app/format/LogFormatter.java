/*
 * Static helpers that build strings and write one-line Android log messages under a single tag.
 * Most methods are thin aliases that forward to a few core ones: log, appendAndLog, appendInts,
 * buildIntPair, concat, dropLast, stateName and decisionName. Methods that take a caller's
 * StringBuilder append to it and return or log it, so text builds up across calls on the same
 * builder. Apart from the tag constant, the class keeps no state.
 */
package app.format;

import android.util.Log;

/**
 * String building and one-line debug logs: a prefix joined with values, values appended to a
 * caller's builder, and names for the translation socket's states and reconnect decisions.
 */
public abstract class LogFormatter {
    /**
     * Every debug line and every logFailure warning uses this tag. The appendAndLog overload that
     * takes a tag, and its aliases, use the caller's tag instead.
     */
    public static final String TAG = "App";

    public static void log(String prefix, Object value) {
        // String concatenation writes a null prefix or value as "null" rather than throwing.
        Log.d(TAG, prefix + value);
    }

    public static void log(long value, String prefix) {
        // The value comes first in the arguments, but the prefix leads the message: log(42, "id=")
        // writes "id=42".
        Log.d(TAG, prefix + value);
    }

    public static void logWithId(Object id, String prefix) {
        Log.d(TAG, prefix + id);
    }

    public static void logPair(String prefix, Object value) {
        log(prefix, value);
    }

    public static void formatLog(String prefix, Object value) {
        log(prefix, value);
    }

    public static void logBoolean(String prefix, boolean value) {
        log(prefix, value);
    }

    public static void logWithFlag(String prefix, boolean value) {
        log(prefix, value);
    }

    public static void logEvent(String prefix, Object value) {
        log(prefix, value);
    }

    public static void logConcat(String prefix, Object value) {
        log(prefix, value);
    }

    /**
     * The int widens to long and resolves to log(long, String), so the prefix still comes first in
     * the message.
     */
    public static void logInt(int value, String prefix) {
        log(value, prefix);
    }

    /** Logs a prefix and a value given in either order: a String first is the prefix. */
    public static void logValue(Object first, Object second) {
        // Both logValue("n=", 5) and logValue(5, "n=") write "n=5". When neither argument is a
        // String, the second one leads: logValue(1, 2) writes "21".
        Log.d(TAG, first instanceof String ? first + String.valueOf(second) : second + String.valueOf(first));
    }

    public static void logFlag(String prefix, boolean value) {
        log(prefix, value);
    }

    public static void logWithInt(int value, String prefix) {
        log(value, prefix);
    }

    /**
     * This forwards to logFailure, so the line is logged at warning level, not debug.
     */
    public static void h(int code, String prefix) {
        logFailure(code, prefix);
    }

    public static void format(long value, String prefix) {
        log(value, prefix);
    }

    public static void logWithCode(int code, String prefix) {
        log(code, prefix);
    }

    public static void logStateDialog(int state, String prefix) {
        log(state, prefix);
    }

    public static void logFailure(int code, String prefix) {
        // Logged at warning level with the code after the prefix: logFailure(404, "failed ")
        // writes "failed 404".
        Log.w(TAG, prefix + code);
    }

    /** Appends value to builder and logs the whole line. */
    public static void appendAndLog(Object value, StringBuilder builder) {
        // The caller's builder keeps the appended value after the call, so reusing the builder
        // makes each logged line longer than the last.
        builder.append(value);
        Log.d(TAG, builder.toString());
    }

    public static void log(long value, StringBuilder builder) {
        // The long is boxed and goes to appendAndLog(Object, StringBuilder), which logs under the
        // class tag.
        appendAndLog(value, builder);
    }

    public static void logAppend(long value, StringBuilder builder) {
        appendAndLog(value, builder);
    }

    public static void appendAndLog(String tag, StringBuilder builder, Object value) {
        // Same as the two-argument form, except the line is logged under the caller's tag.
        builder.append(value);
        Log.d(tag, builder.toString());
    }

    public static void appendFlagAndLog(String tag, StringBuilder builder, boolean value) {
        appendAndLog(tag, builder, value);
    }

    public static void logWithFlag(String tag, StringBuilder builder, boolean value) {
        appendAndLog(tag, builder, value);
    }

    public static void logValue(String tag, StringBuilder builder, Object value) {
        appendAndLog(tag, builder, value);
    }

    public static void logBoolWithBuilder(String tag, StringBuilder builder, boolean value) {
        appendAndLog(tag, builder, value);
    }

    public static void logAppended(String tag, StringBuilder builder, Object value) {
        appendAndLog(tag, builder, value);
    }

    public static StringBuilder append(Object value, StringBuilder builder) {
        return builder.append(value);
    }

    /** Appends first, middle, second and tail, in that order. */
    public static StringBuilder appendInts(StringBuilder builder, Object first, String middle, Object second, String tail) {
        // Each part is appended straight onto the caller's builder with no separators, and a null
        // part appears as "null". For example, appendInts(b, 3, "x", 4, "") appends "3x4".
        return builder.append(first).append(middle).append(second).append(tail);
    }

    public static StringBuilder appendIntPair(StringBuilder builder, Object first, String middle, Object second, String tail) {
        return appendInts(builder, first, middle, second, tail);
    }

    public static StringBuilder appendStamps(StringBuilder builder, Object first, String middle, Object second, String tail) {
        return appendInts(builder, first, middle, second, tail);
    }

    public static StringBuilder appendFields(StringBuilder builder, Object first, String middle, Object second, String tail) {
        return appendInts(builder, first, middle, second, tail);
    }

    public static StringBuilder appendTail(StringBuilder builder, Object first, String middle, Object second, String tail) {
        return appendInts(builder, first, middle, second, tail);
    }

    /** A new builder holding head, first, middle, second and tail. */
    public static StringBuilder concat(long first, long second, String head, String middle, String tail) {
        // The two values come before the three strings in the arguments, but the output starts
        // with head. For example, concat(1, 2, "[", ",", "]") gives "[1,2]".
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder buildIntPair(Object first, Object second, String head, String middle, String tail) {
        // A fresh builder is used, so no caller-held builder is changed. The caller may keep
        // appending to the one returned.
        return new StringBuilder(head).append(first).append(middle).append(second).append(tail);
    }

    public static StringBuilder formatTwoInts(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder buildCommandStart(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder buildPrefix(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder formatClose(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder startWithInts(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder buildLog(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder format(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static StringBuilder formatBtState(Object first, Object second, String head, String middle, String tail) {
        return buildIntPair(first, second, head, middle, tail);
    }

    public static String concat(String... parts) {
        // Parts are joined with no separator. An empty array gives "", a null element adds "null",
        // and a null array throws at the loop.
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String format(String head, String value, String tail) {
        // Returns head, value and tail joined directly, as a String rather than a builder.
        return concat(head, value, tail);
    }

    public static String buildFilter(String head, String value, String tail) {
        return concat(head, value, tail);
    }

    /** text without its last count characters. */
    public static String dropLast(int count, int start, String text) {
        // Requires 0 <= start <= text.length() - count, or substring throws
        // StringIndexOutOfBoundsException. For example, dropLast(2, 0, "hello") gives "hel", and
        // with start 1 it gives "el".
        return text.substring(start, text.length() - count);
    }

    public static String shorten(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String trimSuffix(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String cutFromEnd(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    /** The translation socket's states: 1 to 5. */
    public static String stateName(int state) {
        // Any value outside 1 to 5 is named by its number, so stateName(0) gives "UNKNOWN(0)"
        // instead of throwing.
        switch (state) {
            case 1:
                return "DISCONNECTED";
            case 2:
                return "CONNECTING";
            case 3:
                return "CONNECTED";
            case 4:
                return "RECONNECTING";
            case 5:
                return "ERROR";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public static String describeRecovery(int decision) {
        // Only passes the value through to decisionName, so the two share one mapping.
        return decisionName(decision);
    }

    public static String describeState(int state) {
        return stateName(state);
    }

    /** A reconnect decision: 1 scheduled, 2 not allowed for this connection, 3 stale or manually disconnected. */
    public static String decisionName(int decision) {
        // Codes other than 1 to 3 fall to the default branch, so decisionName(7) gives
        // "UNKNOWN(7)".
        switch (decision) {
            case 1:
                return "SCHEDULED";
            case 2:
                return "NOT_ALLOWED";
            case 3:
                return "STALE";
            default:
                return "UNKNOWN(" + decision + ")";
        }
    }
}
