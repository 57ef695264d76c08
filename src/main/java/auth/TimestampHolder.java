package auth;

/**
 * The time until which requests to one server are held back after it asked to slow down. It
 * starts at 0 and is not volatile.
 */
public final class TimestampHolder {
    public long blockedUntil;
}
