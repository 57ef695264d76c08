/*
 * Starts an AMap POI keyword search when the Single from AmapPoiProvider.createPoint is
 * subscribed. It builds a first-page query, biases it toward the given point when that point is
 * valid, and registers a PoiResultListener that later completes the same emitter. Exceptions
 * thrown during setup are mapped to NavProviderException here.
 */
package geo.amap;

import io.reactivex.rxjava3.core.SingleOnSubscribe;

import io.reactivex.rxjava3.core.SingleEmitter;

import app.delegate.NavProviderException;

import app.navigation2.RouteError;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearchV2;

import java.io.IOException;

public final class PoiSearchEmitter implements SingleOnSubscribe {
    public final double latitude;
    public final double longitude;
    public final int pageSize;
    public final String keyword;
    public final AmapPoiProvider provider;

    public PoiSearchEmitter(AmapPoiProvider provider, String keyword, int pageSize, double latitude, double longitude) {
        this.provider = provider;
        this.keyword = keyword;
        this.pageSize = pageSize;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        String keyword = this.keyword;
        int pageSize = this.pageSize;
        double latitude = this.latitude;
        double longitude = this.longitude;
        AmapPoiProvider amapPoiProvider = this.provider;
        try{
            PoiSearchV2.Query query = new PoiSearchV2.Query(keyword, "", "");
            query.setPageSize(pageSize);
            query.setPageNum(1);
            // For an invalid origin, such as (0, 0), the query gets no location and no distance
            // sorting is requested.
            if (AmapPoiProvider.isValidLatLng(latitude, longitude)) {
                query.setLocation(new LatLonPoint(latitude, longitude));
                query.setDistanceSort(true);
            }
            PoiSearchV2 poiSearchV2 = new PoiSearchV2(amapPoiProvider.context, query);
            poiSearchV2.setOnPoiSearchListener(new PoiResultListener(emitter, pageSize, latitude, longitude));
            // The call returns once the request is sent; the emitter is completed later from
            // PoiResultListener, not here.
            poiSearchV2.searchPOIAsyn();
        } catch (Throwable throwable) {
            if (emitter.isDisposed()) {
                return;
            }
            // A NavProviderException passes through unchanged, an IOException becomes
            // NETWORK_UNAVAILABLE, an AMapException's code goes through toError, and anything else
            // becomes PROVIDER_UNAVAILABLE with the cause kept.
            emitter.onError(throwable instanceof NavProviderException ? (NavProviderException) throwable : throwable instanceof IOException ? new NavProviderException(RouteError.NETWORK_UNAVAILABLE, throwable) : throwable instanceof AMapException ? AmapPoiProvider.toError(((AMapException) throwable).getErrorCode()) : new NavProviderException(RouteError.PROVIDER_UNAVAILABLE, throwable));
        }
    }
}
