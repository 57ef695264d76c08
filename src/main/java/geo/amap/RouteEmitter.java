/*
 * Requests one AMap route between fixed endpoints for a single travel mode when its Single is
 * subscribed. It registers the API key, fetches the AMapNavi instance and starts an independent
 * route calculation whose result goes to an ActionTask holding the emitter. Only a synchronous
 * refusal or a thrown exception is turned into an error here.
 */
package geo.amap;

import io.reactivex.rxjava3.core.SingleOnSubscribe;

import io.reactivex.rxjava3.core.SingleEmitter;

import android.content.Context;

import app.db.dao.ActionTask;

import app.delegate.NavProviderException;

import app.navigation2.RouteError;
import app.navigation2.TravelMode2;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.enums.TravelStrategy;
import com.amap.api.navi.model.NaviPoi;

import java.io.IOException;
import java.util.ArrayList;

public final class RouteEmitter implements SingleOnSubscribe {
    public final double originLat;
    public final double originLng;
    public final double destLat;
    public final double destLng;
    /**
     * Holds the travel mode; the strategy value sent to AMap is always TravelStrategy.MULTIPLE.
     */
    public final TravelMode2 strategy;
    public final AmapRouteProvider provider;

    public RouteEmitter(AmapRouteProvider provider, double originLat, double originLng, double destLat, double destLng, TravelMode2 travelMode) {
        this.provider = provider;
        this.originLat = originLat;
        this.originLng = originLng;
        this.destLat = destLat;
        this.destLng = destLng;
        this.strategy = travelMode;
    }

    @Override
    public void subscribe(SingleEmitter emitter) {
        double originLat = this.originLat;
        double originLng = this.originLng;
        double destLat = this.destLat;
        double destLng = this.destLng;
        TravelMode2 travelMode = this.strategy;
        RouteError routeError = RouteError.ROUTE_CALCULATION_FAILED;
        Context context = this.provider.context;
        try {
            // The key is registered on every subscription, before the navigator instance is
            // fetched.
            AMapNavi.setApiKey(context, this.provider.apiKey);
            AMapNavi aMapNavi = AMapNavi.getInstance(context);
            NaviPoi originPoi = new NaviPoi("", new LatLng(originLat, originLng), "");
            NaviPoi destinationPoi = new NaviPoi("", new LatLng(destLat, destLng), "");
            // No intermediate stops are ever passed.
            ArrayList<NaviPoi> viaPoints = new ArrayList<>();
            int value = TravelStrategy.MULTIPLE.getValue();
            // Route type passed to AMap, chosen by the travel mode's ordinal
            int ordinal = travelMode.ordinal();
            // Ordinal 1 maps to 2, ordinal 2 maps to 1, and any other ordinal, including 0, maps
            // to 3; for instance the mode with ordinal 2 is sent as route type 1.
            int routeType = 2;
            if (ordinal != 1) {
                if (ordinal != 2) {
                    routeType = 3;
                } else {
                    routeType = 1;
                }
            }
            // A true return ends this method and leaves the ActionTask to complete the emitter; on
            // false the route fails with ROUTE_CALCULATION_FAILED unless the subscriber has
            // already disposed.
            if (aMapNavi.independentCalculateRoute(originPoi, destinationPoi, viaPoints, value, routeType, new ActionTask(27, emitter, travelMode)) || emitter.isDisposed()) {
                return;
            }
            emitter.onError(new NavProviderException(routeError));
        } catch (Throwable throwable) {
            if (emitter.isDisposed()) {
                return;
            }
            // Here an AMapException from the maps package becomes PROVIDER_UNAVAILABLE, an
            // IOException becomes NETWORK_UNAVAILABLE, and any other throwable becomes
            // ROUTE_CALCULATION_FAILED with its cause.
            emitter.onError(throwable instanceof NavProviderException ? (NavProviderException) throwable : throwable instanceof IOException ? new NavProviderException(RouteError.NETWORK_UNAVAILABLE, throwable) : throwable instanceof AMapException ? new NavProviderException(RouteError.PROVIDER_UNAVAILABLE, throwable) : new NavProviderException(routeError, throwable));
        }
    }
}
