/*
 * Binding with no bound expressions. executeBindings only clears the dirty flags,
 * hasPendingBindings reports whether any are set, and invalidateAll sets flag 4 and asks for a
 * rebind. setVariable claims two variable ids but keeps no value, and onFieldChange handles no
 * field change.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import app.listeners.MemoryDetailViewModel;
import app.listeners.OwnerHolder;
import com.dravelio.glasses.R;

public class IncludeViewBinding extends ItemBinding {

    public static final SparseIntArray mViewsWithIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        // Maps the fragment_container view id to binding index 1.
        mViewsWithIds.put(R.id.fragment_container, 1);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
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
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Ids 36 and 8 return true after a cast, so a value of the wrong type throws
        // ClassCastException; any other id returns false.
        if (36 == variableId) {
            MemoryDetailViewModel viewModel = (MemoryDetailViewModel) value;
            return true;
        }
        if (8 == variableId) {
            OwnerHolder ownerHolder = (OwnerHolder) value;
            return true;
        }
        return false;
    }

    public IncludeViewBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }
}
