// Stand-in for the AMap SDK (com.amap.api, not served by any registry): a marker on the map.
package com.amap.api.maps.model;

public final class Marker {
    private LatLng position;
    private float rotateAngle;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.rotateAngle = options.rotateAngle;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRotateAngle(float angle) {
        this.rotateAngle = angle;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }
}
