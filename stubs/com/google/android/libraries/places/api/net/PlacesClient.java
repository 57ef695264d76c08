// Stand-in for Google Places (com.google.android.libraries.places, not served by any registry): the client, whose text search runs Android's
// Geocoder on a worker thread: the query's matches, those inside the bias circle first and, with
// distance ranking, nearest first; a failed lookup fails the task.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    public Task<SearchByTextResponse> searchByText(SearchByTextRequest request) {
        TaskCompletionSource<SearchByTextResponse> source = new TaskCompletionSource<>();
        // Each search runs on a new thread against Android's Geocoder, unlike Places, which sends
        // the query to Google's Places service; a phone without a geocoder or a failed lookup
        // fails the task.
        new Thread(() -> {
            try {
                source.setResult(new SearchByTextResponse(search(request)));
            } catch (Exception e) {
                source.setException(e);
            }
        }, "PlacesTextSearch").start();
        return source.getTask();
    }

    private List<Place> search(SearchByTextRequest request) throws Exception {
        if (!Geocoder.isPresent()) {
            throw new IllegalStateException("no geocoder on this phone");
        }
        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(request.textQuery, Math.max(1, request.maxResultCount) * 2);
        List<Address> usable = new ArrayList<>();
        if (found != null) {
            for (Address address : found) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    usable.add(address);
                }
            }
        }
        CircularBounds bias = request.locationBias;
        if (bias != null) {
            Comparator<Address> outsideLast = Comparator.comparing(address -> distance(bias.getCenter(), address) > bias.getRadius());
            usable.sort(request.rankPreference == SearchByTextRequest.RankPreference.DISTANCE
                    ? outsideLast.thenComparingDouble(address -> distance(bias.getCenter(), address))
                    : outsideLast);
        }
        List<Place> places = new ArrayList<>();
        for (Address address : usable.subList(0, Math.min(usable.size(), Math.max(1, request.maxResultCount)))) {
            String name = address.getFeatureName() != null ? address.getFeatureName() : request.textQuery;
            String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            // The id is the position as text, not a Places place id.
            String id = String.format(Locale.ROOT, "%.6f,%.6f", address.getLatitude(), address.getLongitude());
            places.add(new Place(id, name, line, new LatLng(address.getLatitude(), address.getLongitude())));
        }
        return places;
    }

    private static double distance(LatLng center, Address address) {
        float[] results = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, address.getLatitude(), address.getLongitude(), results);
        return results[0];
    }
}
