/*
 * Turns a successful Places text-search response into a list of Waypoint objects and completes the
 * emitter with it. When nothing usable came back, it completes the emitter with a NO_POI_FOUND
 * error instead. Places without coordinates are dropped. Distance from the search origin is filled
 * in only when computeDistance is set.
 */
package app.navigation3;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.SearchByTextResponse;

import app.delegate.NavProviderException;

import app.navigation2.MapProvider;
import app.navigation2.RouteError;
import app.navigation2.Waypoint;

import java.util.ArrayList;
import java.util.List;

public final class PlaceSearchSuccessListener implements com.google.android.gms.tasks.OnSuccessListener {
    public final String fallbackName;
    /**
     * True when the search origin was a usable point; when false, every waypoint gets distance -1.
     */
    public final boolean computeDistance;
    public final double originLat;
    public final double originLng;
    public final io.reactivex.rxjava3.core.SingleEmitter callback;

    public PlaceSearchSuccessListener(String str, boolean z, double d0, double d1, io.reactivex.rxjava3.core.SingleEmitter emitter) {
        this.fallbackName = str;
        this.computeDistance = z;
        this.originLat = d0;
        this.originLng = d1;
        this.callback = emitter;
    }

    @Override
    public final void onSuccess(Object obj) {
        List<Place> places;
        double d0;
        SearchByTextResponse response = (SearchByTextResponse) obj;
        ArrayList arrayList = new ArrayList();
        // A null response and a null place list both fall through to the empty-list error below.
        if (!(response == null || (places = response.getPlaces()) == null)) {
            for (Place place : places) {
                LatLng latLng2 = place.getLatLng();
                if (latLng2 != null) {
                    String id = place.getId() != null ? place.getId() : "";
                    // A place with no name takes the search text as its name.
                    String name = place.getName() != null ? place.getName() : fallbackName;
                    String address = place.getAddress();
                    if (computeDistance) {
                        // Haversine distance in meters; 1.2742E7 is the earth's diameter
                        double d1 = latLng2.latitude;
                        double d2 = latLng2.longitude;
                        double dLat = Math.toRadians(d1 - originLat);
                        double dLng = Math.toRadians(d2 - originLng);
                        double sinDLat2 = Math.sin(dLat / 2.0d);
                        double a = (sinDLat2 * sinDLat2) + (Math.cos(Math.toRadians(originLat)) * Math.cos(Math.toRadians(d1)) * Math.sin(dLng / 2.0d) * Math.sin(dLng / 2.0d));
                        // Example: origin (0, 0) and a place at (0, 1) give a of about 7.615E-5,
                        // an atan2 of about 0.0087266, and a distance of about 111,194.97 m.
                        d0 = Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a)) * 1.2742E7d;
                    } else {
                        d0 = -1.0d;
                    }
                    // The int cast drops the fraction, so 111,194.97 m is stored as 111194.
                    arrayList.add(new Waypoint(id, name, address, latLng2.latitude, latLng2.longitude, (int) d0, MapProvider.GOOGLE));
                }
            }
        }
        if (arrayList.isEmpty()) {
            callback.onError(new NavProviderException(RouteError.NO_POI_FOUND));
        } else {
            callback.onSuccess(arrayList);
        }
    }
}
