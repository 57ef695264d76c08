/*
 * Plans routes between two coordinates with AMap navigation, one request per travel mode in the
 * given set. createBounds checks configuration, runs a RouteMapper for each mode in turn, gathers
 * the results into one list and passes that list through MediaTaskCallback.
 */
package geo.amap;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;



import android.content.Context;
import android.text.TextUtils;

import app.delegate.NavProviderException;

import app.navigation2.RouteError;

import com.dravelio.glasses.BaseApplication;
import com.dravelio.glasses.home.media.MediaTaskCallback;

import shapes.BoundsFactory;

import java.util.Collections;
import java.util.EnumSet;

public final class AmapRouteProvider implements BoundsFactory {
    public final Context context;
    public final String apiKey;

    public AmapRouteProvider(BaseApplication baseApplication) {
        this.context = baseApplication.getApplicationContext();
        this.apiKey = "YOUR_AMAP_API_KEY";
    }

    @Override
    public Single createBounds(double originLat, double originLng, double destLat, double destLng, EnumSet travelModeSet) {
        // Both the context and a non-empty API key are required, because RouteEmitter registers
        // the key before each route request.
        if (this.context == null || TextUtils.isEmpty(this.apiKey)) {
            return Single.error(new NavProviderException(RouteError.PROVIDER_UNAVAILABLE, new IllegalStateException("Amap API key or context not configured")));
        }
        if (travelModeSet.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        // concatMapSingle runs the modes one at a time in the set's iteration order; RouteMapper
        // turns a failed mode into an empty list, so one failure does not fail the whole Single.
        Single setChain = Observable.fromIterable(travelModeSet)
                .concatMapSingle(new RouteMapper(this, originLat, originLng, destLat, destLng))
                .toList();
        return setChain.map(new MediaTaskCallback(21));
    }
}
