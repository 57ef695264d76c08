/*
 * Binds a title bar layout that has no variables. The constructor hands the TitleBar and an inner
 * LinearLayout to TitleBarBinding, and the rebind methods only set and clear a single dirty bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.dravelio.glasses.R;
import com.hjq.bar.TitleBar;

public class TitleBarLayoutBinding extends TitleBarBinding {
    public long dirtyFlags;

    public TitleBarLayoutBinding(View root) {
        // The three slots hold the root LinearLayout at 0, the TitleBar mapped from topSection at
        // 1, and the title_bar_layout_view2 LinearLayout at 2.
        this(root, mapBindings(root, 3, null, sViewsWithIds));
    }

    private TitleBarLayoutBinding(View root, Object[] bindings) {
        // The superclass takes the LinearLayout before the TitleBar, so slots 2 and 1 are passed
        // in that order.
        super(null, root, (LinearLayout) bindings[2], (TitleBar) bindings[1]);
        this.dirtyFlags = -1;
        ((LinearLayout) bindings[0]).setTag((Object) null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int localFieldId, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    public static final SparseIntArray sViewsWithIds;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.topSection, 1);
        sViewsWithIds.put(R.id.title_bar_layout_view2, 2);
    }
}
