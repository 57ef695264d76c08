/*
 * Binds a list layout to an ItemAdapter variable. setVariable stores the adapter and marks 0x1,
 * and invalidateAll marks 0x2. executeBindings clears the pending bits under the lock and hands
 * the adapter to listView when either bit is set. No observable fields are registered, so
 * onFieldChange ignores every change.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingComponent;
import app.ui.items.ItemAdapter;
import com.dravelio.glasses.R;

public class ListBinding extends MediaListBinding {

    /**
     * Pairs the topSection view id with the number 2.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts at 0 and changes only inside synchronized(this).
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.topSection, 2);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        final ItemAdapter viewModel = this.viewModel;
        if ((dirtyFlags & 0x3L) != 0L) {
            // A null viewModel is passed through, which leaves listView with no adapter.
            this.listView.setAdapter(viewModel);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 1 is the adapter; any other id returns false.
        if (1 == variableId) {
            this.viewModel = (ItemAdapter) variable;
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        return false;
    }

    public ListBinding(DataBindingComponent bindingComponent, View root, RecyclerView listView, PanelBinding emptyState) {
        super(bindingComponent, root, listView, emptyState);
    }
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): invalidate all
    flag mapping end*/
}
