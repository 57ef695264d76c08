/*
 * Binds an image-and-text item that has no variables and no observable fields, so a binding pass
 * only clears its pending flag. `setVariable` returns true for any index without storing the
 * value. `onFieldChange` always returns false, so no field change ever marks the binding dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.binding3.DataBindingComponent;
import com.dravelio.glasses.R;

public class ImageTextBinding4 extends ImageTextItemBinding2 {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        // Three view ids are given slots 1, 2 and 3 in the view map.
        sViewsWithIds.put(R.id.image_text_view1, 1);
        sViewsWithIds.put(R.id.image_text_view2, 2);
        sViewsWithIds.put(R.id.imgPost, 3);
    }

    public ImageTextBinding4(DataBindingComponent dataBindingComponent, View root, ImageView imageView, TextView textView) {
        super(dataBindingComponent, root, imageView, textView);
    }

    @Override
    public final boolean setVariable(int index, Object object) {
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // A single bit is enough here, since there is nothing to bind selectively. It only
            // keeps `hasPendingBindings` true until the next pass.
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int index, int flags, Object object) {
        return false;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }
}
