// Stand-in for the AMap SDK (com.amap.api, not served by any registry): a search coordinate.
package com.amap.api.services.core;

public final class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
