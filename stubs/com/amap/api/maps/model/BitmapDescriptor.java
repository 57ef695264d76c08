// Stand-in for the AMap SDK (com.amap.api, not served by any registry): a marker icon, by drawable resource.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
