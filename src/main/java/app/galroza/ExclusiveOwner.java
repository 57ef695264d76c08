/*
 * Grants one shared claim to the first non-null object that asks, compared by reference, and only
 * the holder can release it.
 */
package app.galroza;

import androidx.annotation.Nullable;

public final class ExclusiveOwner {

    public static final ExclusiveOwner INSTANCE = new ExclusiveOwner();

    public Object owner;
    public String ownerTag;

    public synchronized boolean tryAcquire(@Nullable Object owner, @Nullable String tag) {
        if (owner == null) return false;
        if (this.owner == null) {
            this.owner = owner;
            this.ownerTag = tag;
            return true;
        }
        // A repeat call by the current holder succeeds but keeps the tag from its first call.
        return this.owner == owner;
    }

    public synchronized void release(@Nullable Object owner) {
        if (this.owner != owner) return;
        this.owner = null;
        this.ownerTag = null;
    }
}
