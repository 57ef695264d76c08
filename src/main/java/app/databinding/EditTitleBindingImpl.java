/*
 * Concrete binding for the title edit layout that has no variables to apply. executeBindings only
 * clears the dirty flags, and invalidateAll sets a single bit and requests a rebind. The ID map
 * lists six views by resource ID in slots 1 to 6, and the constructor passes its views straight to
 * TitleEditBinding.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.dravelio.glasses.R;

public class EditTitleBindingImpl extends TitleEditBinding {
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    /**
     * Starts at 0, so nothing is pending until invalidateAll sets bit 1.
     */
    public long dirtyFlags;

    static {
        VIEWS_WITH_IDS.put(R.id.prompter_item_title_text, 1);
        VIEWS_WITH_IDS.put(R.id.edit_title_view2, 2);
        VIEWS_WITH_IDS.put(R.id.edit_title_view3, 3);
        VIEWS_WITH_IDS.put(R.id.edit_title_view4, 4);
        VIEWS_WITH_IDS.put(R.id.edit_title_first_text, 5);
        VIEWS_WITH_IDS.put(R.id.edit_title_title_text, 6);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flags under the lock is the whole binding pass; there are no view
            // updates.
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
        // Returns true for every variable ID without storing or casting the value, so no caller
        // sees a variable rejected.
        return true;
    }

    public EditTitleBindingImpl(DataBindingComponent bindingComponent, View root, TextView counter, TextView subtitleView, EditText input, ImageView icon, TextView titleView) {
        super(bindingComponent, root, counter, subtitleView, input, icon, titleView);
    }
}
