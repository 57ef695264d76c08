/*
 * Concrete binding for the simple activity with nothing to apply. It maps the fragment_container
 * ID to slot 1, and its executeBindings only clears the dirty flags. invalidateAll sets bit 2 and
 * requests a rebind, and setVariable accepts one variable ID.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.dravelio.glasses.R;
import gallalin.MessageItem;

public class SimpleActivityBindingImpl extends SimpleActivityBinding {
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    public long dirtyFlags;

    static {
        VIEWS_WITH_IDS.put(R.id.fragment_container, 1);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The pass consists only of clearing the flags under the lock; no views are updated.
            dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 2 is the only bit ever set, so hasPendingBindings is true after this call until
            // the next executeBindings.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // ID 36 returns true after a cast to MessageItem, which throws ClassCastException for
        // another type; the value is not kept. Any other ID returns false.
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
