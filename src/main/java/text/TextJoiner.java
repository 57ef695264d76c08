package text;

/**
 * Builds the pairing log's event names from numbers: join(4, "profile_state_", 2, "_") gives
 * "profile_state_4_2", wrap(1, "A2DP(", ")") gives "A2DP(1)".
 */
public final class TextJoiner {
    private TextJoiner() {
    }

    public static String join(int first, String prefix, int second, String separator) {
        return prefix + first + separator + second;
    }

    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
