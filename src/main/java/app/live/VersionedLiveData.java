package app.live;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.VersionedObserver;

// 带版本控制的LiveData实现，可防止粘性事件
public final class VersionedLiveData extends LiveData {

    public boolean flag;
    /**
     * Starts at -1 and k bumps it before storing, so the first value is version 0; e and f give
     * each wrapper the version current when it registers.
     */
    public final AtomicInteger version = new AtomicInteger(-1);

    public VersionedLiveData() { }

    public VersionedLiveData(Object value) { super(value); }

    @Override
    public final void e(LifecycleOwner owner, Observer observer) {
        super.e(owner, new VersionedObserver(this, observer, version.get()));
    }

    @Override
    public final void f(Observer observer) {
        super.f(new VersionedObserver(this, observer, version.get()));
    }

    @Override
    public final void j(Observer observer) {
        // A plain VersionedObserver passes through unwrapped; any other observer gets a wrapper
        // with -1.
        if (observer.getClass().isAssignableFrom(VersionedObserver.class)) {
            super.j(observer);
        } else {
            super.j(new VersionedObserver(this, observer, -1));
        }
    }

    @Override
    public void k(Object value) {
        version.getAndIncrement();
        LiveData.a("setValue");
        g++;
        this.e = value;
        c(null);
    }

    public final void l(LifecycleOwner lifecycleOwner, Observer observer) {
        super.e(lifecycleOwner, new VersionedObserver(this, observer, -1));
    }
}
