package app.callback;

/**
 * The AI answer dispatcher's stop task (kind 7), which the dispatcher keeps from its creation.
 */
public final class StopCallback {
    public final Object owner;
    public final int kind;

    public StopCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
