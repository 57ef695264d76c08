/*
 * Concrete content_linear binding with no bound expressions. invalidateAll sets the dirty flag and
 * requests a rebind, hasPendingBindings reports it, and executeBindings only clears it. The
 * VIEW_IDS table gives the root and the container array slots 1 and 2.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class StatusBinding2 extends ContentLinearBinding {

    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.root, 1);
        VIEW_IDS.put(R.id.container, 2);
    }

    /**
     * Starts at 0, so the binding reports nothing pending until invalidateAll runs. Every access
     * happens under the instance lock.
     */
    public long dirtyFlags;

    public StatusBinding2(DataBindingComponent bindingComponent, View view, LinearLayout container, PanelBinding innerBinding) {
        super(bindingComponent, view, container, innerBinding);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int index, int fieldId, Object localObject) {
        // There are no observed fields, so no change notification marks this binding dirty.
        return false;
    }

    @Override
    public final boolean setVariable(int id, Object obj) {
        // Returns true for any id without storing the value, so callers see every variable as
        // accepted.
        return true;
    }
}
