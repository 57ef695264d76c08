/*
 * Concrete binding for a prompter row that turns four Boolean flags into an icon's drawable,
 * visibility, enabled state and alpha, and a container's visibility. Each setter stores its flag,
 * sets one bit in mDirtyFlags under the object lock, notifies its property id and requests a
 * rebind. executeBindings later snapshots and clears the bits and rewrites only the views whose
 * bits are set. invalidateAll sets 0x20, which every mask contains, forcing all groups to refresh.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.db.bean.PrompterContent;
import androidx.appcompat.content.res.AppCompatResources;
import com.dravelio.glasses.R;

public class PrompterItemBinding extends ItemChoiceBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bits: 1 checked, 2 visible, 8 selected, 0x10 enabled, 0x20 all. In this class every access
     * is inside synchronized (this).
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.prompter_item_title_text, 4);
        sViewsWithIds.put(R.id.prompter_item_view5, 5);
        sViewsWithIds.put(R.id.prompter_item_view6, 6);
        sViewsWithIds.put(R.id.prompter_item_view7, 7);
    }

    @Override
    public final void setCheckedFlag(Boolean checkedFlag) {
        this.checkedFlag = checkedFlag;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(20);
        requestRebind();
    }

    @Override
    public final void setEnabledFlag(Boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
        synchronized (this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(21);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The bits are copied and zeroed in one locked step, so a setter called while views update
        // sets a new bit for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        Boolean checkedFlag = this.checkedFlag;
        Boolean visibleFlag = this.visibleFlag;
        Boolean selectedFlag = this.selectedFlag;
        Boolean enabledFlag = this.enabledFlag;
        // Example: after setCheckedFlag(true) alone, mDirtyFlags is 1, so this mask gives 1 and
        // the checked drawable is chosen. The 0x22, 0x28 and 0x30 masks give zero, so only
        // setImageDrawable runs below.
        long checkedDirty = dirtyFlags & 0x21L;
        Drawable iconDrawable;
        if (checkedDirty != 0L) {
            boolean checked = ViewDataBinding.safeUnbox(checkedFlag);
            if (checkedDirty != 0L) {
                // These extra bits, here and in the later groups, go only into the local copy.
                // They never overlap 0x21, 0x22, 0x28 or 0x30, so the view updates are unaffected.
                dirtyFlags |= checked ? 128L : 64L;
            }
            Context context;
            int drawableId;
            if (checked) {
                context = secondImage.getContext();
                drawableId = R.drawable.ic_choice_checked;
            } else {
                context = secondImage.getContext();
                drawableId = R.drawable.ic_choice_unchecked;
            }
            iconDrawable = AppCompatResources.getDrawable(context, drawableId);
        } else {
            iconDrawable = null;
        }
        // When visible, choiceIcon is VISIBLE and rightEnd is GONE. When not visible, the
        // two swap.
        long visibleDirty = dirtyFlags & 0x22L;
        // These start at GONE and false, the results for an unselected row and for a true
        // enabledFlag.
        int secondaryVisibility = View.GONE;
        boolean iconEnabled = false;
        int iconVisibility;
        int rightEndVisibility;
        if (visibleDirty != 0L) {
            boolean visible = ViewDataBinding.safeUnbox(visibleFlag);
            if (visibleDirty != 0L) {
                dirtyFlags |= visible ? 34816L : 17408L;
            }
            iconVisibility = visible ? View.VISIBLE : View.GONE;
            rightEndVisibility = visible ? View.GONE : View.VISIBLE;
        } else {
            // The values in this branch and in the later ones are never written to a view, since
            // each update below is guarded by the same mask.
            rightEndVisibility = View.VISIBLE;
            iconVisibility = View.VISIBLE;
        }
        // secondary is VISIBLE only when selected, and GONE otherwise.
        long selectedDirty = dirtyFlags & 0x28L;
        if (selectedDirty != 0L) {
            boolean selected = ViewDataBinding.safeUnbox(selectedFlag);
            if (selectedDirty != 0L) {
                dirtyFlags |= selected ? 512L : 256L;
            }
            if (selected) {
                secondaryVisibility = View.VISIBLE;
            }
        } else {
            secondaryVisibility = View.VISIBLE;
        }
        long enabledDirty = dirtyFlags & 0x30L;
        float iconAlpha;
        if (enabledDirty != 0L) {
            boolean flag = ViewDataBinding.safeUnbox(enabledFlag);
            if (enabledDirty != 0L) {
                dirtyFlags |= flag ? 8192L : 4096L;
            }
            // A true enabledFlag disables the icon and dims it to 0.5 alpha; false enables it at
            // full alpha.
            iconEnabled = !flag;
            iconAlpha = flag ? 0.5F : 1.0F;
        } else {
            iconAlpha = 0.0F;
        }
        if ((0x22L & dirtyFlags) != 0L) {
            this.firstImage.setVisibility(rightEndVisibility);
            secondImage.setVisibility(iconVisibility);
        }
        if ((dirtyFlags & 0x21L) != 0L) {
            secondImage.setImageDrawable(iconDrawable);
        }
        if ((dirtyFlags & 0x30L) != 0L) {
            secondImage.setEnabled(iconEnabled);
            // View.setAlpha exists from API level 11, hence the guard.
            if (ViewDataBinding.SDK_INT >= 11) {
                secondImage.setAlpha(iconAlpha);
            }
        }
        if ((dirtyFlags & 0x28L) != 0L) {
            container.setVisibility(secondaryVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit set by a setter or invalidateAll is still waiting for
            // executeBindings.
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; 0x20 lies inside every mask, so the earlier bits are not
            // needed.
            mDirtyFlags = 32L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Ids 20, 17, 18 and 21 go to the matching setters, 24 is accepted, and other ids return
        // false. A value of the wrong type throws ClassCastException at the cast.
        if (20 == variableId) {
            setCheckedFlag((Boolean) variable);
            return true;
        }
        if (17 == variableId) {
            setVisibleFlag((Boolean) variable);
            return true;
        }
        if (24 == variableId) {
            PrompterContent content = (PrompterContent) variable;
            return true;
        }
        if (18 == variableId) {
            setSelectedFlag((Boolean) variable);
            return true;
        }
        if (21 == variableId) {
            setEnabledFlag((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setVisibleFlag(Boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(17);
        requestRebind();
    }

    @Override
    public final void setSelectedFlag(Boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(18);
        requestRebind();
    }

    public PrompterItemBinding(DataBindingComponent bindingComponent, View root, ImageView rightEnd, ImageView choiceIcon,
            LinearLayout secondary, TextView rightBottom, TextView titleText) {
        super(bindingComponent, root, rightEnd, choiceIcon, secondary, rightBottom, titleText);
    }
}
