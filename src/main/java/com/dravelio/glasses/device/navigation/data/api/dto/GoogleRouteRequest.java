package com.dravelio.glasses.device.navigation.data.api.dto;

/**
 * Request body of the v2 computeRoutes call.
 */
public class GoogleRouteRequest {

    /**
     * Coordinates sit two levels deep (location.latLng), so both endpoints need all three objects
     * set.
     */
    public Endpoint origin;
    public Endpoint destination;

    public String travelMode;

    /**
     * Whether to compute alternative routes.
     */
    public boolean computeAlternativeRoutes = false;

    public String languageCode;

    /**
     * Stays METRIC unless the caller overwrites it.
     */
    public String units = "METRIC";

    // --- Nested DTO classes ---

    public static class Endpoint {
        public Location location;
    }

    public static class Location {
        public LatLng latLng;

    }

    public static class LatLng {
        public double latitude;
        public double longitude;
    }
}
