/*
 * Binds a layout whose three text views go to ThreeTextBinding and which has no bound variables.
 * The constructor maps the views, hands the three text views to the parent and marks the binding
 * dirty. executeBindings then has nothing to set and only clears the flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public class LegendBindingImpl extends ThreeTextBinding {
    /**
     * Gives the six ids slots 1 to 6 of the 7-slot array that mapBindings fills; slot 0 is the
     * root ConstraintLayout.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.buttonLayout, 1);
        sViewsWithIds.put(R.id.prompter_item_title_text, 2);
        sViewsWithIds.put(R.id.txtLeft, 3);
        sViewsWithIds.put(R.id.secondText, 4);
        sViewsWithIds.put(R.id.legend_third_text, 5);
        sViewsWithIds.put(R.id.legend_first_text, 6);
    }

    /**
     * Starts at -1, with every bit set, so hasPendingBindings reports true even before
     * invalidateAll sets it to 1.
     */
    public long dirtyFlags = -1L;

    @Override
    public final void executeBindings() {
        synchronized (this) { this.dirtyFlags = 0; }
    }

    @Override
    public final boolean hasPendingBindings() { synchronized (this) { if (this.dirtyFlags == 0L) { return false; } } return true; }

    @Override
    public final void invalidateAll() { synchronized (this) { this.dirtyFlags = 1; } this.requestRebind(); }

    private LegendBindingImpl(View view, Object[] objects) {
        // Slots 6, 4 and 5 are legend_first_text, secondText and legend_third_text, passed in that
        // order.
        super(null, view, ((TextView) objects[6]), ((TextView) objects[4]), ((TextView) objects[5]));
        ((ConstraintLayout) objects[0]).setTag(null);
        View root = view;
        setRootTag(root);
        this.invalidateAll();
    }

    public LegendBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(view, 7, null, sViewsWithIds));
    }

    @Override public final boolean onFieldChange(int localFieldId, int fieldId, Object object) { return false; }
    @Override public final boolean setVariable(int variableId, Object value) { return true; }
}
