package app.navigation;

/**
 * The clock and odometer of one navigation: when it started and ended (elapsed-realtime ms, -1
 * while not started or not ended), the last accepted fix and the distance travelled in meters.
 * Guarded by its own monitor.
 */
public final class NavTiming {
    public long startRealtime = -1L;
    public long endRealtime = -1L;
    public Object lastPoint;
    public double distanceMeters;
}
