package app.binding3;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.Observable;

import com.dravelio.glasses.R;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * Base of every binding: holds the root view and one WeakListener per observed local field, and
 * runs executeBindings on the main thread once something it shows has changed.
 */
public abstract class ViewDataBinding extends BaseObservable {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
    private static final String BINDING_TAG_PREFIX = "binding_";
    public static final ReferenceQueue<ViewDataBinding> sReferenceQueue = new ReferenceQueue<>();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static final CreateWeakListener CREATE_PROPERTY_LISTENER =
            (binding, localFieldId, queue) -> new WeakPropertyListener(binding, localFieldId, queue).listener;
    public static final CreateWeakListener CREATE_LIVE_DATA_LISTENER =
            (binding, localFieldId, queue) -> new LiveDataListener(binding, localFieldId, queue).listener;

    public final View mRoot;
    protected final Object mBindingComponent;
    public final WeakListener[] mLocalFieldObservers;
    /** Set while a LiveData observer is being registered: its first callback is not a change. */
    public boolean mInLiveDataRegisterObserver;
    public boolean mPendingRebind;
    /** The binding whose layout includes this one: it runs and schedules this one's bindings. */
    public ViewDataBinding mContainingBinding;
    private boolean mIsExecutingPendingBindings;
    private LifecycleOwner mLifecycleOwner;
    private LifecycleEventObserver mOnStartListener;
    /** Runs the rebind a detached root put off, once the root is attached again. */
    public static final View.OnAttachStateChangeListener ROOT_REATTACHED_LISTENER =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    getBinding(v).mRebindRunnable.run();
                    v.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            };

    public final Runnable mRebindRunnable = () -> {
        synchronized (this) {
            mPendingRebind = false;
        }
        processReferenceQueue();
        View root = getRoot();
        if (!root.isAttachedToWindow()) {
            root.removeOnAttachStateChangeListener(ROOT_REATTACHED_LISTENER);
            root.addOnAttachStateChangeListener(ROOT_REATTACHED_LISTENER);
            return;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(int localFieldCount, View root, Object bindingComponent) {
        mBindingComponent = bindingComponent;
        mLocalFieldObservers = new WeakListener[localFieldCount];
        mRoot = root;
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("DataBinding must be created in view's UI Thread");
        }
    }

    public abstract void executeBindings();

    public abstract boolean hasPendingBindings();

    public abstract void invalidateAll();

    /** Answers whether the change of the field registered under localFieldId needs a rebind. */
    public abstract boolean onFieldChange(int localFieldId, int fieldId, Object object);

    public abstract boolean setVariable(int variableId, Object value);

    public View getRoot() {
        return mRoot;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        if (mLifecycleOwner != null && mOnStartListener != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mOnStartListener);
        }
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            if (mOnStartListener == null) {
                final WeakReference<ViewDataBinding> bindingRef = new WeakReference<>(this);
                mOnStartListener = (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        ViewDataBinding binding = bindingRef.get();
                        if (binding != null) {
                            binding.executePendingBindings();
                        }
                    }
                };
            }
            lifecycleOwner.getLifecycle().addObserver(mOnStartListener);
        }
        for (WeakListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.setLifecycleOwner(lifecycleOwner);
            }
        }
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    /** Runs the pending bindings now, through the including binding if there is one. */
    public void executePendingBindings() {
        if (mContainingBinding == null) {
            executeBindingsInternal();
        } else {
            mContainingBinding.executePendingBindings();
        }
    }

    /** Runs this binding's pending bindings; a call made while they run asks for another pass. */
    public void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        executeBindings();
        mIsExecutingPendingBindings = false;
    }

    /** Schedules executePendingBindings on the main thread, once until it has run. */
    public void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        LifecycleOwner owner = mLifecycleOwner;
        if (owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return; // the owner's ON_START runs them
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        sMainHandler.post(mRebindRunnable);
    }

    public void handleFieldChange(int localFieldId, Object object, int fieldId) {
        if (mInLiveDataRegisterObserver) {
            return;
        }
        if (onFieldChange(localFieldId, fieldId, object)) {
            requestRebind();
        }
    }

    public void unbind() {
        for (WeakListener listener : mLocalFieldObservers) {
            if (listener != null) {
                listener.unregister();
            }
        }
    }

    protected boolean unregisterFrom(int localFieldId) {
        WeakListener listener = mLocalFieldObservers[localFieldId];
        return listener != null && listener.unregister();
    }

    public boolean updateRegistration(int localFieldId, Observable observable) {
        return updateRegistration(localFieldId, observable, CREATE_PROPERTY_LISTENER);
    }

    public boolean updateLiveDataRegistration(int localFieldId, LiveData<?> observable) {
        mInLiveDataRegisterObserver = true;
        try {
            return updateRegistration(localFieldId, observable, CREATE_LIVE_DATA_LISTENER);
        } finally {
            mInLiveDataRegisterObserver = false;
        }
    }

    /** Points local field localFieldId at observable: true when the observed object changed. */
    public boolean updateRegistration(int localFieldId, Object observable, CreateWeakListener listenerCreator) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        WeakListener listener = mLocalFieldObservers[localFieldId];
        if (listener == null) {
            registerTo(localFieldId, observable, listenerCreator);
            return true;
        }
        if (listener.getTarget() == observable) {
            return false;
        }
        unregisterFrom(localFieldId);
        registerTo(localFieldId, observable, listenerCreator);
        return true;
    }

    public void registerTo(int localFieldId, Object observable, CreateWeakListener listenerCreator) {
        if (observable == null) {
            return;
        }
        WeakListener listener = mLocalFieldObservers[localFieldId];
        if (listener == null) {
            listener = listenerCreator.create(this, localFieldId, sReferenceQueue);
            mLocalFieldObservers[localFieldId] = listener;
            if (mLifecycleOwner != null) {
                listener.setLifecycleOwner(mLifecycleOwner);
            }
        }
        listener.setTarget(observable);
    }

    public void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    public void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    /** The binding set on a bound root view, or null. */
    public static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.dataBinding);
        return tag instanceof ViewDataBinding ? (ViewDataBinding) tag : null;
    }

    private static void processReferenceQueue() {
        Reference<? extends ViewDataBinding> ref;
        while ((ref = sReferenceQueue.poll()) != null) {
            if (ref instanceof WeakListener) {
                ((WeakListener) ref).unregister();
            }
        }
    }

    public static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, bindingComponent);
    }

    /**
     * Collects the views of a bound layout: slot 0 the root, a view tagged "binding_N" slot N, a
     * view whose id viewsWithIds maps slot that index, and an included layout's binding the slot
     * includes gives it.
     */
    public static Object[] mapBindings(View root, int numBindings, IncludedLayouts includes,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    public static Object[] mapBindings(View[] roots, int numBindings, IncludedLayouts includes,
            SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) {
            mapBindings(root, bindings, includes, viewsWithIds, true);
        }
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, IncludedLayouts includes,
            SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            return; // already bound as an included layout
        }
        Object tag = view.getTag();
        String tagText = tag instanceof String ? (String) tag : null;
        int index = -1;
        if (isRoot && bindings[0] == null) {
            index = 0;
        } else if (tagText != null && tagText.startsWith(BINDING_TAG_PREFIX)) {
            index = parseTagInt(tagText, BINDING_TAG_PREFIX.length());
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        String[] included = includes != null && index >= 0 && index < includes.layouts.length
                ? includes.layouts[index] : null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int includeIndex = included == null ? -1 : indexOfLayout(included, child.getTag());
            if (includeIndex >= 0) {
                int slot = includes.indexes[index][includeIndex];
                if (bindings[slot] == null) {
                    bindings[slot] = DataBindingUtil.bind(child, includes.layoutIds[index][includeIndex]);
                }
                continue;
            }
            mapBindings(child, bindings, includes, viewsWithIds, false);
        }
    }

    /** The position in names of the layout a root tagged "layout/NAME_0" comes from, or -1. */
    private static int indexOfLayout(String[] names, Object tag) {
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            return -1;
        }
        String name = (String) tag;
        int end = name.lastIndexOf('_');
        name = name.substring("layout/".length(), end > 0 ? end : name.length());
        for (int i = 0; i < names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    private static int parseTagInt(String text, int start) {
        int value = 0;
        if (start >= text.length()) {
            return -1;
        }
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    public static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    public static ColorStateList getColorStateListFromResource(View view, int resourceId) {
        return view.getContext().getColorStateList(resourceId);
    }

    public static Drawable getDrawableFromResource(View view, int drawableId) {
        return view.getContext().getDrawable(drawableId);
    }

    public static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    public static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    public static long safeUnbox(Long boxed) {
        return boxed == null ? 0L : boxed;
    }

    public static float safeUnbox(Float boxed) {
        return boxed == null ? 0f : boxed;
    }

    public static double safeUnbox(Double boxed) {
        return boxed == null ? 0d : boxed;
    }

    /** For each binding slot, the layouts included in that view and the slots of their bindings. */
    public static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }
    }

    /** Observes one Observable for the binding, through a weak reference to the binding. */
    static class WeakPropertyListener extends Observable.OnPropertyChangedCallback
            implements ObservableReference<Observable> {
        final WeakListener<Observable> listener;

        WeakPropertyListener(ViewDataBinding binder, int localFieldId, ReferenceQueue<ViewDataBinding> queue) {
            listener = new WeakListener<>(binder, localFieldId, this, queue);
        }

        @Override
        public void addListener(Observable target) {
            target.addOnPropertyChangedCallback(this);
        }

        @Override
        public void removeListener(Observable target) {
            target.removeOnPropertyChangedCallback(this);
        }

        @Override
        public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding binder = listener.getBinder();
            if (binder != null && listener.getTarget() == sender) {
                binder.handleFieldChange(listener.mLocalFieldId, sender, propertyId);
            }
        }
    }

    /** Observes one LiveData for the binding while its lifecycle owner is active. */
    static class LiveDataListener implements Observer<Object>, ObservableReference<LiveData<?>> {
        final WeakListener<LiveData<?>> listener;
        LifecycleOwner mLifecycleOwner;

        LiveDataListener(ViewDataBinding binder, int localFieldId, ReferenceQueue<ViewDataBinding> queue) {
            listener = new WeakListener<>(binder, localFieldId, this, queue);
        }

        @Override
        public void addListener(LiveData<?> target) {
            if (mLifecycleOwner != null) {
                target.observe(mLifecycleOwner, this);
            }
        }

        @Override
        public void removeListener(LiveData<?> target) {
            target.removeObserver(this);
        }

        @Override
        public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
            LiveData<?> target = listener.getTarget();
            if (target != null) {
                if (mLifecycleOwner != null) {
                    target.removeObserver(this);
                }
                if (lifecycleOwner != null) {
                    target.observe(lifecycleOwner, this);
                }
            }
            mLifecycleOwner = lifecycleOwner;
        }

        @Override
        public void onChanged(Object value) {
            ViewDataBinding binder = listener.getBinder();
            if (binder != null) {
                binder.handleFieldChange(listener.mLocalFieldId, listener.getTarget(), 0);
            }
        }
    }
}
