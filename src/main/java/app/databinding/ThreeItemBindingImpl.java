/*
 * Concrete binding for a three-item layout with no variables or observed fields. Its dirty flag
 * only marks that a rebind was requested. invalidateAll sets bit 1 and requests a rebind, and
 * executeBindings clears it without changing any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.dravelio.glasses.R;

public class ThreeItemBindingImpl
        extends PlaceholderBinding {

    /**
     * Maps three layout ids to slots 1 through 3; nothing in this class reads it.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.three_item_view1, 1);
        VIEW_IDS.put(R.id.three_item_view2, 2);
        VIEW_IDS.put(R.id.three_item_view3, 3);
    }

    public long dirtyFlags;

    public ThreeItemBindingImpl(
            int bindingId,
            @NonNull View view,
            @Nullable Object container
    ) {
        // Unlike the other Impl classes here, it takes an id and a plain Object and passes both
        // unchanged to the superclass.
        super(bindingId, view, container);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // With only bit 1 in use, assigning it marks the binding pending until the next pass.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Nothing is registered, so every field change notice is ignored.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Accepts any variable id and discards the value, always returning true.
        return true;
    }
}
