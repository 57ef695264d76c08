/*
 * Binds one row: a radio button that shows an item's name and checked state, and whose click moves
 * the adapter's single selection to this row. setItem, setViewModel, name-field changes and
 * invalidateAll set bits 0x2, 0x4, 0x1 and 0x8, and executeBindings reads and clears them under
 * the lock before updating the button. The click handler works on the view holder's adapter
 * directly, switching the isChecked flags of the old and new items.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.timbre.bean.AiTimbreItem;

import java.util.ArrayList;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.ui.settings.AiTimbreAdapter;
import app.ui.settings.AiTimbreViewHolder;

public class TimbreItemBindingImpl extends TimbreItemBinding implements ItemClickCallback {

    /**
     * Replaced by 0x8 alone when the constructor calls invalidateAll.
     */
    public long mDirtyFlags = -1L;
    // listeners
    public final PositionClickListener mCallback8;

    public TimbreItemBindingImpl(View root) {
        this(root, ViewDataBinding.mapBindings(root, 2, null, null));
    }

    private TimbreItemBindingImpl(View root, Object[] bindings) {
        super(null, root, (RadioButton) bindings[1]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.radioButton.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new PositionClickListener(this, 1);
        invalidateAll();
    }


    /**
     * The number 1 given to mCallback8 is ignored here because this row has one click action;
     * nothing happens while mViewModel is null.
     */
    @Override
    public final void onItemClicked(int position) {
        AiTimbreViewHolder viewModel = mViewModel;
        if (viewModel != null) {
            final AiTimbreAdapter adapter = viewModel.adapter;
            // Example: selectedPosition 2 and row position 5 clear item 2, check item 5 and store
            // 5; selectedPosition -1 means nothing was selected, so only the new item is checked;
            // clicking the already selected row changes nothing.
            final int selectedPosition = adapter.selectedPosition;
            // move the check mark from the previous selection to this item
            if (selectedPosition != viewModel.position) {
                final ArrayList items = adapter.items;
                if (selectedPosition > -1) {
                    ((AiTimbreItem) items.get(selectedPosition)).isChecked.set(Boolean.FALSE);
                }
                ((AiTimbreItem) items.get(viewModel.position)).isChecked.set(Boolean.TRUE);
                adapter.selectedPosition = viewModel.position;
            }
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AiTimbreItem item = mItem;
        // Mask 0xb covers the name, item and invalidate bits, while isChecked is read under the
        // narrower 0xa, so a name change alone leaves the button's checked state untouched. No
        // observer is registered for isChecked here.
        long nameFlags = 0xbL & dirtyFlags;
        boolean isCheckedBVal = false;
        String nameBVal = null;
        if (nameFlags != 0L) {
            isCheckedBVal = (dirtyFlags & 0xaL) != 0L ? ViewDataBinding.safeUnbox(item != null ? (Boolean) item.isChecked.mValue : null) : false;
            ObservableField name;
            if (item != null) {
                name = item.name;
            } else {
                name = null;
            }
            // Registration 0 pairs with localFieldId 0 in onFieldChange, so later name changes set
            // bit 0x1 and trigger a new pass.
            updateRegistration(0, name);
            if (name != null) {
                nameBVal = (String) name.mValue;
            }
        }
        if ((dirtyFlags & 0xaL) != 0L) {
            FileMover.setChecked(this.radioButton, isCheckedBVal);
        }
        // The click listener is attached only on the invalidate-all pass.
        if ((dirtyFlags & 0x8L) != 0L) {
            this.radioButton.setOnClickListener(mCallback8);
        }
        if (nameFlags != 0L) {
            MediaStabilizeUtils.setText(this.radioButton, nameBVal);
        }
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
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        if (localFieldId == 0) {
            ObservableField itemName = (ObservableField) object;
            // Only fieldId 0 counts as a change; other ids return false.
            if (fieldId == 0) {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Ids 36 and 7 go through the typed setters, so both paths set the same bits and ask for a
        // rebind.
        if (36 == variableId) {
            setItem((AiTimbreItem) variable);
            return true;
        }
        if (7 == variableId) {
            setViewModel((AiTimbreViewHolder) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setViewModel(AiTimbreViewHolder viewModel) {
        this.mViewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        requestRebind();
    }

    @Override
    public final void setItem(AiTimbreItem item) {
        this.mItem = item;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
