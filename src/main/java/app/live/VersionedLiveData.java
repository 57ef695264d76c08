package app.live;

import androidx.lifecycle.F_2;
import androidx.lifecycle.J_2;
import androidx.lifecycle.x_2;

import java.util.concurrent.atomic.AtomicInteger;

import lifecycle.VersionedObserver;

// 带版本控制的LiveData实现，可防止粘性事件
public final class VersionedLiveData extends F_2 {

    public boolean flag;
    /**
     * Starts at -1 and k bumps it before storing, so the first value is version 0; e and f give
     * each wrapper the version current when it registers.
     */
    public final AtomicInteger version = new AtomicInteger(-1);

    public VersionedLiveData() { }

    public VersionedLiveData(Object value) { super(value); }

    @Override
    public final void e(x_2 owner, J_2 observer) {
        super.e(owner, new VersionedObserver(this, observer, version.get()));
    }

    @Override
    public final void f(J_2 observer) {
        super.f(new VersionedObserver(this, observer, version.get()));
    }

    @Override
    public final void j(J_2 observer) {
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
        F_2.a("setValue");
        g++;
        this.e = value;
        c(null);
    }

    public final void l(x_2 lifecycleOwner, J_2 observer) {
        super.e(lifecycleOwner, new VersionedObserver(this, observer, -1));
    }
}
