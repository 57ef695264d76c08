// Stand-in for the AMap SDK (com.amap.api, not served by any registry): a marker's settings.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    /**
     * Anchor, flat and icon are kept but never read by this stub's Marker, which draws nothing.
     */
    float anchorU = 0.5f;
    float anchorV = 1f;
    boolean flat;
    float rotateAngle;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions rotateAngle(float angle) {
        this.rotateAngle = angle;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
