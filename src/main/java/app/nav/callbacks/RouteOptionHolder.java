/*
 * Holds one shared NavRouteOptionReceiver, created when the class is first loaded.
 */
package app.nav.callbacks;

public abstract class RouteOptionHolder {
    public static final NavRouteOptionReceiver routeOptionReceiver = new NavRouteOptionReceiver();
}
