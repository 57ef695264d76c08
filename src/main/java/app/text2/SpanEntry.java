/*
 * An immutable record of one span object with its start, end and flags, as SpannedTextAccumulator
 * stores it.
 */
package app.text2;

public final class SpanEntry {

    public final Object span;
    public final int start;
    public final int end;
    public final int flags;

    public SpanEntry(int start, int end, int flags, Object span) {
        this.span = span;
        this.start = start;
        this.end = end;
        this.flags = flags;
    }
}
