/*
 * A dirtyFlags value of 1 means bindings are pending and 0 means none: invalidateAll writes 1 and
 * asks for a rebind, executeBindings writes 0, and hasPendingBindings compares against 0, each
 * holding the instance lock.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding3.DataBindingComponent;

/**
 * Binding for the three-text layout. It has no expressions, so executeBindings only clears the
 * pending flag.
 */
public class TripleTextBindingImpl extends TripleTextBinding {
    public long dirtyFlags;

    public TripleTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
                                 @NonNull TextView firstText, @NonNull TextView secondText,
                                 @NonNull TextView thirdText) {
        super(bindingComponent, root, firstText, secondText, thirdText);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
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
        // The request is made after leaving the synchronized block, so the lock is not held during
        // it.
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Always false, so no field change marks this binding dirty.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Every variable id gets false, meaning the variable was not accepted.
        return false;
    }
}
