package app.text;

/**
 * String building helpers behind the log lines and small texts: each joins its parts in the order
 * given, as one string concatenation would.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** prefix + value + suffix, left open for more appends. */
    public static StringBuilder concat(Object value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** prefix + first + middle + second + suffix, left open for more appends. */
    public static StringBuilder pair(Object first, Object second, String prefix, String middle, String suffix) {
        return new StringBuilder(prefix).append(first).append(middle).append(second).append(suffix);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concatAll(String first, String second, String third) {
        return first + second + third;
    }

    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }

    public static StringBuilder append(StringBuilder builder, String value) {
        return builder.append(value);
    }

    public static StringBuilder appendAll(StringBuilder builder, Object first, String second, Object third, String fourth) {
        return builder.append(first).append(second).append(third).append(fourth);
    }

    public static StringBuilder appendStringAndInt(StringBuilder builder, String first, String second, int third, String fourth) {
        return builder.append(first).append(second).append(third).append(fourth);
    }

    /** Appends the value and the closing text and returns the whole string. */
    public static String finish(StringBuilder builder, Object value, String suffix) {
        return builder.append(value).append(suffix).toString();
    }

    /** The text with the placeholder (the cycling dots) put after it. */
    public static String fillPlaceholder(String text, String placeholder) {
        return text + placeholder;
    }
}
