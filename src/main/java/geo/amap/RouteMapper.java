package geo.amap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.internal.operators.single.SingleOnErrorReturn;

import app.func.Mapper;

import app.navigation2.TravelMode2;

import java.util.Collections;
import java.util.Objects;

/**
 * Maps one TravelMode2 to a list-valued source of route results, keeping the two endpoints fixed
 * for every mode it is applied to.
 */
public final class RouteMapper implements Mapper {
    public final double originLat;
    public final double originLng;
    public final double destLat;
    public final double destLng;
    public final AmapRouteProvider provider;

    public RouteMapper(AmapRouteProvider provider, double originLat, double originLng, double destLat, double destLng) {
        this.provider = provider;
        this.originLat = originLat;
        this.originLng = originLng;
        this.destLat = destLat;
        this.destLng = destLng;
    }

    @Override
    public Object apply(Object obj) {
        // The input must be a TravelMode2; anything else throws ClassCastException.
        TravelMode2 travelMode = (TravelMode2) obj;
        AmapRouteProvider amapRouteProvider = this.provider;
        double originLat = this.originLat;
        double originLng = this.originLng;
        double destLat = this.destLat;
        double destLng = this.destLng;
        // A separate route request is built for each mode and run on the main-thread scheduler.
        Single stream = Single.create(new RouteEmitter(amapRouteProvider, originLat, originLng, destLat, destLng, travelMode)).subscribeOn(AndroidSchedulers.mainThread());
        // A failed request yields the empty list instead.
        return new SingleOnErrorReturn(stream, null, Objects.requireNonNull(Collections.emptyList(), "item is null"));
    }
}
