/*
 * Concrete binding for the image pair layout, which has no variables and no observed fields. Its
 * dirty flag only records that a rebind was asked for. invalidateAll sets bit 1 and requests a
 * rebind; executeBindings just clears the flag, so hasPendingBindings turns false after one pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class ImagePairBindingImpl
        extends IconPairBinding {

    /**
     * Maps two layout ids to slots 1 and 2; nothing in this class reads it.
     */
    public static final SparseIntArray VIEW_IDS = new SparseIntArray();

    static {
        VIEW_IDS.put(R.id.image_pair_view1, 1);
        VIEW_IDS.put(R.id.imgPost, 2);
    }

    public long dirtyFlags;

    public ImagePairBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View view,
            @NonNull AppCompatImageView startImage,
            @NonNull AppCompatImageView endImage
    ) {
        super(bindingComponent, view, startImage, endImage);
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            // Nothing is pushed into the views; the pass only marks the binding clean.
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
        // No field is ever registered, so every change notice is ignored.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object value) {
        // Accepts any variable id and discards the value, still reporting it as handled.
        return true;
    }
}
