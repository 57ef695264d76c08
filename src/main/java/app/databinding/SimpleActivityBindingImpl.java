package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import gallalin.MessageItem;

/**
 * No view here depends on a variable, so g only clears the dirty bits.
 */
public class SimpleActivityBindingImpl extends SimpleActivityBinding {
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    public long dirtyFlags;

    static {
        VIEWS_WITH_IDS.put(2131427886, 1);
    }

    @Override
    public final void g() {
        synchronized (this) {
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean k() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void m() {
        synchronized (this) {
            // Bit 2 marks a full rebind. g clears it without touching any view.
            dirtyFlags = 2L;
        }
        r();
    }

    @Override
    public final boolean p(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean w(int variableId, Object variable) {
        // Id 36 is accepted and cast but not stored, and a non-MessageItem throws
        // ClassCastException. Every other id returns false.
        if (36 == variableId) {
            MessageItem item = (MessageItem) variable;
            return true;
        }
        return false;
    }

    public SimpleActivityBindingImpl(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}
