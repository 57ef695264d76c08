/*
 * Concrete photo preview binding with no binding expressions: executeBindings only clears the
 * dirty flags, and no observable fields or variables are wired. It passes its five views to
 * PhotoBinding and keeps a map from further view ids to binding slots 1 to 6. invalidateAll still
 * sets a flag and requests a rebind, and hasPendingBindings reports that flag until the next pass
 * clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class PhotoPreviewBinding extends PhotoBinding {
    public PhotoPreviewBinding(DataBindingComponent bindingComponent,
            View root, Button backButton, PhotoView previewImage,
            TextView titleView, TextView subtitleView, TextView infoView) {
        super(bindingComponent, root, backButton, previewImage, titleView, subtitleView, infoView);
    }

    /**
     * Maps six ids to slots 1 to 6 of the bindings array filled when views are mapped.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_delete, 1);
        sViewsWithIds.put(R.id.preview_media, 2);
        sViewsWithIds.put(R.id.video_play_btn, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.indicator, 5);
        sViewsWithIds.put(R.id.shared_view, 6);
    }

    /**
     * Starts at 0, so nothing is pending until invalidateAll sets 0x1.
     */
    public long mDirtyFlags;

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object observable) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Reports every variable id as handled while storing none of the values.
        return true;
    }
}
