// Stand-in for the AMap SDK (com.amap.api, not served by any registry): receives each location fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
