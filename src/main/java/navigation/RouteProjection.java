package navigation;

/**
 * A position projected onto a route: its distance off the route and how far along the route its
 * nearest point lies, both in metres.
 */
public final class RouteProjection {
    public final double offRouteDistance;
    public final double alongRouteDistance;

    public RouteProjection(double offRouteDistance, double alongRouteDistance) {
        this.offRouteDistance = offRouteDistance;
        this.alongRouteDistance = alongRouteDistance;
    }
}
