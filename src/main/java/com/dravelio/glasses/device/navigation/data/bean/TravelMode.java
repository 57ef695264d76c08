/*
 * One travel mode choice, pairing a TravelMode2 type and label with its RouteOption list; only
 * selected can change after construction.
 */
package com.dravelio.glasses.device.navigation.data.bean;

import app.navigation2.TravelMode2;

import java.util.List;

/**
 * Travel mode entry with its route options.
 */
public class TravelMode {

    public final int id;
    public boolean selected;

    public final TravelMode2 type;

    public final String label;
    public final List<RouteOption> routes;

    public TravelMode(int id, TravelMode2 type, String label, List<RouteOption> routes) {
        this.id = id;
        this.type = type;
        this.label = label;
        // Stores the caller's list itself, so later changes to that list show up here.
        this.routes = routes;
    }
}
