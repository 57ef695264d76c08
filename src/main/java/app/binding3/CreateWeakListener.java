package app.binding3;

import java.lang.ref.ReferenceQueue;

/** Makes the WeakListener a binding registers for one local field. */
public interface CreateWeakListener {
    WeakListener create(ViewDataBinding viewDataBinding, int localFieldId,
            ReferenceQueue<ViewDataBinding> referenceQueue);
}
