package com.dravelio.glasses.device.navigation.ui;

import app.navigation.callback.MapController;

import com.dravelio.glasses.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Google Maps implementation of {@link MapController}, made by NavigationMainActivity once its map
 * fragment reports the map ready. Like AMapController, it turns off the SDK's zoom and my-location
 * buttons.
 */
public final class GoogleMapController implements MapController {

    public final GoogleMap map;

    public GoogleMapController(GoogleMap map) {
        this.map = map;
        if (map != null) {
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    /** Each element is read as {latitude, longitude}. */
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
        if (map == null || points.isEmpty()) {
            return;
        }
        // One point gives bounds with no extent, so the camera centres on it at zoom 15.
        if (points.size() == 1) {
            animateToZoom(points.get(0)[0], points.get(0)[1], 15f);
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (double[] point : points) {
            builder.include(new LatLng(point[0], point[1]));
        }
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
        // Google's marker rotation is clockwise like the course, so it is used as given.
        return map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .anchor(0.5f, 0.5f)
                .flat(true)
                .rotation(courseDegrees)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker)));
    }

    @Override
    public void updateRoute(ArrayList<double[]> points, Object route) {
        if (route instanceof Polyline) {
            ((Polyline) route).setPoints(toLatLngList(points));
        }
    }

    @Override
    public void updateMarker(Object marker, double lat, double lng, float courseDegrees) {
        if (marker instanceof Marker) {
            ((Marker) marker).setPosition(new LatLng(lat, lng));
            ((Marker) marker).setRotation(courseDegrees);
        }
    }
}
