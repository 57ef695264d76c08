/*
 * Wraps an AMap instance behind the MapController interface, turning the [lat, lng] double arrays
 * used by callers into LatLng values for camera moves, polylines and markers. Every method
 * tolerates a null map: camera and toggle calls do nothing, and add calls return null. The update
 * methods then ignore that null because their instanceof checks fail. The Polyline and Marker
 * objects returned by the add methods are the handles passed back into updateRoute and
 * updateMarker. Marker rotation for both adding and updating goes through one shared course
 * conversion.
 */
package app.navigation.callback;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import com.dravelio.glasses.R;
import java.util.ArrayList;

/**
 * AMap implementation of {@link MapController}.
 *
 * <p>Construction turns off the SDK's built-in zoom and my-location buttons.</p>
 */
public final class AMapController implements MapController {

    public final AMap map;

    public AMapController(AMap map) {
        this.map = map;
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /**
     * Each array must hold latitude at index 0 and longitude at index 1; extra values are ignored
     * and a shorter array throws. The result list is presized to the input count.
     */
    public static ArrayList<LatLng> toLatLngList(ArrayList<double[]> points) {
        ArrayList<LatLng> latLngList = new ArrayList<>(points.size());
        for (double[] point : points) {
            latLngList.add(new LatLng(point[0], point[1]));
        }
        return latLngList;
    }

    @Override
    public boolean isReady() {
        return map != null;
    }

    @Override
    public void fitBounds(ArrayList<double[]> points) {
        // An empty point list leaves the camera where it is.
        if (map == null || points.isEmpty()) {
            return;
        }
        // A single point would give zero-area bounds, so it is centred at a fixed zoom of 15
        // instead.
        if (points.size() == 1) {
            animateToZoom(points.get(0)[0], points.get(0)[1], 15f);
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (double[] point : points) {
            builder.include(new LatLng(point[0], point[1]));
        }
        // The 100 is the padding passed to newLatLngBounds around the box that encloses every
        // point.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        if (map != null) {
            map.setMyLocationEnabled(enabled);
        }
    }

    @Override
    public void moveCamera(double lat, double lng, float bearing) {
        if (map == null) {
            return;
        }
        // Zoom is fixed at 17 and tilt at 0, so only the position and bearing change between
        // calls.
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 17f, 0f, bearing)));
    }

    @Override
    public void animateToZoom(double lat, double lng, float zoom) {
        if (map == null) {
            return;
        }
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    @Override
    public Object addPolyline(int color, ArrayList<double[]> points) {
        if (map == null) {
            return null;
        }
        // Route lines are always drawn 12 wide, in the colour the caller passes.
        return map.addPolyline(new PolylineOptions().addAll(toLatLngList(points)).color(color).width(12f));
    }

    @Override
    public Object addMarker(double lat, double lng) {
        if (map == null) {
            return null;
        }
        return map.addMarker(new MarkerOptions().position(new LatLng(lat, lng)));
    }

    @Override
    public Object addRotatedMarker(double lat, double lng, float courseDegrees) {
        if (map == null) {
            return null;
        }
        // Centre-anchored, flat marker rotated for the given course.
        return map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .setFlat(true)
                .rotateAngle(bearingToAMapRotate(courseDegrees))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
    }

    @Override
    public void updateRoute(ArrayList<double[]> points, Object route) {
        // Handles that are not an AMap Polyline are ignored, including the null returned by
        // addPolyline when the map was missing.
        if (!(route instanceof com.amap.api.maps.model.Polyline)) {
            return;
        }
        ((com.amap.api.maps.model.Polyline) route).setPoints(toLatLngList(points));
    }

    @Override
    public void updateMarker(Object marker, double lat, double lng, float courseDegrees) {
        // Handles that are not an AMap Marker are ignored, including the null returned by the add
        // methods when the map was missing.
        if (!(marker instanceof com.amap.api.maps.model.Marker)) {
            return;
        }
        com.amap.api.maps.model.Marker marker1 = (com.amap.api.maps.model.Marker) marker;
        marker1.setPosition(new LatLng(lat, lng));
        marker1.setRotateAngle(bearingToAMapRotate(courseDegrees));
    }

    /** Converts a course in degrees to AMap's rotate angle, normalised to [0, 360). */
    private static float bearingToAMapRotate(float courseDegrees) {
        // The rotation runs opposite to the course. For example, course 90 gives (360 - 90) % 360
        // = 270 and course 0 gives 0. Course 450 gives -90, which the next step lifts to 270,
        // while course -30 gives 390 % 360 = 30.
        float rotate = (360f - courseDegrees) % 360f;
        if (rotate < 0f) {
            rotate += 360f;
        }
        return rotate;
    }
}
