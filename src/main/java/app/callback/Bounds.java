/*
 * Holds an immutable pair of non-negative long values, start and end, compared by value, plus
 * shared constants built once when the class loads.
 */
package app.callback;

public final class Bounds {

    public final long end;
    public final long start;

    public static final Bounds UNBOUNDED;
    public static final Bounds MAX_START;
    public static final Bounds ZERO;

    static {
        Bounds zero = new Bounds(0, 0);
        UNBOUNDED = new Bounds(Long.MAX_VALUE, Long.MAX_VALUE);
        MAX_START = new Bounds(Long.MAX_VALUE, 0);
        new Bounds(0, Long.MAX_VALUE);
        ZERO = zero;
    }

    public Bounds(long start, long end) {
        // Each bound is passed as a boolean condition to the same check before it is stored.
        Ua.a_2.l(start >= 0);
        Ua.a_2.l(end >= 0);
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || Bounds.class != obj.getClass()) return false;
        Bounds timestamp = (Bounds) obj;
        return this.start == timestamp.start && this.end == timestamp.end;
    }

    @Override
    public final int hashCode() {
        // Each long is cut to its low 32 bits before mixing, so start 1 and end 2 give 1 * 31 + 2
        // = 33.
        return (((int) this.start) * 31) + ((int) this.end);
    }
}
