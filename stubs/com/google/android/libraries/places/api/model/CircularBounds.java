// Stand-in for Google Places (com.google.android.libraries.places, not served by any registry): a circle a search is biased towards.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class CircularBounds {
    private final LatLng center;
    private final double radius;

    private CircularBounds(LatLng center, double radius) {
        this.center = center;
        this.radius = radius;
    }

    public static CircularBounds newInstance(LatLng center, double radius) {
        return new CircularBounds(center, radius);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
