package timing;

/**
 * A point in elapsedRealtime milliseconds until which something waits; 0 means none.
 */
public final class Deadline {
    public long timeMs;
}
