/*
 * Holds one activity entry: start time, distance, calories and step count, plus ColorStops and
 * GlassTransport references. All fields are final and set only by the constructor.
 */
package app.model;

import app.playback.GlassTransport;
import media.runtime.ColorStops;

public final class ActivityRecord {
    public final double calories;
    public final ColorStops device;
    public final double distance;
    public final GlassTransport data;
    public final int steps;
    public final long startTime;

    public ActivityRecord(long startTime, ColorStops device, GlassTransport data, double distance, double calories, int steps) {
        this.startTime = startTime;
        this.device = device;
        this.data = data;
        this.distance = distance;
        this.calories = calories;
        this.steps = steps;
    }
}
