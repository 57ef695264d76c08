// Stand-in for the AMap SDK (com.amap.api, not served by any registry): the keyword place search, here over Android's
// Geocoder: the keyword's matches (up to the page size), nearest to the query's location first
// when distance sorting is asked. Answers AMap's codes: 1000 success, 1802 when the search
// fails, 1900 when the phone has no geocoder.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PoiSearchV2 {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResultV2 result, int resultCode);

        void onPoiItemSearched(PoiItemV2 item, int resultCode);

        void onVisualSearched(VisualSearchResult result, int resultCode);
    }

    public static class Query {
        final String keyword;
        /**
         * Type and city are never read by this stub's search, so neither narrows the results,
         * unlike AMap's search.
         */
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum = 1;
        LatLonPoint location;
        boolean distanceSort;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public void setLocation(LatLonPoint location) {
            this.location = location;
        }

        public void setDistanceSort(boolean distanceSort) {
            this.distanceSort = distanceSort;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearchV2(Context context, Query query) throws AMapException {
        if (query == null || query.keyword == null) {
            throw new AMapException("invalid query", 1901);
        }
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches on a worker thread and answers on the main thread. */
    public void searchPOIAsyn() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            PoiResultV2 result = null;
            int code;
            if (!Geocoder.isPresent()) {
                code = 1900;
            } else {
                try {
                    result = new PoiResultV2(search());
                    code = 1000;
                } catch (IOException e) {
                    code = 1802;
                }
            }
            PoiResultV2 answer = result;
            int answerCode = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onPoiSearched(answer, answerCode);
                }
            });
        }, "PoiSearchV2").start();
    }

    private ArrayList<PoiItemV2> search() throws IOException {
        // Unlike AMap's paging on its server, this fetches every match up to the end of the wanted
        // page and slices here: pageSize 20 and pageNum 2 ask the geocoder for 40 and keep items
        // 20 to 39, and sizes or numbers below 1 count as 1.
        int wanted = Math.max(1, query.pageSize) * Math.max(1, query.pageNum);
        List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(query.keyword, wanted);
        ArrayList<Address> found = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                if (address.hasLatitude() && address.hasLongitude()) {
                    found.add(address);
                }
            }
        }
        if (query.distanceSort && query.location != null) {
            found.sort(Comparator.comparingDouble(this::distanceTo));
        }
        int from = Math.min(found.size(), (Math.max(1, query.pageNum) - 1) * Math.max(1, query.pageSize));
        int to = Math.min(found.size(), from + Math.max(1, query.pageSize));
        ArrayList<PoiItemV2> pois = new ArrayList<>();
        for (Address address : found.subList(from, to)) {
            String title = address.getFeatureName() != null ? address.getFeatureName() : query.keyword;
            String snippet = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
            // The id is the place's coordinates as text, not an AMap POI id.
            String id = String.format(Locale.ROOT, "%.6f,%.6f", address.getLatitude(), address.getLongitude());
            pois.add(new PoiItemV2(id, new LatLonPoint(address.getLatitude(), address.getLongitude()), title, snippet));
        }
        return pois;
    }

    private double distanceTo(Address address) {
        float[] results = new float[1];
        Location.distanceBetween(query.location.getLatitude(), query.location.getLongitude(), address.getLatitude(), address.getLongitude(), results);
        return results[0];
    }
}
