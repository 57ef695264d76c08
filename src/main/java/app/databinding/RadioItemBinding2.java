/*
 * Binds one radio-button row of a single-choice list: the button's checked state follows the row
 * model's enabledFlag, and its text follows selectedText. The row model (secondOption) and the row
 * holder (firstOption) arrive through setVariable or their setters, which set bits in dirtyFlags.
 * executeBindings later applies only the changed parts. A click moves the selection within the
 * holder's adapter by clearing the old item's enabledFlag, setting the clicked item's, and
 * recording the new position.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import app.ui.settings.DurationOptionViewHolder;
import app.ui.settings.ListViewModel;
import app.ui.settings.DurationAdapter;
import app.ui.settings.SettingViewModel;

public class RadioItemBinding2 extends RadioItemBinding implements ItemClickCallback {
    // Pending-change bits: 0-1 observed fields, 2 secondOption, 3 firstOption, 4 initial bind
    public long dirtyFlags = -1L;
    public final PositionClickListener clickListener;

    public RadioItemBinding2(View root) {
        // Maps two views: index 0 is the root LinearLayout, and index 1 is the radio button handed
        // to the superclass.
        this(root, ViewDataBinding.mapBindings(root, 2, null, null));
    }

    private RadioItemBinding2(View root, Object[] bindings) {
        super(null, root, (RadioButton) bindings[1]);
        ((LinearLayout) bindings[0]).setTag(null);
        this.radioButton.setTag(null);
        setRootTag(root);
        // listeners
        clickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean secondOptionTypeGetBoolean1 = false;
        SettingViewModel secondOption = this.secondOption;
        String secondOptionTypeGet = null;
        // Masks: 0x15 covers the enabledFlag field, row model and initial bits; 0x16 has
        // selectedText in place of enabledFlag. Example: a selectedText change leaves 0x2, which
        // matches only 0x16, so only the text is reset; firstOption's bit 3 is in no mask.
        if ((dirtyFlags & 0x17L) != 0) {
            if ((dirtyFlags & 0x15L) != 0) {
                ObservableField secondOptionEnabledFlag = null;
                if (secondOption != null) {
                    secondOptionEnabledFlag = secondOption.enabledFlag;
                }
                updateRegistration(0, secondOptionEnabledFlag);

                secondOptionTypeGetBoolean1 = ViewDataBinding.safeUnbox(secondOptionEnabledFlag != null ? (Boolean) secondOptionEnabledFlag.mValue : null);
            }
            if ((dirtyFlags & 0x16L) != 0) {
                ObservableField secondOptionSelectedText = null;
                if (secondOption != null) {
                    secondOptionSelectedText = secondOption.selectedText;
                }
                updateRegistration(1, secondOptionSelectedText);

                // Text stays null when there is no row model or field, and that null is passed on
                // to setText.
                if (secondOptionSelectedText != null) {
                    secondOptionTypeGet = (String) secondOptionSelectedText.mValue;
                }
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {
            FileMover.setChecked(this.radioButton, secondOptionTypeGetBoolean1);
        }
        // The click listener is set only on bit 4, that is, on the first pass or after
        // invalidateAll.
        if ((dirtyFlags & 0x10L) != 0) {
            this.radioButton.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            MediaStabilizeUtils.setText(this.radioButton, secondOptionTypeGet);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Only fieldId 0 on slot 0 (enabledFlag) or slot 1 (selectedText) marks a bit and returns
        // true.
        switch (localFieldId) {
            case 0 : {
                ObservableField secondOptionEnabledFlag = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            }
            case 1 : {
                ObservableField secondOptionSelectedText = (ObservableField) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        // Id 36 is the row model and id 7 is the row holder; both go through the setters, and any
        // other id returns false.
        if (36 == variableId) {
            setSecondOption((SettingViewModel) variable);
            return true;
        }
        if (7 == variableId) {
            setFirstOption((DurationOptionViewHolder) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setFirstOption(DurationOptionViewHolder FirstOption) {
        this.firstOption = FirstOption;
        // Bit 3 is in no binding mask, so a new holder only changes what a later click acts on.
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public final void setSecondOption(SettingViewModel SecondOption) {
        this.secondOption = SecondOption;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    /**
     * The index is ignored because the row has one listener. Example: with selectedPosition 2, a
     * click on row 5 sets item 2's enabledFlag false, sets item 5's true, then sets
     * selectedPosition to 5. Clicking the row already at selectedPosition changes nothing, and
     * with no holder the click does nothing.
     */
    @Override
    public final void onItemClicked(int index) {
        DurationOptionViewHolder firstOption = this.firstOption;
        if (firstOption != null) {
            DurationAdapter group = firstOption.adapter;
            int selectedIndex = group.selectedPosition;
            if (selectedIndex != firstOption.position) {
                ListViewModel list = group.data;
                ((SettingViewModel) list.items.get(selectedIndex)).enabledFlag.set(Boolean.FALSE);
                ((SettingViewModel) list.items.get(firstOption.position)).enabledFlag.set(Boolean.TRUE);
                group.selectedPosition = firstOption.position;
            }
        }
    }
}
