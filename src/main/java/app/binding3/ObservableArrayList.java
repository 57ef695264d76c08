/*
 * Overrides ArrayList's mutating methods so that, after the list changes, a CallbackRegistry sends
 * the matching onItemRange call with a start and count, or onChanged when no range is tracked.
 * Kind codes pass from each override through notify to the notifier: 1 changed, 2 inserted, 3
 * removed, anything else a full change.
 */
package app.binding3;

import androidx.databinding.CallbackRegistry;
import androidx.databinding.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;

/** An ArrayList that tells its callbacks of every insertion, removal and replacement. */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private static final CallbackRegistry.NotifierCallback<ObservableList.OnListChangedCallback, ObservableList, int[]> NOTIFIER =
            new CallbackRegistry.NotifierCallback<ObservableList.OnListChangedCallback, ObservableList, int[]>() {
                @Override
                @SuppressWarnings("unchecked")
                public void onNotifyCallback(ObservableList.OnListChangedCallback callback, ObservableList sender,
                        int kind, int[] range) {
                    switch (kind) {
                        case 1:
                            callback.onItemRangeChanged(sender, range[0], range[1]);
                            break;
                        case 2:
                            callback.onItemRangeInserted(sender, range[0], range[1]);
                            break;
                        case 3:
                            callback.onItemRangeRemoved(sender, range[0], range[1]);
                            break;
                        default:
                            callback.onChanged(sender);
                            break;
                    }
                }
            };
    private transient CallbackRegistry<ObservableList.OnListChangedCallback, ObservableList, int[]> mListeners =
            new CallbackRegistry<>(NOTIFIER);

    @Override
    public void addOnListChangedCallback(ObservableList.OnListChangedCallback<? extends ObservableList<T>> listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnListChangedCallback(ObservableList.OnListChangedCallback<? extends ObservableList<T>> listener) {
        mListeners.remove(listener);
    }

    private void notify(int kind, int start, int count) {
        // A new two-element array {start, count} is built for each call, and the notifier reads it
        // as range[0] and range[1].
        mListeners.notifyCallbacks(this, kind, new int[] {start, count});
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        // The new element sits at the last index, so after the list grows from 4 to 5 items the
        // callback gets start 4, count 1.
        notify(2, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notify(2, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        // Size is sampled before the add, so appending 3 items to a 5-item list reports an
        // insertion at 5 with count 3; an empty collection sends nothing.
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) {
            notify(2, oldSize, size() - oldSize);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        boolean added = super.addAll(index, collection);
        if (added) {
            notify(2, index, collection.size());
        }
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        // Clearing a list that is already empty sends no removal.
        if (oldSize != 0) {
            notify(3, 0, oldSize);
        }
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        notify(3, index, 1);
        return removed;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        // Goes through remove(int), so only the first matching element is removed and exactly one
        // removal at its index is reported.
        remove(index);
        return true;
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        boolean removed = super.removeIf(filter);
        if (removed) {
            // removeIf does not record which positions it removed, so any removal is reported as a
            // whole-list change through kind 0.
            notify(0, 0, 0);
        }
        return removed;
    }

    @Override
    public T set(int index, T object) {
        T old = super.set(index, object);
        // Reported even when the new element is the same as the old one.
        notify(1, index, 1);
        return old;
    }
}
