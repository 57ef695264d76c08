/*
 * Concrete binding for a recycler list with a header panel and no variables or observed fields.
 * Its dirty flag only tracks a requested rebind. invalidateAll sets bit 1 and requests a rebind;
 * executeBindings clears the flag without updating any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.base.widget.WrapContentRecyclerView;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class RecyclerListBindingImpl
        extends RecyclerHeaderBinding {

    /**
     * Maps four layout ids to slots 1 through 4; nothing in this class reads it.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.topSection, 1);
        VIEW_IDS.put(R.id.recycler_list_view22, 2);
        VIEW_IDS.put(R.id.recycler_list_view3, 3);
        VIEW_IDS.put(R.id.recycler_list_view4, 4);
    }

    public long dirtyFlags;

    public RecyclerListBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View view,
            @NonNull WrapContentRecyclerView rv,
            @NonNull PanelBinding panelBinding,
            @Nullable TextView tvCount,
            @Nullable TextView tvDelete
    ) {
        // The count and delete text views are marked nullable, so the superclass must accept
        // layouts that lack them.
        super(bindingComponent, view, rv, panelBinding, tvCount, tvDelete);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // No values are applied; the pass only clears the pending mark.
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
            // A single bit is enough to make hasPendingBindings return true until the next pass.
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
        // Accepts any variable id and discards the value.
        return true;
    }
}
