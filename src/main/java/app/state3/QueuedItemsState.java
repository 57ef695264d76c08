/*
 * Keeps the given list as a read-only view; writes through items throw
 * UnsupportedOperationException.
 */
package app.state3;

import java.util.Collections;
import java.util.List;

import remote.BindingAdapters;

public final class QueuedItemsState extends BindingAdapters {
    public final List items;

    public QueuedItemsState(List list) {
        this.items = Collections.unmodifiableList(list);
    }
}
