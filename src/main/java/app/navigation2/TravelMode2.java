/*
 * Travel modes for routing, each carrying a display label.
 */
package app.navigation2;

public enum TravelMode2 {
    WALK("Walk"),
    BIKE("Bike"),
    DRIVE("Drive");

    public final String label;

    TravelMode2(String value) {
        this.label = value;
    }
}
