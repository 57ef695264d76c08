/*
 * Binds one selectable row, made up of a radio button, icon, title and subtitle. The values come
 * from the five observable fields of a SummaryItem, and clicks go to the row's SummaryViewHolder
 * and its adapter. Setters and onFieldChange OR bits into dirtyFlags, and executeBindings
 * snapshots and clears them under the lock, then re-reads only the fields whose bits are set and
 * pushes those values to the views. Bits 0x1 to 0x10 stand for the title, selected, icon,
 * description and defaultSelected fields, 0x20 for a new selection, 0x40 for a new item and 0x80
 * for a full invalidate.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.observable.ObservableValue;
import summary.SummaryAdapter;
import summary.SummaryItem;
import summary.SummaryViewHolder;

public class SelectionItemBindingImpl extends SelectionItemBinding implements ItemClickCallback {
    /**
     * -1L counts every bit as dirty until the constructor's invalidateAll narrows the flags to
     * 0x80.
     */
    public long dirtyFlags = -1L;
    public final RadioButton radioButton;
    public final ImageView icon;
    public final TextView titleText;
    public final TextView subtitleText;
    // item Clicked
    public final PositionClickListener itemClickListener;

    public SelectionItemBindingImpl(View root_) {
        // Passes null for the id table. The constructor reads indices 0 to 4 as the root
        // RelativeLayout, radio button, icon, title and subtitle.
        this(root_, ViewDataBinding.mapBindings(root_, 5, null, null));
    }

    private SelectionItemBindingImpl(View root_, Object[] bindings) {
        // The 5 matches the five registration slots, 0 to 4, that executeBindings uses.
        super(5, root_, null);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.radioButton = (RadioButton) bindings[1];
        this.radioButton.setTag(null);
        this.icon = (ImageView) bindings[2];
        this.icon.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[4];
        this.subtitleText.setTag(null);
        setRootTag(root_);
        // listeners
        itemClickListener = new PositionClickListener(this, 1);
        // Setting 0x80 makes the first executeBindings read all five fields and attach the click
        // listener.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        StringBuilder append;
        SummaryAdapter adapter;

        SummaryViewHolder item = this.item;

        // A click does nothing until an item holder has been set.
        if (item != null) {
            append = new StringBuilder("onClick = ");
            app.format.LogFormatter.log(item.position, append);
            adapter = item.adapter;
            // Example: with selectedIndex 2, a click on position 4 clears selected on item 2, sets
            // it on item 4 and stores 4. A click on the row that is already selected changes
            // nothing. selectedIndex must be a valid index into getItems() before the first
            // change.
            if (adapter.selectedIndex != item.position) {
                ((SummaryItem) adapter.getItems().get(adapter.selectedIndex)).selected.set(false);
                ((SummaryItem) adapter.getItems().get(item.position)).selected.set(true);
                adapter.selectedIndex = item.position;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        SummaryItem selection = this.selection;

        ObservableField item = null;
        ObservableField selected = null;
        ObservableField iconItem = null;
        Drawable drawable = null;
        ObservableField description = null;
        boolean hasValue = false;
        String txt = null;
        String title = null;
        ObservableField defaultSelected = null;
        int noValue = 0;

        // 0xbf is every bit except 0x40, so setting only the item never re-reads any field.
        if ((dirtyFlags & 0xbfL) != 0) {

            // 0xa1 is 0x80 | 0x20 | 0x1, so the title is re-read on a full invalidate, a new
            // selection or a title change. The blocks below follow the same pattern with their own
            // bit: 0xa2 for selected, 0xa4 for icon, 0xa8 for description and 0xb0 for
            // defaultSelected.
            if ((dirtyFlags & 0xa1L) != 0) {

                if (selection != null) {
                    item = selection.title;
                }
                // Slot 0 ties the title field to localFieldId 0 in onFieldChange, which sets bit
                // 0x1; slots 1 to 4 below work the same way with bits 0x2 to 0x10.
                this.updateRegistration(0, item);

                if (item != null) {
                    title = (String) item.mValue;
                }
            }
            if ((dirtyFlags & 0xa2L) != 0) {

                if (selection != null) {
                    selected = selection.selected;
                }
                this.updateRegistration(1, selected);

                // hasValue keeps its false default only when this block is skipped, and the radio
                // button update below runs under the same mask, so that default never reaches the
                // view.
                hasValue = ViewDataBinding.safeUnbox(selected != null ? (Boolean) selected.mValue : null);
            }
            if ((dirtyFlags & 0xa4L) != 0) {

                if (selection != null) {
                    iconItem = selection.icon;
                }
                this.updateRegistration(2, iconItem);

                if (iconItem != null) {
                    drawable = (Drawable) iconItem.mValue;
                }
            }
            if ((dirtyFlags & 0xa8L) != 0) {

                if (selection != null) {
                    description = selection.description;
                }
                this.updateRegistration(3, description);

                if (description != null) {
                    txt = (String) description.mValue;
                }
            }
            if ((dirtyFlags & 0xb0L) != 0) {

                if (selection != null) {
                    defaultSelected = selection.defaultSelected;
                }
                this.updateRegistration(4, defaultSelected);

                // defaultSelected true gives View.GONE, which hides the icon and subtitle;
                // false gives View.VISIBLE.
                noValue = ViewDataBinding.safeUnbox(defaultSelected != null ? (Boolean) defaultSelected.mValue : null) ? 1 : 0;

                if ((dirtyFlags & 0xb0L) != 0) {
                    if (noValue != 0) {
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }

                if (noValue != 0) {
                    noValue = View.GONE;
                } else {
                    noValue = View.VISIBLE;
                }
            }
        }

        // Each view update runs under the same mask that read its value, so a view changes only
        // when its source was re-read. The icon and subtitle share one visibility value.
        if ((dirtyFlags & 0xa2L) != 0) {
            FileMover.setChecked(this.radioButton, hasValue);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // Only a full invalidate attaches the click listener, so it is set again on each
            // invalidateAll.
            this.radioButton.setOnClickListener(this.itemClickListener);
        }
        if ((dirtyFlags & 0xa4L) != 0) {
            this.icon.setImageDrawable(drawable);
        }
        if ((dirtyFlags & 0xb0L) != 0) {
            this.icon.setVisibility(noValue);
            this.subtitleText.setVisibility(noValue);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            MediaStabilizeUtils.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0xa8L) != 0) {
            MediaStabilizeUtils.setText(this.subtitleText, txt);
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
            // Replaces pending bits instead of ORing them. 0x80 on its own still passes every mask
            // that re-reads fields.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Slot n maps to bit 1 << n, so slot 0 gives 0x1 and slot 4 gives 0x10. Only fieldId 0
        // counts; any other id returns false without marking anything dirty.
        switch (localFieldId) {
            case 0: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            }
            case 1: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            }
            case 2: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x4L;
                    }
                    return true;
                }
                break;
            }
            case 3: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x8L;
                    }
                    return true;
                }
                break;
            }
            case 4: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x10L;
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Id 36 carries the SummaryItem and id 7 the view holder, and both go through the setters
        // so that dirty bits are set. A value of the wrong type throws ClassCastException, and any
        // other id returns false.
        if (36 == variableId) {
            setSelection((SummaryItem) variable);
        } else if (7 == variableId) {
            setItem((SummaryViewHolder) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void setItem(SummaryViewHolder item) {
        this.item = item;
        synchronized (this) {
            // No mask in executeBindings reads 0x40 on its own, because the item is used only by
            // onItemClicked.
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public final void setSelection(SummaryItem selection) {
        this.selection = selection;
        synchronized (this) {
            // Bit 0x20 is part of every field mask, so a new selection re-reads and re-registers
            // all five fields.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
