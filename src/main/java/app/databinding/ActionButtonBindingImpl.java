/*
 * Implements the action button binding with no variables and no observed fields, so binding only
 * clears the dirty state. invalidateAll sets bit 0x1 and asks for a rebind, and hasPendingBindings
 * reports true until executeBindings resets the flags to zero.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class ActionButtonBindingImpl extends ActionButtonBinding {
    public static final SparseIntArray viewIds = new SparseIntArray();

    public long dirtyFlags;

    static {
        // Maps two view ids to binding indices 1 and 2.
        viewIds.put(R.id.action_button_view1, 1);
        viewIds.put(R.id.toolbar_title, 2);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false ;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for any id and stores nothing, because this binding keeps no variables.
        return true;
    }

    public ActionButtonBindingImpl(DataBindingComponent component, View root_, Button button) {
        super(component, root_, button);
    }
}
