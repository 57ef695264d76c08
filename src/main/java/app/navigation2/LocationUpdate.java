package app.navigation2;

/**
 * Turn-by-turn guidance for the current position on a route: the maneuver ahead and its road,
 * the next road, the distance to the maneuver, what remains of the route in meters and seconds,
 * progress in percent, arrival, and whether voice guidance is on.
 */
public final class LocationUpdate {
    public final MapProvider provider;
    public final int maneuverType;
    public final String roadName;
    public final String nextRoadName;
    public final int stepDistance;
    public final int remainingDistance;
    public final int remainingSeconds;
    public final int progressPercent;
    public final boolean arrived;
    public final boolean voiceEnabled;

    public LocationUpdate(MapProvider provider, int maneuverType, String roadName, String nextRoadName, int stepDistance, int remainingDistance, int remainingSeconds, int progressPercent, boolean arrived, boolean voiceEnabled) {
        this.provider = provider;
        this.maneuverType = maneuverType;
        this.roadName = roadName;
        this.nextRoadName = nextRoadName;
        this.stepDistance = stepDistance;
        this.remainingDistance = remainingDistance;
        this.remainingSeconds = remainingSeconds;
        this.progressPercent = progressPercent;
        this.arrived = arrived;
        this.voiceEnabled = voiceEnabled;
    }
}
