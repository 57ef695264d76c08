/*
 * Immutable pair of int values, kind and limit, with a shared DEFAULT instance holding 1 and -1.
 */
package app.lorromex;

public final class IntPair {
    public static final IntPair DEFAULT = new IntPair(1, -1);
    public final int kind;
    public final int limit;

    public IntPair(int kind, int limit) {
        this.kind = kind;
        this.limit = limit;
    }
}
