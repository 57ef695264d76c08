/*
 * Immutable holder for a single int value.
 */
package app.ota2;

public final class StateValue {
    public final int value;

    public StateValue(int value) {
        this.value = value;
    }
}
