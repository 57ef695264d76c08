// Stand-in for the AMap SDK (com.amap.api, not served by any registry): the navigation engine. A whole route engine
// is not rebuilt: this plain stand-in accepts no calculation (independentCalculateRoute answers
// false), so callers take their route-failure path.
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.NaviPoi;

import java.util.List;

public final class AMapNavi {
    private static AMapNavi instance;
    private static volatile String apiKey;

    private AMapNavi() {
    }

    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public boolean independentCalculateRoute(NaviPoi from, NaviPoi to, List<NaviPoi> via, int strategy, int transportType, AMapNaviIndependentRouteListener listener) {
        return false;
    }
}
