// Stand-in for the AMap SDK (com.amap.api, not served by any registry): a route end point.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

public final class NaviPoi {
    public final String name;
    public final LatLng coordinate;
    public final String poiId;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
        this.poiId = poiId;
    }
}
