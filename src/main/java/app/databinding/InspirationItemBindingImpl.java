/*
 * Binds an inspiration list item to a row layout: a cover image, title, content and a formatted
 * timestamp that shows only when the row is selected. Setting the item or the selected flag
 * records a dirty bit under the instance lock and requests a rebind. executeBindings later
 * snapshots and clears those bits, recomputes the values and updates only the views whose inputs
 * changed. Bit 0x1 marks the item, 0x2 the selected flag, and 0x4 a full refresh that drives both
 * update paths.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.keepalive.AppUtils;
import app.media3.MediaUtils;

import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.R;

public class InspirationItemBindingImpl extends InspirationItemBinding {
    /**
     * Maps the two untagged views to fixed slots 5 and 6 of the seven-slot bindings array; the
     * tagged views fill slots 0 through 4.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cover_view, 5);
        sViewsWithIds.put(R.id.preview_icon, 6);
    }

    /**
     * Starts with every bit set; the constructor's invalidateAll then sets it to 0x4, which still
     * matches both the item mask 0x5 and the selection mask 0x6.
     */
    public long mDirtyFlags = -1L;
    public final TextView timeView;

    public InspirationItemBindingImpl(View root) {
        this(root, mapBindings(root, 7, null, sViewsWithIds));
    }

    private InspirationItemBindingImpl(View root, Object[] bindings) {
        super(null, root,
                (AppCompatImageView) bindings[2],
                (AppCompatImageView) bindings[6],
                (AppCompatImageView) bindings[5],
                (TextView) bindings[4],
                (TextView) bindings[3]);
        this.coverView.setTag(null);
        final LinearLayout rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        this.timeView = (TextView) bindings[1];
        this.timeView.setTag(null);
        this.contentView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and resetting under the lock means a setter that runs during this pass sets
            // fresh bits and requests another rebind, so its change is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        InspirationItemInfo item = this.item;
        Boolean selected = this.selected;

        int selectedVisibility = View.VISIBLE;
        String titleText = null;
        String contentText = null;
        String coverUrl = null;
        String timestampText = null;

        if ((dirtyFlags & 0x5) != 0 && item != null) {
            titleText = item.title;
            contentText = item.content;
            coverUrl = item.imageUrl;
            // A null or empty time gives an empty string; any other value must parse as a long
            // such as "1700000000000", or Long.parseLong throws NumberFormatException.
            timestampText = TextUtils.isEmpty(item.time)
                    ? ""
                    : AppUtils.formatTime(Long.parseLong(item.time));
        }

        if ((dirtyFlags & 0x6) != 0) {
            // A null selected value unboxes to false, so the timestamp is hidden.
            boolean isSelected = safeUnbox(selected);
            if ((dirtyFlags & 0x6) != 0) {
                dirtyFlags |= isSelected ? 0x10L : 0x8L;
            }
            if (!isSelected) {
                // Selected items keep View.VISIBLE.
                selectedVisibility = View.GONE;
            }
        }

        // If the item bit is set but item is null, all four values are still null here and are
        // pushed to the views, which blanks the row.
        if ((dirtyFlags & 0x5) != 0) {
            MediaUtils.loadImage(this.coverView, coverUrl);
            MediaStabilizeUtils.setText(this.timeView, timestampText);
            MediaStabilizeUtils.setText(this.contentView, contentText);
            MediaStabilizeUtils.setText(this.titleView, titleText);
        }

        if ((dirtyFlags & 0x6) != 0) {
            this.timeView.setVisibility(selectedVisibility);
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
            // This assignment replaces any pending bits, but 0x4 alone satisfies both masks in
            // executeBindings.
            mDirtyFlags = 0x4;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object observable) {
        // No observable fields are tracked, so field changes never mark this binding dirty.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Ids other than 36 and 22 return false, which tells the caller that the variable was not
        // applied.
        if (36 == variableId) {
            setItem((InspirationItemInfo) variable);
        } else if (22 == variableId) {
            setSelected((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setSelected(Boolean selected) {
        // The field is written before the dirty bit, so the next executeBindings pass reads the
        // new value.
        this.selected = selected;
        synchronized (this) {
            mDirtyFlags |= 0x2;
        }
        notifyPropertyChanged(22);
        requestRebind();
    }

    @Override
    public final void setItem(InspirationItemInfo item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
