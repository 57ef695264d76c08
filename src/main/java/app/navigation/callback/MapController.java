package app.navigation.callback;

import java.util.ArrayList;

/**
 * Engine-aware map operations used by the navigation screens.
 *
 * <p>All geo-referenced parameters use {@code double[]{latitude, longitude}}. Visual objects
 * returned from the {@code addXxx} methods are opaque handles that are handed back to the
 * {@code updateXxx} methods.</p>
 *
 * <p>Implementations:</p>
 * <ul>
 *   <li>{@link AMapController}</li>
 * </ul>
 */
public interface MapController {

    /** Replace all points of an existing polyline returned by {@link #addPolyline}. */
    void updateRoute(ArrayList<double[]> points, Object route);

    /** Fit all given {@code {lat, lng}} points into the viewport; a single point is zoomed to instead, no points is a no-op. */
    void fitBounds(ArrayList<double[]> points);

    /** Animate the camera to the given lat/lng and bearing. */
    void moveCamera(double lat, double lng, float bearing);

    /** Animate the camera to the given lat/lng and zoom level. */
    void animateToZoom(double lat, double lng, float zoom);

    /** @return {@code true} once the underlying map is available. */
    boolean isReady();

    /** @return opaque marker handle, suitable for {@link #updateMarker}. */
    Object addMarker(double lat, double lng);

    /** Add a polyline styled with the given color. @return opaque polyline handle. */
    Object addPolyline(int color, ArrayList<double[]> points);

    /** Show or hide the SDK's built-in my-location layer. */
    void setMyLocationEnabled(boolean enabled);

    /** Move an existing marker to a new position and course. */
    void updateMarker(Object marker, double lat, double lng, float courseDegrees);

    /**
     * Add a flat, centre-anchored marker rotated for the given course.
     *
     * @return opaque marker handle, suitable for {@link #updateMarker}.
     */
    Object addRotatedMarker(double lat, double lng, float bearingDegreesClockwise);
}
