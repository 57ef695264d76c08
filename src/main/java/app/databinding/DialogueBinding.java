/*
 * Data binding for a dialogue screen layout that keeps one dirty bit and binds no values to views.
 * invalidateAll sets the bit and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueActivity;
import com.dravelio.glasses.R;

public class DialogueBinding extends SimpleBinding2 {
    /**
     * Maps the list view's id to slot 1 of the bindings array.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * 0x2 is the only bit this class sets; any nonzero value counts as a pending rebind.
     */
    public long dirtyFlags;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rv_dialogue_list, 1);
    }

    public DialogueBinding(int variableCount, View root, Object bindingComponent) {
        super(variableCount, root, bindingComponent);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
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
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 36 is accepted and cast, so a value of the wrong type throws ClassCastException; any
        // other id returns false to show it was not handled.
        if (36 == variableId) {
            // the variable is only type-checked, nothing is bound from it
            DialogueActivity.DialogueActivityViewModel viewModel = (DialogueActivity.DialogueActivityViewModel) variable;
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

}
