/*
 * Concrete binding for a layout holding a FragmentContainerView; it accepts one variable but binds
 * nothing from it. invalidateAll sets bit 2 and requests a rebind. executeBindings clears the
 * flags without touching any view, so hasPendingBindings returns true only between those calls.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;

import androidx.fragment.app.FragmentContainerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationActivity;

public class TranslationContainerBinding extends FragmentContainerBinding3 {
    public static final SparseIntArray viewIndexMap;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIndexMap = sparseIntArray;
        // Maps one view id to slot 1 of a mapped view array.
        sparseIntArray.put(R.id.translation_container_view1, 1);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            try {
                this.dirtyFlags = 0L;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            try {
                if (this.dirtyFlags == 0) {
                    return false;
                }
                return true;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            try {
                this.dirtyFlags = 2L;
            } catch (Throwable th) {
                throw th;
            }
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    public TranslationContainerBinding(DataBindingComponent dataBindingComponent, View view, FragmentContainerView fragmentContainerView) {
        super(dataBindingComponent, view, fragmentContainerView);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 36 is accepted and cast to TranslationActivityViewModel, so a non-null value
        // of another type throws ClassCastException. The value is neither stored nor marked dirty,
        // and any other id returns false.
        if (36 == variableId) {
            TranslationActivity.TranslationActivityViewModel translationActivityViewModel = (TranslationActivity.TranslationActivityViewModel) variable;
            return true;
        }
        return false;
    }
}
