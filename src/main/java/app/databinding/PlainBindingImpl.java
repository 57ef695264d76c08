package app.databinding;

import android.view.View;

import app.dialog2.DialogState;

/**
 * Binding for the plain layout: a root with no views of its own, so executeBindings only clears
 * the pending flag.
 */
public class PlainBindingImpl extends PlainBinding {
    public long dirtyFlags;

    public PlainBindingImpl(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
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
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Id 36 is the dialog's state (OtaDialog sets it); no view reads it.
        if (36 == variableId) {
            model = (DialogState) variable;
            return true;
        }
        return false;
    }
}
