/*
 * Runs one Places SDK text search per subscription and feeds the result into the emitter.
 * subscribe first checks that the SDK is initialized. When the given point is usable, it builds a
 * request biased, and possibly ranked, around that point. Success goes to
 * PlaceSearchSuccessListener on the main thread, and failure goes to LastLocationCallback kind 0,
 * which wraps errors in NavProviderException.
 */
package app.navigation3;

import io.reactivex.rxjava3.core.SingleOnSubscribe;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.api.net.SearchByTextRequest;

import app.delegate.NavProviderException;

import app.navigation2.RouteError;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class TextPlaceSearch implements SingleOnSubscribe {
    public final LocationSearchProvider provider;
    public final double latitude;
    public final double longitude;
    public final String query;

    public TextPlaceSearch(LocationSearchProvider locationSearchProvider, double d0, double d1, String str) {
        provider = locationSearchProvider;
        latitude = d0;
        longitude = d1;
        query = str;
    }

    @Override
    public final void subscribe(io.reactivex.rxjava3.core.SingleEmitter emitter) {
        String keyword = query;
        RouteError err = RouteError.PROVIDER_UNAVAILABLE;
        try {
            if (!Places.isInitialized()) {
                emitter.onError(new NavProviderException(err, new IllegalStateException("Places SDK not initialized")));
            } else {
                PlacesClient placesClient = Places.createClient(provider.context);
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
                // Clamping 10 into the range 1 to 20 yields 10, so at most 10 results are
                // requested.
                int limit = Math.min(Math.max(10, 1), 20);
                double d0 = latitude;
                double d1 = longitude;
                // A point outside the valid ranges, or exactly (0, 0), counts as no location, so
                // it neither biases nor ranks the search and waypoints get no distance.
                boolean hasLocation = d0 >= -90.0d && d0 <= 90.0d && d1 >= -180.0d && d1 <= 180.0d && !(d0 == 0.0d && d1 == 0.0d);
                SearchByTextRequest.Builder builder = SearchByTextRequest.builder(keyword, fields);
                builder.setMaxResultCount(limit);
                // Distance ranking is used only with a usable point and a query that is not a
                // generic category word. For example, " Hotel " trims and lowercases to hotel,
                // which is in the set, so it is ranked by relevance.
                builder.setRankPreference((!hasLocation || LocationSearchProvider.poiKeywords.contains(keyword.trim().toLowerCase(Locale.ROOT))) ? SearchByTextRequest.RankPreference.RELEVANCE : SearchByTextRequest.RankPreference.DISTANCE);
                if (hasLocation) {
                    // The bias circle has a radius of 50,000 m around the point.
                    builder.setLocationBias(CircularBounds.newInstance(new LatLng(d0, d1), 50000.0d));
                }
                com.google.android.gms.tasks.Task task = (com.google.android.gms.tasks.Task) placesClient.searchByText(builder.build());
                task.addOnSuccessListener(com.google.android.gms.tasks.TaskExecutors.MAIN_THREAD, new PlaceSearchSuccessListener(keyword, hasLocation, d0, d1, emitter));
                task.addOnFailureListener(new LastLocationCallback(emitter, 0));
            }
        } catch (Throwable e) {
            emitter.onError(new NavProviderException(err, e));
        }
    }
}
