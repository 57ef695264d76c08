/*
 * Immutable holder for one int value set at construction.
 */
package app.firmware.ota;

public final class IndexHolder {

    public final int value;

    public IndexHolder(int i) {
        this.value = i;
    }
}
