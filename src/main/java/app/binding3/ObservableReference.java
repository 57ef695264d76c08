package app.binding3;

import androidx.lifecycle.LifecycleOwner;

/** The observing side of a WeakListener: how to start and stop listening to one kind of target. */
public interface ObservableReference<T> {
    void addListener(T target);

    void removeListener(T target);

    void setLifecycleOwner(LifecycleOwner lifecycleOwner);
}
