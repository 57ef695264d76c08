/*
 * Stages of a navigation session, from idle through search, route selection and guidance to its
 * end states.
 */
package app.navigation2;

public enum RouteState {
    IDLE,
    SEARCHING_POI,
    AWAITING_POI_SELECTION,
    BUILDING_ROUTE,
    AWAITING_ROUTE_SELECTION,
    NAVIGATING,
    PAUSED_BY_DISCONNECT,
    ARRIVED,
    CANCELED,
    FAILED
}
