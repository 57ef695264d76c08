package com.dravelio.glasses.device.navigation.data.bean;

/**
 * Route option within a travel mode.
 */
public class RouteOption {

    public final int id;
    /**
     * The only mutable field, so selection can change without rebuilding the option.
     */
    public boolean selected;

    /** Travel duration. */
    public final int duration;

    /** Formatted distance string. */
    public final String distance;

    /** Display label. */
    public final String label;

    /**
     * Argument order is label, duration, distance, unlike the field order.
     */
    public RouteOption(int id, String label, int duration, String distance) {
        this.id = id;
        this.label = label;
        this.duration = duration;
        this.distance = distance;
    }
}
