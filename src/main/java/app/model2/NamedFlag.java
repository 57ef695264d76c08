/*
 * Immutable name and flag; the no-argument form gives a null name and false.
 */
package app.model2;

public final class NamedFlag {
    public final String name;
    public final boolean enabled;

    public NamedFlag() {
        this(null, false);
    }

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
