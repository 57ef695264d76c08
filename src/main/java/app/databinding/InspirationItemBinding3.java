/*
 * Binds one InspirationItemInfo to a cover image, a time label and two text views. bindItem, or
 * setVariable with id 36, stores the item, sets a dirty bit and requests a rebind. executeBindings
 * later snapshots and clears the bits under the lock. If the item bit or the invalidate-all bit
 * was set, it pushes the item's fields into the views. The dirty bits are the state shared between
 * those callers and the bind pass.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.keepalive.AppUtils;
import app.media3.MediaUtils;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.bean.InspirationItemInfo;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.Locale;

public class InspirationItemBinding3 extends InspirationItemBinding2 {

    public final TextView timeText;
    public long mDirtyFlags = -1L;

    /**
     * Maps the divider, which is found by its id, to slot 5 of the six-slot array that mapBindings
     * fills.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.divider, 5);
    }


    public InspirationItemBinding3(View root) {
        this(root, ViewDataBinding.mapBindings(root, 6, null, sViewsWithIds));
    }

    /**
     * Slots 1 to 5 hold the views handed to the base class and this class. Each mapped view's tag
     * is cleared, then invalidateAll queues the first full bind.
     */
    private InspirationItemBinding3(View root, Object[] bindings) {
        super(null, root, (AppCompatImageView) bindings[1]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (View) bindings[5]
            );
        this.coverImage.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.timeText = (TextView) bindings[4];
        this.timeText.setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
                // Bit 0x2 means rebind everything. It replaces any pending bits rather than adding
                // to them, which is enough because executeBindings masks 0x1 and 0x2 together.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object item) {
        boolean variableSet = true;
            // Only variable id 36 is accepted and routed to bindItem; any other id returns false.
            if (36 == variableId) {
                bindItem((InspirationItemInfo) item);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void bindItem(InspirationItemInfo item) {
        this.item = item;
        synchronized(this) {
            // Bit 0x1 marks the item as changed. It is ORed in so a pending invalidate-all bit is
            // kept.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        InspirationItemInfo item = this.item;
        // 0x3 covers both the item bit and the invalidate-all bit.
        long itemDirtyFlags = dirtyFlags & 0x3L;
        String titleValue;
        String contentValue;
        String timeValue1;
        String imageValue;

        // With a null item all four values stay null, so a dirty pass clears the image and texts.
        // A null time counts as empty, because TextUtils.isEmpty is true for null. A non-empty
        // time must be a decimal long, since Long.parseLong throws NumberFormatException
        // otherwise.
        if (itemDirtyFlags != 0L && item != null) {
            titleValue = item.title;
            contentValue = item.content;
            // an empty time shows as an empty string
            timeValue1 = TextUtils.isEmpty(item.time) ? ""
                    : AppUtils.formatTime(Long.parseLong(item.time), Locale.getDefault().getLanguage(), false, false);
            imageValue = item.imageUrl;
        } else {
            titleValue = null;
            contentValue = null;
            timeValue1 = null;
            imageValue = null;
        }
        // Views are touched only when one of the two bits was set in the snapshot.
        if (itemDirtyFlags != 0L) {
            MediaUtils.loadImage(this.coverImage, imageValue);
            MediaStabilizeUtils.setText(this.timeText, timeValue1);
            MediaStabilizeUtils.setText(this.titleText, contentValue);
            MediaStabilizeUtils.setText(this.subtitleText, titleValue);
        }
    }
}
