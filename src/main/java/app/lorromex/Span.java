/*
 * An immutable pair of start and end positions, with no checks on order.
 */
package app.lorromex;

public final class Span {
    public final int start;
    public final int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
