/*
 * Concrete binding for a layout with a WrapContentRecyclerView and a nested PanelBinding, with no
 * variables or observed fields. invalidateAll sets bit 1 and requests a rebind. executeBindings
 * only clears the flags, so even a full pass writes no view. hasPendingBindings is true only
 * between those two calls.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;

public class RecyclerListBinding2 extends RecyclerBinding2 {
    /**
     * Maps two view ids to slots 1 and 2 of a mapped view array.
     */
    public static final SparseIntArray viewIndexMap;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIndexMap = sparseIntArray;
        sparseIntArray.put(R.id.topSection, 1);
        sparseIntArray.put(R.id.recycler_list_view2, 2);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            try {
                this.dirtyFlags = 0L;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            try {
                if (this.dirtyFlags == 0) {
                    return false;
                }
                return true;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            try {
                this.dirtyFlags = 1L;
            } catch (Throwable th) {
                throw th;
            }
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    public RecyclerListBinding2(DataBindingComponent dataBindingComponent, View view, WrapContentRecyclerView wrapContentRecyclerView, PanelBinding panelBinding) {
        super(dataBindingComponent, view, wrapContentRecyclerView, panelBinding);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as handled, although nothing is stored and no bit is
        // marked.
        return true;
    }
}
