/*
 * Immutable place record holding a name, an address, a place id, latitude and longitude as
 * doubles, a count, and the map provider it came from.
 */
package app.navigation2;

public final class Waypoint {
    public final String name;
    public final String address;
    public final String placeId;
    public final double latitude;
    public final double longitude;
    public final int count;
    public final MapProvider provider;

    public Waypoint(String name, String address, String placeId, double latitude, double longitude, int count, MapProvider mapProvider) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.count = count;
        this.provider = mapProvider;
    }
}
