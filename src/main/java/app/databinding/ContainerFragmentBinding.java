/*
 * Concrete binding for the fragment container layout, with no bound expressions. Its dirty flag
 * only records that a rebind was asked for. invalidateAll sets the flag and requests a rebind,
 * hasPendingBindings reports it, and executeBindings clears it without touching any view.
 */
package app.databinding;

import android.view.View;

import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;

public class ContainerFragmentBinding extends FragmentContainerBinding4 {

    /**
     * Starts at 0, so hasPendingBindings stays false until invalidateAll runs. Every read and
     * write happens under the instance lock.
     */
    public long dirtyFlags;

    public ContainerFragmentBinding(DataBindingComponent bindingComponent, View view, FragmentContainerView container) {
        super(bindingComponent, view, container);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0L) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int index, int fieldId, Object localObject) {
        // There are no observed fields, so no change notification marks this binding dirty.
        return false;
    }

    @Override
    public final boolean setVariable(int id, Object obj) {
        // Returns true for every id without storing the value, so any variable a caller sets is
        // reported as accepted.
        return true;
    }
}
