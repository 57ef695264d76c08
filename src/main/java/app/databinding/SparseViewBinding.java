/*
 * A data binding over a ConstraintLayout item that accepts one variable but writes nothing to its
 * views; executeBindings only clears the dirty bits. Pending state is just whether mDirtyFlags is
 * non-zero: invalidateAll sets it to 2 and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.binding3.DataBindingComponent;
import app.ui.decoration.AudioState;

import com.dravelio.glasses.R;

public class SparseViewBinding extends ConstraintItemBinding {

    /**
     * Static map from four view resource ids to slots 1 to 4.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();

        sViewsWithIds.put(R.id.ivArrow, 1);

        sViewsWithIds.put(R.id.ivUseNotify, 2);

        sViewsWithIds.put(R.id.rbSleepHr, 3);

        sViewsWithIds.put(R.id.AT, 4);
    }

    /**
     * Starts at 0, and the constructor does not call invalidateAll, so hasPendingBindings reports
     * false until invalidateAll runs.
     */
    public long mDirtyFlags;

    public SparseViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root,
                        @NonNull ConstraintLayout rootView, @NonNull TextView titleText) {
        super(bindingComponent, root, rootView, titleText);
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Id 12 returns true after a cast that throws ClassCastException for a value that is not an
     * AudioState. Any other id returns false and changes nothing.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        if (12 == variableId) {
            AudioState audioState = (AudioState) variable;
            return true;
        }
        return false;
    }

    /**
     * Clears the bits under the same lock invalidateAll uses, so hasPendingBindings reports false
     * afterwards.
     */
    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }
}
