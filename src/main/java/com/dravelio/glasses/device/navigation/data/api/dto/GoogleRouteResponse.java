/*
 * Plain data tree for the computeRoutes response returned by RoutesApiService: each route holds
 * legs, each leg holds steps, and each step carries its maneuver and instruction text, distance,
 * start and end coordinates and its own polyline.
 */
package com.dravelio.glasses.device.navigation.data.api.dto;

import java.util.List;

/**
 * v2 API response structure.
 */
public class GoogleRouteResponse {

    public List<Route> routes;


    public static class Route {
        /**
         * Kept as the raw text from the response; nothing here turns it into a number.
         */
        public String duration;
        public int distanceMeters;
        public Polyline polyline;
        public List<Leg> legs;
    }

    public static class Leg {
        public List<Step> steps;
    }

    public static class Step {
        public NavigationInstruction navigationInstruction;
        public int distanceMeters;
        public Location startLocation;
        public Location endLocation;
        /**
         * Holds only this step's path, while Route.polyline holds the whole route.
         */
        public Polyline polyline;
    }

    public static class NavigationInstruction {
        public String maneuver;
        public String instructions;
    }

    public static class Polyline {
        public String encodedPolyline;
    }

    public static class Location {
        public LatLng latLng;
    }

    public static class LatLng {
        public double latitude;
        public double longitude;

    }
}
