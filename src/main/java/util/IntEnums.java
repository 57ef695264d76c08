package util;

/**
 * The values of an enum kept as ints: an enum of n constants is 1..n, in declaration order.
 */
public final class IntEnums {
    private IntEnums() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
