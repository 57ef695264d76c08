/*
 * items is a read-only view of the passed list, so writes through it throw
 * UnsupportedOperationException.
 */
package app.state3;

import java.util.Collections;
import java.util.List;

import remote.BindingAdapters;

public final class RetryItemsState extends BindingAdapters {
    public final List items;

    public RetryItemsState(List list) {
        this.items = Collections.unmodifiableList(list);
    }
}
