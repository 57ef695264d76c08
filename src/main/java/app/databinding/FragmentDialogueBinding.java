/*
 * Binds a host layout that holds a fragment container, a container and a title, and has no
 * variables or observed fields. The id map gives mapBindings slots 1 and 2 for the container and
 * title. executeBindings only clears the dirty flag, because there are no values to apply.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;

import com.dravelio.glasses.R;

public class FragmentDialogueBinding extends FragmentHostBinding {

    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        viewIdMap.put(R.id.container, 1);
        viewIdMap.put(R.id.title, 2);
    }

    /**
     * Stays zero until invalidateAll sets it to 1, and each pass resets it to 0.
     */
    public long dirtyFlags;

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
            dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int index, Object obj) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and stores nothing.
        return true;
    }

    public FragmentDialogueBinding(DataBindingComponent _bindingComponent, View _root, FragmentContainerView fragmentContainer, RelativeLayout container, TextView title) {
        super(_bindingComponent, _root, fragmentContainer, container, title);
    }
}
