/*
 * Binds one selectable row of a list dialog to a ToggleItemModel (optionState) and to the
 * ItemViewHolder that places it in its adapter (itemState). executeBindings reads the model's
 * checked, selected, subtitle and title fields, observed in slots 0 to 3, and writes the subtitle
 * colour, check icon, subtitle text and visibility, and title. A tap arrives at onItemClicked
 * through the single PositionClickListener, which moves the adapter's selection and reports the
 * chosen item's position value to the adapter's itemListener. Dirty bits 1 to 8 are the fields, 16
 * the model, 32 the holder and 64 a full rebind.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.glasses.R;
import logutil.LogHelper;
import app.media.util.MediaUtils;
import app.observable.ObservableValue;
import app.ui.items.ItemAdapter;
import app.ui.items.ItemViewHolder;
import app.ui.items.PositionListener;
import app.ui.items.ToggleItemModel;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class StabilizeItemBinding extends SelectorBinding implements ItemClickCallback {

    public final PositionClickListener clickListener;
    public final LinearLayout rootLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView thumbView;

    /**
     * Starts at -1, with every bit set, until the constructor's invalidateAll sets it to 64.
     */
    public long mDirtyFlags = -1;

    public StabilizeItemBinding(View root) {
        super(4, root, null);
        // Four view slots map in order to the root layout, title, subtitle and thumbnail.
        Object[] objArr = ViewDataBinding.mapBindings(root, 4, null, null);
        rootLayout = (LinearLayout) objArr[0];
        rootLayout.setTag(null);
        titleView = (TextView) objArr[1];
        titleView.setTag(null);
        subtitleView = (TextView) objArr[2];
        subtitleView.setTag(null);
        thumbView = (ImageView) objArr[3];
        thumbView.setTag(null);
        setRootTag(root);
        // The code is always 1, and onItemClicked does not look at it.
        clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Does nothing without an item holder, and tapping the already selected position only logs.
     * The adapter's items must be ToggleItemModel instances, and selectedIndex must be a valid
     * index; otherwise the cast or get throws.
     */
    @Override
    public final void onItemClicked(int i) {
        ItemViewHolder item = this.itemState;
        if (item != null) {
            StringBuilder logMessage = new StringBuilder("onClick = ");
            LogHelper.appendAndLog(item.position, logMessage);
            ItemAdapter adapter = item.adapter;
            // Move the selection from the previously selected item to the clicked one
            if (adapter.selectedIndex != item.position) {
                ((ToggleItemModel) adapter.getItems().get(adapter.selectedIndex)).selected.set(Boolean.FALSE);
                ((ToggleItemModel) adapter.getItems().get(item.position)).selected.set(Boolean.TRUE);
                // For example, with 0 selected and a tap on 2, item 0 becomes false, item 2
                // becomes true and selectedIndex becomes 2, so the next comparison uses 2.
                adapter.selectedIndex = item.position;
                // The reported id is the model's own position field, not the adapter index; a null
                // value or a missing listener skips the callback.
                Integer itemId = (Integer) ((ToggleItemModel) adapter.getItems().get(item.position)).position.mValue;
                PositionListener listener = adapter.itemListener;
                if (listener != null && itemId != null) {
                    listener.onPositionSelected(itemId);
                }
            }
        }
    }

    /**
     * Masks 0x51 to 0x58 are each field bit plus 16 (model) and 64 (full). The outer gate 0x5f
     * leaves out 32, so a new holder alone re-reads no fields.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        int subtitleEmptyColor = 0;
        String subtitleString = null;
        Drawable thumbDrawable = null;
        int subtitleHiddenVisibility = View.VISIBLE;
        String titleString = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ToggleItemModel optionState = this.optionState;
        if ((dirtyFlags & 0x5fL) != 0) {
            if ((dirtyFlags & 0x51L) != 0) {
                ObservableField state = optionState != null ? optionState.checked : null;
                this.updateRegistration(0, state);
                boolean isSubtitleEmpty = ViewDataBinding.safeUnbox(state != null ? (Boolean) state.mValue : null);
                if ((dirtyFlags & 0x51L) != 0) {
                    dirtyFlags |= isSubtitleEmpty ? 4096L : 2048L;
                }
                // The colour follows the model's checked field, not the subtitle text
                // tested below; the two are observed separately and can disagree.
                int colorId = isSubtitleEmpty ? R.color.text_hint : R.color.text_main;
                subtitleEmptyColor = ViewDataBinding.getColorFromResource(this.subtitleView, colorId);
            }
            if ((dirtyFlags & 0x52L) != 0) {
                ObservableField state = optionState != null ? optionState.selected : null;
                this.updateRegistration(1, state);
                boolean isSelected = ViewDataBinding.safeUnbox(state != null ? (Boolean) state.mValue : null);
                if ((dirtyFlags & 0x52L) != 0) {
                    dirtyFlags |= isSelected ? 256L : 128L;
                }
                Context imageContext = this.thumbView.getContext();
                // A selected value of true shows the checked icon, and false or null shows the
                // unselected one; the drawable is loaded with the thumbnail view's context.
                int imageId = isSelected ? R.drawable.ic_choice_checked : R.drawable.ic_stabilize_unselected;
                thumbDrawable = MediaUtils.getDrawable(imageContext, imageId);
            }
            if ((dirtyFlags & 0x54L) != 0) {
                ObservableField state = optionState != null ? optionState.subtitle : null;
                this.updateRegistration(2, state);
                String subtitleValue = state != null ? (String) state.mValue : null;
                // Null and "" both hide the subtitle view, while the text is still set to that
                // value.
                boolean isSubtitleNull = TextUtils.isEmpty(subtitleValue);
                if ((dirtyFlags & 0x54L) != 0) {
                    dirtyFlags |= isSubtitleNull ? 1024L : 512L;
                }
                subtitleString = subtitleValue;
                subtitleHiddenVisibility = isSubtitleNull ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 0x58L) != 0) {
                ObservableField state = optionState != null ? optionState.title : null;
                this.updateRegistration(3, state);
                if (state != null) {
                    titleString = (String) state.mValue;
                }
            }
        }
        // Bit 64 is set only by invalidateAll or the initial -1, so the click listener is attached
        // on full rebinds only.
        if ((dirtyFlags & 0x40L) != 0) {
            rootLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x58L) != 0) {
            MediaStabilizeUtils.setText(titleView, titleString);
        }
        if ((dirtyFlags & 0x54L) != 0) {
            MediaStabilizeUtils.setText(subtitleView, subtitleString);
            subtitleView.setVisibility(subtitleHiddenVisibility);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            subtitleView.setTextColor(subtitleEmptyColor);
        }
        if ((dirtyFlags & 0x52L) != 0) {
            thumbView.setImageDrawable(thumbDrawable);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Overwrites pending bits with 64, which every field mask contains, so all four fields are
     * recomputed.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 64;
        }
        requestRebind();
    }

    /**
     * Slot i (0 to 3) sets bit 1 << i only when i2 is 0, and returns true when it does.
     */
    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        switch (i) {
            case 0: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 1L;
                    }
                    return true;
                }
                break;
            }
            case 1: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 2L;
                    }
                    return true;
                }
                break;
            }
            case 2: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 4L;
                    }
                    return true;
                }
                break;
            }
            case 3: {
                ObservableValue observable = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 8L;
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Id 36 routes to setOptionState and id 7 to setItemState; other ids return false.
     */
    @Override
    public final boolean setVariable(int id, Object obj) {
        if (36 == id) {
            setOptionState((ToggleItemModel) obj);
            return true;
        } else if (7 == id) {
            setItemState((ItemViewHolder) obj);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Bit 32 lies outside the 0x5f gate, so a new holder triggers a pass that writes no views;
     * onItemClicked reads itemState directly at tap time.
     */
    @Override
    public final void setItemState(ItemViewHolder itemToggleViewModel) {
        this.itemState = itemToggleViewModel;
        synchronized (this) {
            mDirtyFlags |= 32L;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    /**
     * Bit 16 is in every field mask, so a new model re-reads and re-registers all four fields.
     */
    @Override
    public final void setOptionState(ToggleItemModel stabilizeOptionItemToggleItem) {
        this.optionState = stabilizeOptionItemToggleItem;
        synchronized (this) {
            mDirtyFlags |= 16L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
