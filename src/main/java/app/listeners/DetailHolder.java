/*
 * Wraps a MemoryDetailFragment so it can travel in a popup's payload.
 */
package app.listeners;

public final class DetailHolder {
    public final MemoryDetailFragment fragment;

    public DetailHolder(MemoryDetailFragment fragment) {
        this.fragment = fragment;
    }
}
