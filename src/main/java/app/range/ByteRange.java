package app.range;

/**
 * One byte range of a file, both ends inclusive.
 */
public final class ByteRange {
    public long start;
    public long end;
}
