package auth;

/**
 * Mutable long box. It starts at 0 and is not volatile.
 */
public final class TimestampHolder {
    public long timestamp;
}
