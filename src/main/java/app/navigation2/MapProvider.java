/*
 * Lists the map services a route or waypoint can come from.
 */
package app.navigation2;

public enum MapProvider {
    GOOGLE,
    AMAP
}
