/*
 * Concrete binding for a card with two image views, a plain view and a text view; it has no
 * variables or observed fields, so its rebind pass only clears pending state. invalidateAll marks
 * bit 1 and asks for a rebind. executeBindings resets the flags to zero under the lock.
 * hasPendingBindings reports true between those two calls.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.dravelio.glasses.R;

public class MediaCardBinding extends ImageTextBinding2 {
    /**
     * Maps four view ids to slots 1 to 4 of a mapped view array.
     */
    public static final SparseIntArray viewIndexMap;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIndexMap = sparseIntArray;
        sparseIntArray.put(R.id.header_icon, 1);
        sparseIntArray.put(R.id.item_status_icon, 2);
        sparseIntArray.put(R.id.item_status_view3, 3);
        sparseIntArray.put(R.id.item_status_view5, 4);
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

    public MediaCardBinding(DataBindingComponent dataBindingComponent, View view, ImageView imageView, ImageView imageView2, View view2, TextView textView) {
        super(dataBindingComponent, view, imageView, imageView2, view2, textView);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for every variable id and value, while storing nothing and marking no bits.
        return true;
    }
}
