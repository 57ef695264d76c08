/*
 * A binding with no variables and nothing to bind. setVariable accepts any id and value and
 * returns true without storing anything. executeBindings only clears the dirty flag, and
 * onFieldChange ignores every change. invalidateAll sets the single flag, so hasPendingBindings
 * reports true until the next executeBindings.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.view.View;

import androidx.fragment.app.FragmentContainerView;

public class FragmentHostBinding2 extends FragmentContainerBinding2 {
    public long mDirtyFlags;

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        return false;
    }

    /**
     * Passes its arguments to the parent unchanged; mDirtyFlags starts at 0, so nothing is pending
     * until invalidateAll runs.
     */
    public FragmentHostBinding2(DataBindingComponent dataBindingComponent, View view, FragmentContainerView fragmentContainerView) {
        super(dataBindingComponent, view, fragmentContainerView);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Returns true for every id, so callers see any variable as handled even though the value
        // is discarded.
        return true;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
