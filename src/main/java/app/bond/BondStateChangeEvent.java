package app.bond;

/**
 * Posted on the event bus when the glasses are bound to the phone or unbound; screens that show
 * the device refresh on it.
 */
public final class BondStateChangeEvent {
    public final boolean bonded;

    public BondStateChangeEvent(boolean bonded) {
        this.bonded = bonded;
    }
}
