/*
 * Extends MutableLiveData so that each observer registered through it is wrapped in a
 * VersionedObserver given a version number. version starts at -1 and setValue increments it before
 * dispatching, so after two setValue calls it is 1, and an observer added then through observe or
 * observeForever is given 1.
 */
package app.live;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.VersionedObserver;

// 带版本控制的LiveData实现，可防止粘性事件
public final class VersionedLiveData<T> extends MutableLiveData<T> {

    public boolean pending;
    public final AtomicInteger version = new AtomicInteger(-1);

    public VersionedLiveData() { }

    public VersionedLiveData(T value) { super(value); }

    @Override
    public final void observe(LifecycleOwner owner, Observer observer) {
        super.observe(owner, new VersionedObserver(this, observer, version.get()));
    }

    @Override
    public final void observeForever(Observer observer) {
        super.observeForever(new VersionedObserver(this, observer, version.get()));
    }

    @Override
    public final void removeObserver(Observer observer) {
        // Observers whose class is VersionedObserver or one of its supertypes are removed as
        // given; others are wrapped with version -1, so their removal depends on how that new
        // wrapper compares to the one registered.
        if (observer.getClass().isAssignableFrom(VersionedObserver.class)) {
            super.removeObserver(observer);
        } else {
            super.removeObserver(new VersionedObserver(this, observer, -1));
        }
    }

    @Override
    public void setValue(T value) {
        version.getAndIncrement();
        super.setValue(value);
    }

    /**
     * Registers with version -1 instead of the current version, unlike observe.
     */
    public final void l(LifecycleOwner lifecycleOwner, Observer observer) {
        super.observe(lifecycleOwner, new VersionedObserver(this, observer, -1));
    }
}
