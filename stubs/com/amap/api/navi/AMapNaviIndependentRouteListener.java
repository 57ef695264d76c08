// Stand-in for the AMap SDK (com.amap.api, not served by any registry): the listener of an independent route
// calculation.
package com.amap.api.navi;

public interface AMapNaviIndependentRouteListener {
}
