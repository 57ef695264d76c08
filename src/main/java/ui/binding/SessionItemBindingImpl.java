/*
 * Binding for the session item with no bound variables. It only keeps a dirty flag, so the binding
 * runtime can tell whether a rebind is pending. sViewsWithIds maps the layout's view ids to their
 * indexes.
 */
package ui.binding;

import app.binding3.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.dravelio.glasses.R;

public class SessionItemBindingImpl extends SessionItemBinding {
    public static final SparseIntArray sViewsWithIds;
    public long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.spaceView, 1);
        sViewsWithIds.put(R.id.textSessionName, 2);
        sViewsWithIds.put(R.id.textFifth, 3);
        sViewsWithIds.put(R.id.textFirst, 4);
        sViewsWithIds.put(R.id.textSecond, 5);
        sViewsWithIds.put(R.id.textThird, 6);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        // Marks the binding dirty before requesting a rebind, so hasPendingBindings reports true
        // until executeBindings runs.
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        return true;
    }

    public SessionItemBindingImpl(DataBindingComponent component, View view, TextView textFirst, TextView textSecond, TextView textThird, TextView textFourth, TextView textFifth) {
        super(component, view, textFirst, textSecond, textThird, textFourth, textFifth);
    }
}
