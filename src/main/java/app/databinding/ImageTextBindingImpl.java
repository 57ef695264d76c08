/*
 * Binds the image-with-text card, which has no variables or observed fields. Its one binding step
 * gives the root FrameLayout a border overlay sized from the media card radius and stroke
 * dimensions. invalidateAll sets bit 0x1, and executeBindings applies the overlay whenever that
 * bit was pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.binding3.ViewDataBinding;
import app.media.MediaUtils;
import com.dravelio.glasses.R;

public class ImageTextBindingImpl extends ImageTextBinding {
    public static final SparseIntArray viewIds = new SparseIntArray();
    /**
     * -1L marks the binding dirty until the constructor's invalidateAll sets the flags to 0x1.
     */
    public long dirtyFlags = -1L;
    public final FrameLayout container;

    static {
        viewIds.put(R.id.image_text_icon, 1);
        viewIds.put(R.id.image_text_title_text, 2);
    }

    public ImageTextBindingImpl(View root_) {
        // The array has three slots: 0 is the root FrameLayout, and the icon and title sit at the
        // indices listed in viewIds.
        this(root_, ViewDataBinding.mapBindings(root_, 3, null, viewIds));
    }

    private ImageTextBindingImpl(View root_, Object[] bindings) {
        super(null, root_, (ImageView) bindings[1], (TextView) bindings[2]);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root_);
        // Setting bit 0x1 makes the first executeBindings apply the overlay.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            // getDimension returns pixel values as floats, already scaled for the display.
            MediaUtils.applyBorderOverlay(this.container, this.container.getResources().getDimension(R.dimen.media_card_radius), this.container.getResources().getDimension(R.dimen.media_card_stroke));
        }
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
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No fields are ever registered, so every change is declined.
        return false ;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Accepts any variable id and ignores the value, because this binding stores no variables.
        return true;
    }
}
