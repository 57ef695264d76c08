/*
 * Searches for points of interest near a location with the AMap search SDK and returns them as an
 * RxJava Single. createPoint checks the context and the query, then hands the trimmed keyword to a
 * PoiSearchEmitter, whose listener turns the results into Waypoint values. isValidLatLng and
 * toError are shared with those classes, for the location bias and for error mapping.
 */
package geo.amap;

import io.reactivex.rxjava3.core.Single;


import android.content.Context;

import app.delegate.NavProviderException;

import app.navigation2.RouteError;

import com.dravelio.glasses.BaseApplication;

import shapes.PointFactory;

public final class AmapPoiProvider implements PointFactory {
    public final Context context;

    public AmapPoiProvider(BaseApplication baseApplication) {
        this.context = baseApplication.getApplicationContext();
    }

    @Override
    public Single createPoint(String query, double latitude, double longitude) {
        Context context = this.context;
        // Without an application context the Single fails at once with PROVIDER_UNAVAILABLE,
        // before any search object is built.
        if (context == null) {
            return Single.error(new NavProviderException(RouteError.PROVIDER_UNAVAILABLE, new IllegalStateException("Amap context not configured")));
        }
        String trim = query.trim();
        // A query that is blank after trimming, such as "  ", fails with NO_POI_FOUND without
        // searching; the page size passed on is always 10.
        return trim.isEmpty() ? Single.error(new NavProviderException(RouteError.NO_POI_FOUND)) : Single.create(new PoiSearchEmitter(this, trim, Math.max(1, 10), latitude, longitude));
    }

    public static boolean isValidLatLng(double lat, double lng) {
        // Bounds are inclusive, NaN fails every comparison, and the exact point (0, 0) is
        // rejected, so (0.0, 10.0) is valid but (0.0, 0.0) is not.
        return lat >= -90.0d && lat <= 90.0d && lng >= -180.0d && lng <= 180.0d && (lat != 0.0d || lng != 0.0d);
    }

    // Maps an AMap search error code to a provider, network or no-result error
    public static NavProviderException toError(int code) {
        // For example 1009 gives PROVIDER_UNAVAILABLE, 1804 gives NETWORK_UNAVAILABLE, and a code
        // outside both groups, such as 1500, gives NO_POI_FOUND.
        return code != 1012 && code != 1013 && code != 1002 && code != 1009 ? code == 1102 || code == 1103 || code == 1802 || code == 1804 || code == 1806 || code == 1902 ? new NavProviderException(RouteError.NETWORK_UNAVAILABLE) : new NavProviderException(RouteError.NO_POI_FOUND) : new NavProviderException(RouteError.PROVIDER_UNAVAILABLE);
    }
}
