/*
 * Holds the options sheet so it can be bound into the layout.
 */
package app.sheet;

public final class SheetHolder {
    public final OptionsSheet sheet;

    public SheetHolder(OptionsSheet sheet) {
        this.sheet = sheet;
    }
}
