/*
 * Concrete binding for a guide pager layout that has no variables or expressions. Every view
 * reference comes through the ViewPagerBinding constructor. The dirty flag records only whether
 * invalidateAll has run since the last executeBindings.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelio.glasses.R;
import com.dravelio.glasses.common.view.CustomViewPagerView;

public class GuideOperatingPagerBinding extends ViewPagerBinding {
    /**
     * Lists the five pager page view ids with their binding slots, 1 to 5.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.guide_operating_pager_view1, 1);
        sViewsWithIds.put(R.id.guide_operating_pager_view2, 2);
        sViewsWithIds.put(R.id.guide_operating_pager_view3, 3);
        sViewsWithIds.put(R.id.guide_operating_pager_view4, 4);
        sViewsWithIds.put(R.id.guide_operating_pager_view5, 5);
    }
    /**
     * Zero means nothing is pending; invalidateAll sets 0x1 and executeBindings clears it.
     */
    public long mDirtyFlags;
    public GuideOperatingPagerBinding(DataBindingComponent bindingComponent, @NonNull View root,
            LinearLayout container, TextView title, CustomViewPagerView viewPager) {
        super(bindingComponent, root, container, title, viewPager);
    }
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Clearing the flag under the lock is the whole bind step, since no view depends on a
            // variable.
            mDirtyFlags = 0;
        }
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable fields exist, so a field change never requests a rebind.
        return false;
    }
}
