/*
 * A binding with no variables and no observed fields that only tracks whether a rebind is pending,
 * through a single dirty bit. invalidateAll sets that bit to 1 and requests a rebind,
 * hasPendingBindings reports it, and executeBindings clears it without touching any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class FragmentHostBinding4 extends InspirationContainerBinding {
    /**
     * Maps the two layout view ids to binding slots 1 and 2; it is static, so every instance
     * shares the one table.
     */
    public static final SparseIntArray viewIdMap;
    public long dirtyFlags;

    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.fragment_container, 1);
        viewIdMap.put(R.id.wheel_picker_view1, 2);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
            return;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    /**
     * Accepts any variable id and stores nothing, so callers always get true.
     */
    @Override
    public final boolean setVariable(int variableId, Object object) {
        return true;
    }

    public FragmentHostBinding4(DataBindingComponent dataBindingComponent, View view, FragmentContainerView fragmentContainerView, TextView titleText) {
        super(dataBindingComponent, view, fragmentContainerView, titleText);
    }
}
