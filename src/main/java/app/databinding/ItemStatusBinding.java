/*
 * Concrete binding for a status item layout that declares no variables and no observed fields.
 * viewIdMap ties five view ids to binding slots 1 to 5. The dirty-flag methods only record whether
 * a pass is pending.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dravelio.glasses.R;

public class ItemStatusBinding extends EmptyStateBinding {
    /**
     * Maps a view id to its index in the array built when the views are mapped.
     */
    public static final SparseIntArray viewIdMap = new SparseIntArray();
    public long dirtyFlags;

    static {
        viewIdMap.put(R.id.item_status_bg, 1);
        viewIdMap.put(R.id.item_status_icon, 2);
        viewIdMap.put(R.id.item_status_view3, 3);
        viewIdMap.put(R.id.subLabel, 4);
        viewIdMap.put(R.id.item_status_view5, 5);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clears the pending bit and touches no view, because nothing is bound.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 1 only marks a pass as pending.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // There are no observed fields, so no change ever requests a rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Reports every variable id as accepted, though nothing is stored.
        return true;
    }

    public ItemStatusBinding(DataBindingComponent dataBindingComponent, View view, ImageView imageView, ImageView imageView2, View view2, TextView textView, TextView textView2) {
        super(dataBindingComponent, view, imageView, imageView2, view2, textView, textView2);
    }
}
