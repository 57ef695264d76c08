package app.navigation2;

/**
 * One step of a route: its range as cumulative meters from the route start, its maneuver code
 * (1 straight to 16 unknown) and its instruction text.
 */
public final class RoutePoint {
    public final int startIndex;
    public final int endIndex;
    public final int action;
    public final String instruction;

    public RoutePoint(int startIndex, int endIndex, int action, String instruction) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.action = action;
        this.instruction = instruction;
    }
}
