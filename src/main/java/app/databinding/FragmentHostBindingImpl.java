/*
 * Concrete binding for the fragment host layout, with no variables or observed fields. Its dirty
 * flag only records that a refresh was requested, and `executeBindings` clears it without touching
 * any view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;

public class FragmentHostBindingImpl
        extends FragmentHostBinding3 {

    /**
     * Set to 1 by `invalidateAll` and back to 0 by `executeBindings`; `hasPendingBindings` reports
     * whether it is nonzero.
     */
    public long dirtyFlags;

    public FragmentHostBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View view,
            @NonNull FragmentContainerView fragmentContainer
    ) {
        super(bindingComponent, view, fragmentContainer);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // With nothing to bind, clearing the flag is the whole pass.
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
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Reports every variable id as accepted while storing nothing.
        return true;
    }
}
