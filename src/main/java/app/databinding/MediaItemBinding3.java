/*
 * Binds a MediaItem to a media row and shows an overlay view only while that item is selected.
 * setItem stores the item, marks bit 1, notifies property 13 and requests a rebind, while
 * invalidateAll marks bit 2. executeBindings takes and clears the bits under the lock. If either
 * bit was set, it reads the item's selection and sets the overlay's visibility. The item field and
 * the overlay view come from MediaItemBinding2.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

public class MediaItemBinding3 extends MediaItemBinding2 {
    public static final SparseIntArray viewIndexMap;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIndexMap = sparseIntArray;
        sparseIntArray.put(R.id.media_item_view2, 2);
        sparseIntArray.put(R.id.item_status_view3, 3);
        sparseIntArray.put(R.id.item_status_view5, 4);
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            try {
                flags = this.dirtyFlags;
                this.dirtyFlags = 0L;
            } catch (Throwable th) {
                throw th;
            }
        }
        MediaItem mediaItem = this.item;
        // Mask 3 joins the item bit and the full-invalidation bit, so both a new item and the
        // first pass recompute the visibility.
        long changed = flags & 3;
        int visibility = View.VISIBLE;
        if (changed != 0) {
            boolean selected = false;
            if (mediaItem != null) {
                selected = mediaItem.isSelected();
            }
            if (changed != 0) {
                // Bits 8 and 4 only record which way the selection went on the local copy; the
                // view update below tests bits 1 and 2 alone.
                flags |= selected ? 8L : 4L;
            }
            // The overlay is only shown for selected items.
            if (!selected) {
                // An unselected item's overlay takes no space; a null item
                // counts as unselected.
                visibility = View.GONE;
            }
        }
        // The view is touched only when bit 1 or 2 was set.
        if ((flags & 3) != 0) {
            this.overlay.setVisibility(visibility);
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

    public MediaItemBinding3(DataBindingComponent dataBindingComponent, View view, AppCompatImageView appCompatImageView, AppCompatImageView appCompatImageView2, View view2, TextView textView) {
        super(dataBindingComponent, view, appCompatImageView, appCompatImageView2, view2, textView);
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 13 is the item; other ids return false. A non-null value of another type
        // fails the cast with ClassCastException.
        if (13 == variableId) {
            setItem((MediaItem) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setItem(MediaItem mediaItem) {
        this.item = mediaItem;
        synchronized (this) {
            try {
                this.dirtyFlags |= 1;
            } catch (Throwable th) {
                throw th;
            }
        }
        notifyPropertyChanged(13);
        requestRebind();
    }
}
