/*
 * Provides the concrete binding for the title-edit layout, which binds no variables.
 * executeBindings only clears the dirty flags, and setVariable accepts any id without storing it.
 * invalidateAll marks bit 1 and requests a rebind, so hasPendingBindings reports true until the
 * next pass clears the flags.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class EditTitleBindingImpl extends TitleEditBinding {
    /**
     * Maps six view ids to slots 1 to 6 of the view array used when the views are bound by id
     * rather than by tag.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    public long dirtyFlags;

    static {
        VIEWS_WITH_IDS.put(2131429169, 1);
        VIEWS_WITH_IDS.put(2131427773, 2);
        VIEWS_WITH_IDS.put(2131427995, 3);
        VIEWS_WITH_IDS.put(2131429098, 4);
        VIEWS_WITH_IDS.put(2131427557, 5);
        VIEWS_WITH_IDS.put(2131427559, 6);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // The pass writes nothing to any view; it only resets the flags so that
            // hasPendingBindings returns false afterwards.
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
            // Bit 1 is the only flag this binding sets.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for every id, so callers see each variable as handled even though none is
        // stored.
        return true;
    }

    public EditTitleBindingImpl(DataBindingComponent bindingComponent, View root, TextView counter, TextView subtitleView, EditText input, ImageView icon, TextView titleView) {
        // The views are passed straight through to TitleEditBinding, which keeps them in its
        // fields.
        super(bindingComponent, root, counter, subtitleView, input, icon, titleView);
    }
}
