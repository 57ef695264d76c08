package library;

/**
 * A callback tied to the object it acts for: kind tells the callers' uses apart (14 the splash
 * activity its agreement dialog finishes, 17 the parameter store a closer closes, ...).
 */
public final class ActionCallback {
    public final Object owner;
    public final int kind;

    public ActionCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
