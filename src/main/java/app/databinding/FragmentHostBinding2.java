package app.databinding;

import android.view.View;

import androidx.fragment.app.FragmentContainerView;

/**
 * Has no variables or observed fields. p never reports a change, w returns true for any id without
 * storing it, and g only clears the flags.
 */
public class FragmentHostBinding2 extends FragmentContainerBinding2 {
    public long mDirtyFlags;

    @Override
    public final boolean p(int i, int i2, Object obj) {
        return false;
    }

    public FragmentHostBinding2(Z.f_2 dataBindingComponent, View view, FragmentContainerView fragmentContainerView) {
        super(dataBindingComponent, view, fragmentContainerView);
    }

    @Override
    public final void m() {
        synchronized (this) {
            // A single bit is enough because there is nothing to bind beyond the initial pass.
            this.mDirtyFlags = 1;
        }
        r();
    }

    @Override
    public final boolean k() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean w(int i, Object obj) {
        return true;
    }

    @Override
    public final void g() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
    }
}
