/*
 * Holds a settings row whose three text views are handed to ThreeTextBinding and binds no data.
 * executeBindings only clears the dirty flag, onFieldChange reports no changes, and setVariable
 * accepts any id without storing anything.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dravelio.glasses.R;

public class SettingItemBinding2 extends ThreeTextBinding {
    public long dirtyFlags = -1L;
    public static final SparseIntArray viewIds = new SparseIntArray();

    static {
        // Slots 1 to 4 are found by view id. Slot 0 is the root LinearLayout.
        viewIds.put(R.id.prompter_item_title_text, 1);
        viewIds.put(R.id.txtLeft, 2);
        viewIds.put(R.id.edit_title_first_text, 3);
        viewIds.put(R.id.edit_title_title_text, 4);
    }

    public SettingItemBinding2(View view) {
        this(view, ViewDataBinding.mapBindings(view, 5, null, viewIds));
    }

    private SettingItemBinding2(View view, Object[] bindings) {
        super(null, view, (TextView) bindings[3], (TextView) bindings[4], (TextView) bindings[2]);
        TextView headerText = (TextView) bindings[1];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flag is the whole pass, so hasPendingBindings returns false after the
            // first rebind until invalidateAll sets bit 1 again.
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Returns true for every id, so callers see each variable as accepted even though nothing
        // is kept.
        return true;
    }
}
