package enums;

/**
 * Helpers for the app's small enums, which travel as ints: 0 stands for no value and each
 * constant is its ordinal + 1 (the first constant is 1).
 */
public final class ActionKind {
    private ActionKind() {
    }

    /** The constant's ordinal, 0 for the first; the switches over the enums read this. */
    public static int ordinal(int value) {
        if (value == 0) {
            throw new NullPointerException("no enum value");
        }
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int toKind(int value) {
        return ordinal(value);
    }

    public static int toAction(int value) {
        return ordinal(value);
    }

    public static int toAction(long value) {
        return ordinal((int) value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }

    public static int fromState(int value) {
        return ordinal(value);
    }

    public static int fromCode(int value) {
        return ordinal(value);
    }

    public static int fromValue(int value) {
        return ordinal(value);
    }

    public static int kindOf(int value) {
        return ordinal(value);
    }

    public static int classify(int value) {
        return ordinal(value);
    }

    public static int resolvePhase(int value) {
        return ordinal(value);
    }

    /** Every constant of an enum with count constants, in order: 1 to count. */
    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int[] codesFor(int count) {
        return values(count);
    }

    public static Integer boxed(int value) {
        return value;
    }

    public static int hashOf(int value) {
        return Integer.hashCode(value);
    }
}
