/*
 * Data binding for the button row layout that keeps only a pending flag. invalidateAll sets the
 * flag and requests a rebind, and executeBindings clears it. setVariable stores the owner only for
 * id 8. The mapper builds it with button, title and container taken from the mapped views.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding3.DataBindingComponent;
import app.ui.inset.OwnerRef;

/**
 * Binding for the button row, whose root is its container. No view reads the view model, so
 * executeBindings only clears the pending flag.
 */
public class ButtonRowBindingImpl extends ButtonRowBinding {
    /**
     * 0 means nothing pending, 1 means a full rebind was asked for; both reads and writes happen
     * under this object's lock.
     */
    public long dirtyFlags;

    public ButtonRowBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
                                @NonNull Button button, @NonNull TextView titleText,
                                @NonNull RelativeLayout container) {
        super(bindingComponent, root, button, titleText, container);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // There is nothing to apply, so resetting the flag is the whole pass;
            // hasPendingBindings reports false afterwards.
            dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Set before requestRebind, so the pass that runs sees a pending binding.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable fields are registered, so no change triggers a rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Id 8 is the owner InsetsPresenter binds.
        if (8 == variableId) {
            mViewModel = (OwnerRef) value;
            return true;
        }
        // Any other id is refused with false and leaves mViewModel unchanged.
        return false;
    }
}
