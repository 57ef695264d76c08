/*
 * Immutable pair of a location and its route, emitted on routeEventSubject when a reroute is
 * requested.
 */
package navigation;

import app.navigation2.GeoPoint;
import app.navigation2.Route;

public final class NavigationStep {
    public final GeoPoint location;
    public final Route route;

    public NavigationStep(GeoPoint geoPoint, Route route) {
        this.location = geoPoint;
        this.route = route;
    }
}
