/*
 * Receives the asynchronous AMap POI search result and completes the waiting Single with it.
 * onPoiSearched maps a non-success code through AmapPoiProvider.toError; otherwise it converts up
 * to pageSize POIs into Waypoint objects, filling in a fallback id and title and measuring the
 * distance from the search origin. The other two callbacks do nothing.
 */
package geo.amap;

import io.reactivex.rxjava3.core.SingleEmitter;

import android.text.TextUtils;

import app.delegate.NavProviderException;

import app.navigation2.MapProvider;
import app.navigation2.RouteError;
import app.navigation2.Waypoint;

import app.device.ToastUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;
import com.amap.api.services.poisearch.VisualSearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PoiResultListener implements PoiSearchV2.OnPoiSearchListener {
    /**
     * Owned by the Single created in AmapPoiProvider.createPoint; each path through onPoiSearched
     * signals it at most once.
     */
    public final SingleEmitter emitter;
    public final int pageSize;
    public final double latitude;
    public final double longitude;

    public PoiResultListener(SingleEmitter emitter, int pageSize, double latitude, double longitude) {
        this.emitter = emitter;
        this.pageSize = pageSize;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override // com.amap.api.services.poisearch.PoiSearchV2.OnPoiSearchListener
    public void onPoiItemSearched(PoiItemV2 poiItemV2, int resultCode) {
    }

    @Override // com.amap.api.services.poisearch.PoiSearchV2.OnPoiSearchListener
    public void onPoiSearched(PoiResultV2 poiResultV2, int resultCode) {
        SingleEmitter emitter = this.emitter;
        // After the subscriber has disposed, the result is dropped and nothing is emitted.
        if (emitter.isDisposed()) {
            return;
        }
        // Only 1000 is treated as success; any other code becomes an error through toError.
        if (resultCode != 1000) {
            emitter.onError(AmapPoiProvider.toError(resultCode));
            return;
        }
        List<PoiItemV2> pois = poiResultV2 != null ? poiResultV2.getPois() : null;
        RouteError error = RouteError.NO_POI_FOUND;
        if (pois == null || pois.isEmpty()) {
            emitter.onError(new NavProviderException(error));
            return;
        }

        List<Waypoint> waypointList = new ArrayList<>();
        // With a page size of 10 and 25 returned POIs, only the first 10 are examined.
        int itemCount = Math.min(pageSize, pois.size());
        for (int index = 0; index < itemCount; index++) {
            Waypoint waypoint = null;
            PoiItemV2 poi = pois.get(index);
            // POIs that are null or have no coordinates are skipped rather than failing the
            // search.
            if (poi != null && poi.getLatLonPoint() != null) {
                LatLonPoint location = poi.getLatLonPoint();
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                String id = poi.getPoiId();
                if (TextUtils.isEmpty(id)) {
                    // The fallback id is built from the index and coordinates, for example index 2
                    // at 39.9, 116.4 gives amap-poi-2-39.90000-116.40000; Locale.US keeps the
                    // decimal separator a dot.
                    id = String.format(Locale.US, "amap-poi-%d-%.5f-%.5f", new Object[]{index, lat, lng});
                }
                String title = poi.getTitle();
                if (TextUtils.isEmpty(title)) {
                    // The title falls back to the snippet and then to an empty string, so it is
                    // never null.
                    title = poi.getSnippet();
                }
                if (TextUtils.isEmpty(title)) {
                    title = "";
                }
                double originLat = latitude;
                double originLng = longitude;
                // The distance is the rounded ToastUtils.distance value, so 152.6 becomes 153, and
                // it is -1 when the search origin fails isValidLatLng.
                int distance = AmapPoiProvider.isValidLatLng(originLat, originLng) ? (int) Math.round(ToastUtils.distance(originLat, originLng, lat, lng)) : -1;
                waypoint = new Waypoint(id, title, poi.getSnippet(), lat, lng, distance, MapProvider.AMAP);
            }
            if (waypoint != null) {
                waypointList.add(waypoint);
            }
        }
        // If every examined POI was skipped, the search still fails with NO_POI_FOUND.
        if (waypointList.isEmpty()) {
            emitter.onError(new NavProviderException(error));
        } else {
            emitter.onSuccess(waypointList);
        }
    }

    @Override // com.amap.api.services.poisearch.PoiSearchV2.OnPoiSearchListener
    public void onVisualSearched(VisualSearchResult visualSearchResult, int resultCode) {
    }
}
