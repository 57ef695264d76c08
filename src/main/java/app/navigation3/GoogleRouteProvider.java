/*
 * Computes routes between two coordinates through a Retrofit client for the Routes API, sending
 * one request per travel mode in the given set. Each response passes through a per-mode mapper,
 * then a success hook, then an error fallback. With one mode the resulting Single is returned
 * directly; with several, the Singles are combined with Single.zip. The client is bound to the
 * static baseUrl when it is constructed, and it is rebuilt on the next call if that host has
 * changed since.
 */
package app.navigation3;


import com.dravelio.glasses.device.navigation.data.api.RoutesApiService;
import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteRequest;
import com.dravelio.glasses.device.navigation.data.api.dto.GoogleRouteResponse;

import app.media.util.MediaUtils;

import app.navigation2.TravelMode2;

import prompter.KeyParserDispatcher;

import shapes.BoundsFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import io.reactivex.rxjava3.core.Single;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public final class GoogleRouteProvider implements BoundsFactory {
    /** The Routes API host, a setting as AiConfig.baseUrlOverride is for the app's server; read at each request. */
    public static volatile String baseUrl = "https://routes.googleapis.com/";
    public RoutesApiService routesApi;
    /**
     * Host that the current routesApi was built against; it is compared with baseUrl on every call
     * to detect a change.
     */
    private String routesHost;

    public GoogleRouteProvider() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.callFactory(MediaUtils.createRetryHttpClient());
        builder.baseUrl(routesHost = baseUrl);
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        this.routesApi = builder.build().create(RoutesApiService.class);
    }

    @Override
    public final Single createBounds(double startLat, double startLng, double endLat, double endLng, EnumSet modes) {
        // An empty mode set emits an empty list at once, without creating any request.
        if (modes.isEmpty()) {
            return Single.just(Collections.emptyList());
        }
        if (!baseUrl.equals(routesHost)) {
            // Building a throwaway provider reuses the constructor's setup to get a service bound
            // to the current baseUrl.
            this.routesApi = new GoogleRouteProvider().routesApi;
            this.routesHost = baseUrl;
        }
        ArrayList<Single> arrayList = new ArrayList<>();
        for (final TravelMode2 mode : (Iterable<TravelMode2>) modes) {
            GoogleRouteRequest body = new GoogleRouteRequest();
            GoogleRouteRequest.Endpoint origin = new GoogleRouteRequest.Endpoint();
            origin.location = new GoogleRouteRequest.Location();
            origin.location.latLng = new GoogleRouteRequest.LatLng();
            origin.location.latLng.latitude = startLat;
            origin.location.latLng.longitude = startLng;
            body.origin = origin;
            GoogleRouteRequest.Endpoint destination = new GoogleRouteRequest.Endpoint();
            destination.location = new GoogleRouteRequest.Location();
            destination.location.latLng = new GoogleRouteRequest.LatLng();
            destination.location.latLng.latitude = endLat;
            destination.location.latLng.longitude = endLng;
            body.destination = destination;
            int i = mode.ordinal();
            // Maps the mode's ordinal to the API travel mode: 1 gives BICYCLE, 2 gives DRIVE, and
            // any other ordinal, such as 0 or 3, gives WALK.
            body.travelMode = i != 1 ? i != 2 ? "WALK" : "DRIVE" : "BICYCLE";
            body.computeAlternativeRoutes = true;
            body.languageCode = Locale.getDefault().toLanguageTag();
            body.units = "METRIC";
            // The field mask limits the response to durations, distances, polylines, and each
            // step's locations and instructions.
            Single<GoogleRouteResponse> apiGoogleRoute = this.routesApi.computeRoutes("YOUR_ROUTES_API_KEY", "routes.duration,routes.distanceMeters,routes.polyline.encodedPolyline,routes.legs.steps.polyline.encodedPolyline,routes.legs.steps.startLocation,routes.legs.steps.endLocation,routes.legs.steps.distanceMeters,routes.legs.steps.navigationInstruction", body);
            RouteResponseMapper normalizeResponse = new RouteResponseMapper(mode, 0);
            Single mapped = apiGoogleRoute.map(normalizeResponse::apply);
            RouteResponseMapper logRoutesSuccess = new RouteResponseMapper(mode, 1);
            Single logged = mapped.doOnSuccess(logRoutesSuccess::accept);
            // onErrorReturn turns a failed request into a value from the kind-2 mapper, so one
            // mode's failure does not fail the zip below.
            arrayList.add(logged.onErrorReturn(new RouteResponseMapper(mode, 2)::apply));
        }
        // With a single mode the lone Single is returned unzipped, so its value never passes
        // through the zip combiner.
        if (arrayList.size() == 1) {
            return arrayList.get(0);
        }
        return Single.zip((Iterable) arrayList, new KeyParserDispatcher(1)::apply);
    }
}
