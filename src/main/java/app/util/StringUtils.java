package app.util;

import java.util.HashMap;

/* Shared string-building steps of the log lines, URLs and layout tables. */
public final class StringUtils {

    /** prefix + value + suffix, left open for more appends. */
    public static StringBuilder concat(Object value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** base followed by path, built in builder. */
    public static String joinPath(StringBuilder builder, String base, String path) {
        return builder.append(base).append(path).toString();
    }

    /** Maps each tag to its layout id. */
    public static void putPair(int firstId, HashMap map, String firstTag, int secondId, String secondTag) {
        map.put(firstTag, firstId);
        map.put(secondTag, secondId);
    }

    private StringUtils() {
    }
}
