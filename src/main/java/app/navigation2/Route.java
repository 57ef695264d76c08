/*
 * Immutable value that holds one route: its name, provider, travel mode, steps, summary and totals
 * in meters and seconds.
 */
package app.navigation2;

import java.util.Collections;
import java.util.List;

public final class Route {
    public final String name;
    public final MapProvider provider;
    public final TravelMode2 mode;
    public final List steps;
    public final String summary;
    public final int durationSeconds;
    public final int distanceMeters;

    /**
     * Distance comes before duration in the parameters, but the fields declare duration first, so
     * callers must pass distance sixth.
     */
    public Route(String name, MapProvider mapProvider, TravelMode2 mode, List list, String summary, int distanceMeters, int durationSeconds) {
        this.name = name;
        this.provider = mapProvider;
        this.mode = mode;
        // The stored list is a read-only view, so later changes to the caller's list still show
        // through.
        this.steps = Collections.unmodifiableList(list);
        this.summary = summary;
        this.durationSeconds = durationSeconds;
        this.distanceMeters = distanceMeters;
    }


}
