package app.p2p;

/**
 * Limits of one Wi-Fi Direct connect: the overall time allowed, the interval between peer
 * searches, how often a failed step is retried and how long connection info is polled.
 */
public final class ConnectionTimings {
    public final long timeoutMillis;
    public final long delayMillis;
    public final int maxAttempts = 3;
    public final int pollCountLimit = 10;
    public final long pollIntervalMillis = 1000L;

    public ConnectionTimings(long timeoutMillis, long delayMillis) {
        this.timeoutMillis = timeoutMillis;
        this.delayMillis = delayMillis;
    }
}
