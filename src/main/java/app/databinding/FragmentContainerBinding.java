/*
 * Concrete binding for a container layout whose views are passed straight through to
 * ContainerLayoutBinding. It binds no variables: setVariable accepts any id without storing it,
 * onFieldChange never reports a change, and executeBindings only clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class FragmentContainerBinding extends ContainerLayoutBinding  {

    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_container, 1);
        sViewsWithIds.put(R.id.fragment_container_view2, 2);
    }

    /**
     * Starts at 0, so hasPendingBindings is false until invalidateAll sets 0x1.
     */
    public long mDirtyFlags;

    public FragmentContainerBinding(DataBindingComponent bindingComponent, View root, FragmentContainerView container, TextView titleText) {
        super(bindingComponent, root, container, titleText);
    }
    @Override
    public final void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returning true for every id tells callers the variable was taken, even though it is
        // discarded.
        return true;
    }
    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }

    }


}
