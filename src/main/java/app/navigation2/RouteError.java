/*
 * Ways a routing or navigation attempt can end, including cancellation and arrival.
 */
package app.navigation2;

public enum RouteError {
    NETWORK_UNAVAILABLE,
    PROVIDER_UNAVAILABLE,
    NO_POI_FOUND,
    ROUTE_CALCULATION_FAILED,
    NO_ROUTE_AVAILABLE,
    ROUTE_RECOVERY_FAILED,
    CANCELED,
    ARRIVED
}
