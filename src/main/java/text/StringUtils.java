/*
 * Turns prefixes, values and suffixes into text, where many methods are aliases: the five-argument
 * builder methods go through builder, the three-argument open builders through wrap, the four-part
 * appends through appendArgs, and the one-value log methods through appendAndLog. Methods that
 * take a StringBuilder change it in place, so the caller's builder keeps what was appended even
 * when a String is returned. Null values print as "null", as String concatenation and
 * StringBuilder.append both give.
 */
package text;

import app.log.AppLog;

/**
 * The string building the code shares: concatenations of a prefix, values and suffixes into a
 * String or a StringBuilder that the caller goes on appending to, and the same finished as a log
 * line.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * A null argument prints as "null": concat(null, "x") gives "nullx".
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** prefix followed by the number, as in "count >= 0 required but it was 3". */
    public static String concat(long value, String prefix) {
        // The value comes first in the arguments but last in the result: concat(3, "n=") gives
        // "n=3".
        return prefix + value;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * The builder keeps value and suffix afterwards; the returned String is a snapshot of its
     * whole text, including anything appended before the call.
     */
    public static String concat(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Starts a fresh builder and returns it still open, the same as builder.
     */
    public static StringBuilder concat(String prefix, Object first, String middle, Object second, String suffix) {
        return builder(prefix, first, middle, second, suffix);
    }

    public static String withSuffix(String value, String suffix) {
        return value + suffix;
    }

    /**
     * Same result as withSuffix.
     */
    public static String appendSuffix(String value, String suffix) {
        return value + suffix;
    }

    /**
     * The separator goes in as given, with no trimming: join("a", "/", 5) gives "a/5".
     */
    public static String join(String first, String separator, Object second) {
        return first + separator + second;
    }

    /**
     * parent is printed through its toString, so a File gives its path.
     */
    public static String joinPath2(Object parent, String separator, String child) {
        return parent + separator + child;
    }

    public static String append(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendAll(StringBuilder builder, String value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * Returns the same builder without building a String, so the caller can go on appending the
     * next value.
     */
    public static StringBuilder appendAll(StringBuilder builder, String label, Object value, String nextLabel) {
        return builder.append(label).append(value).append(nextLabel);
    }

    public static StringBuilder appendAll(StringBuilder builder, String label, Object value, String nextLabel, Object nextValue) {
        return builder.append(label).append(value).append(nextLabel).append(nextValue);
    }

    /**
     * appendPairs and appendParts forward here unchanged.
     */
    public static StringBuilder appendArgs(StringBuilder builder, Object first, String second, Object third, String fourth) {
        return builder.append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder appendPairs(StringBuilder builder, Object first, String second, Object third, String fourth) {
        return appendArgs(builder, first, second, third, fourth);
    }

    public static StringBuilder appendParts(StringBuilder builder, Object first, String second, Object third, String fourth) {
        return appendArgs(builder, first, second, third, fourth);
    }

    /**
     * Unlike the others, the builder is the last argument here; it is still changed in place.
     */
    public static String appendAndBuild(Object value, String suffix, StringBuilder builder) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendToString(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String appendWithSuffix(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    public static String buildString(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /**
     * A null prefix throws NullPointerException, since the StringBuilder(String) constructor
     * rejects null, while a null first or second appends "null".
     */
    public static StringBuilder builder(String prefix, Object first, String middle, Object second, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static StringBuilder builderOf(String prefix, Object first, String middle, Object second, String suffix) {
        return builder(prefix, first, middle, second, suffix);
    }

    public static StringBuilder concatToBuilder(String prefix, Object first, String middle, Object second, String suffix) {
        return builder(prefix, first, middle, second, suffix);
    }

    /** prefix, the value, then suffix, left open for more. */
    public static StringBuilder wrap(Object value, String prefix, String suffix) {
        // The same null rule for prefix holds here: wrap(7, "[", "]") gives "[7]", but a null
        // prefix throws.
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static StringBuilder wrapLong(long value, String prefix, String suffix) {
        // The long is boxed and printed in decimal: wrapLong(42L, "id=", ";") gives "id=42;".
        return wrap(value, prefix, suffix);
    }

    public static StringBuilder formatSessionLog(Object value, String prefix, String suffix) {
        return wrap(value, prefix, suffix);
    }

    public static StringBuilder startMessage(Object value, String prefix, String suffix) {
        return wrap(value, prefix, suffix);
    }

    public static StringBuilder concatLog(Object value, String prefix, String suffix) {
        return wrap(value, prefix, suffix);
    }

    /** Appends the value and writes the line to the app log. */
    public static void appendAndLog(StringBuilder builder, Object value) {
        // The value stays in the builder after the line is logged, so reusing the builder for
        // another line repeats this text.
        AppLog.logMessage(builder.append(value).toString());
    }

    public static void append(StringBuilder builder, String value) {
        // All five one-value log methods forward here.
        appendAndLog(builder, value);
    }

    public static void appendTo(StringBuilder builder, Object value) {
        appendAndLog(builder, value);
    }

    public static void log(StringBuilder builder, Object value) {
        appendAndLog(builder, value);
    }

    public static void logAppend(StringBuilder builder, Object value) {
        appendAndLog(builder, value);
    }

    public static void logConcat(StringBuilder builder, Object value) {
        appendAndLog(builder, value);
    }

    public static void logProgress(int progress, String taskId) {
        // logProgress(40, "t1") writes "progress = 40, taskId = t1".
        AppLog.logMessage("progress = " + progress + ", taskId = " + taskId);
    }
}
