package app.navigation2;

/**
 * One location fix from a location source: position, bearing and speed, accuracy in meters and
 * the fix time in milliseconds.
 */
public final class GeoPoint {
    public final double latitude;
    public final double longitude;
    public final float bearing;
    public final float speed;
    public final float accuracy;
    public final long time;

    public GeoPoint(double latitude, double longitude, float bearing, float speed, float accuracy, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.bearing = bearing;
        this.speed = speed;
        this.accuracy = accuracy;
        this.time = time;
    }
}
