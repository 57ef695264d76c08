package app.disposable;

import java.util.ArrayList;
import java.util.List;

/* Holds subscriptions so they can be cancelled together; once disposed, what is added is disposed at once. */
public final class CompositeDisposable implements Disposable2 {
    private List<Disposable2> resources = new ArrayList<>();
    private volatile boolean disposed;

    public boolean add(Disposable2 disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    resources.add(disposable);
                    return true;
                }
            }
        }
        disposable.dispose();
        return false;
    }

    /* Disposes what is held and keeps accepting new subscriptions. */
    public void clear() {
        List<Disposable2> held;
        synchronized (this) {
            held = resources;
            resources = new ArrayList<>();
        }
        disposeAll(held);
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable2> held;
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
            held = resources;
            resources = new ArrayList<>();
        }
        disposeAll(held);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    private static void disposeAll(List<Disposable2> held) {
        for (Disposable2 disposable : held) {
            disposable.dispose();
        }
    }
}
