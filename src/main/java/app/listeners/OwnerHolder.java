/*
 * Holds one fixed reference to a MemoryDetailFragment, set at construction.
 */
package app.listeners;

public final class OwnerHolder {
    public final MemoryDetailFragment owner;

    public OwnerHolder(MemoryDetailFragment memoryDetailFragment) {
        this.owner = memoryDetailFragment;
    }
}
