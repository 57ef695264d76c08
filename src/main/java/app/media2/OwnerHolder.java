package app.media2;

/**
 * Holds the object that owns a scheduler (the OTA manager, kind 9), so the scheduled work can reach
 * the owner's main handler.
 */
public final class OwnerHolder {
    public final Object owner;
    public final int kind;

    public OwnerHolder(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
