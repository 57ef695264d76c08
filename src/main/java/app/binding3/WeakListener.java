package app.binding3;

import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Ties one observed object (the target) to a local field of a binding, which it holds weakly so
 * that an observable outliving its views does not keep the binding alive.
 */
public class WeakListener<T> extends WeakReference<ViewDataBinding> {
    private final ObservableReference<T> mObservable;
    public final int mLocalFieldId;
    public T mTarget;

    public WeakListener(ViewDataBinding binder, int localFieldId, ObservableReference<T> observable,
            ReferenceQueue<ViewDataBinding> referenceQueue) {
        super(binder, referenceQueue);
        mLocalFieldId = localFieldId;
        mObservable = observable;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        mObservable.setLifecycleOwner(lifecycleOwner);
    }

    public void setTarget(T object) {
        mTarget = object;
        if (mTarget != null) {
            mObservable.addListener(mTarget);
        }
    }

    /** Stops observing the target; true if there was one. */
    public boolean unregister() {
        boolean unregistered = false;
        if (mTarget != null) {
            mObservable.removeListener(mTarget);
            unregistered = true;
        }
        mTarget = null;
        return unregistered;
    }

    public T getTarget() {
        return mTarget;
    }

    /** The binding, or null once it is gone (then this listener unregisters itself). */
    protected ViewDataBinding getBinder() {
        ViewDataBinding binder = get();
        if (binder == null) {
            unregister();
        }
        return binder;
    }
}
