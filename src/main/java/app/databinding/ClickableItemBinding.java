/*
 * Binds an item layout to four inputs (selected, locked, visible and an AudioState view model) and
 * turns them into visibility, alpha and click handling on the base class's views plus two extra
 * views. Each setter records one dirty bit under the object's lock and requests a rebind, and
 * executeBindings later reads and clears those bits in one step. It then derives intermediate flag
 * bits to decide which values to recompute and which views to touch. Views are located once in the
 * constructor through the ID map and the tag-based mapping, and invalidateAll there forces a full
 * first binding.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.decoration.AudioState;

import com.dravelio.glasses.R;
import remote.BindingAdapters;

public class ClickableItemBinding extends BaseItemBinding {
    /**
     * Maps view IDs to slots 11 to 13 of the 14-slot array that mapBindings fills; slots 0 to 10
     * come from tagged views.
     */
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    public ClickForwarder clickForwarder;
    /**
     * Starts with all bits set, so hasPendingBindings reports true until the first executeBindings
     * clears it.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout extraLayout;
    public final TextView extraText;

    static {
        VIEWS_WITH_IDS.put(R.id.prompter_item_title_text, 11);
        VIEWS_WITH_IDS.put(R.id.detailText, 12);
        VIEWS_WITH_IDS.put(R.id.footerText, 13);
    }

    public ClickableItemBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 14, null, VIEWS_WITH_IDS));
    }

    private ClickableItemBinding(View view, Object[] views) {
        // Slot 11 is read into a local and slots 0, 6 and 8 are handled below; all other slots go
        // to the base constructor in its parameter order.
        super(null, view, (View) views[10], (ImageView) views[2], (ImageView) views[3], (ImageView) views[7], (LinearLayout) views[9], (TextView) views[1], (ImageView) views[4], (TextView) views[5], (TextView) views[12], (TextView) views[13]);
        TextView unusedLabel = (TextView) views[11];
        // Clears the tag each mapped view carried once the view has been located.
        topView.setTag(null);
        leadingIcon.setTag(null);
        trailingIcon.setTag(null);
        statusIcon.setTag(null);
        ((LinearLayout) views[0]).setTag(null);
        extraLayout = (LinearLayout) views[6];
        extraLayout.setTag(null);
        extraText = (TextView) views[8];
        extraText.setTag(null);
        contentLayout.setTag(null);
        titleText.setTag(null);
        actionIcon.setTag(null);
        subtitleText.setTag(null);
        setRootTag(view);
        // Sets bit 16, which is part of every input mask used in executeBindings (0x14, 0x17,
        // 0x18, 0x1f), so the first pass recomputes and applies everything.
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // The dirty bits are read under the same lock the setters use, so a bit set on another
            // thread is seen.
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces any pending bits with bit 16 alone, which by itself still triggers every
            // update in executeBindings.
            dirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable fields are tracked, so a field change never causes a rebind.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable IDs 14, 9, 27 and 12 are the same IDs the setters pass to
        // notifyPropertyChanged. Any other ID returns false and changes nothing, and a value of
        // the wrong type throws ClassCastException.
        if (14 == variableId) {
            setSelected((Boolean) variable);
            return true;
        }
        if (9 == variableId) {
            setLocked((Boolean) variable);
            return true;
        }
        if (27 == variableId) {
            setVisible((Boolean) variable);
            return true;
        }
        if (12 == variableId) {
            setViewModel((AudioState) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void setVisible(Boolean visible) {
        this.flagVisible = visible;
        synchronized (this) {
            // Bit 4 marks visible; the other setters use bit 1 for selected, bit 2 for locked and
            // bit 8 for the view model.
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(27);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            // Copying and zeroing the flags under the lock lets a setter that runs during this
            // pass mark a fresh rebind instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        Boolean selected = this.flagSelected;
        Boolean locked = this.flagLocked;
        Boolean visible = this.flagVisible;
        AudioState viewModel = this.viewModel;
        // Each group of dirty bits decides which derived values are recomputed.
        long allBits = flags & 0x1fL;
        boolean noClick = false;
        ClickForwarder forwarder = null;
        boolean isVisible;
        boolean notVisible;
        int visibility;
        if (allBits != 0L) {
            // safeUnbox turns a null Boolean into false, so an unset visible behaves like false.
            isVisible = ViewDataBinding.safeUnbox(visible);
            if (allBits != 0L) {
                flags |= isVisible ? 256L : 128L;
            }
            if ((flags & 0x14L) != 0L) {
                flags |= isVisible ? 1024L : 512L;
            }
            // The forwarder is created once and reused, with only its listener swapped. With a
            // null view model, forwarder stays null and the click listeners set below are cleared.
            if (viewModel != null) {
                forwarder = clickForwarder;
                if (forwarder == null) {
                    forwarder = new ClickForwarder(5);
                    clickForwarder = forwarder;
                }
                forwarder.listener = viewModel;
            }
            long alphaBits = flags & 0x17L;
            if (alphaBits != 0L) {
                notVisible = !isVisible;
                if (alphaBits != 0L) {
                    if (!isVisible) {
                        flags |= 0x40L;
                    } else {
                        flags |= 0x20L;
                    }
                }
            } else {
                notVisible = false;
            }
            // Gives View.GONE when visible is true and View.VISIBLE otherwise. The result
            // is applied to divider and extraLayout.
            if ((flags & 0x14L) != 0L && isVisible) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }
        } else {
            visibility = View.VISIBLE;
            notVisible = false;
            isVisible = false;
        }
        boolean isLocked;
        boolean dimmed;
        if ((flags & 0x120L) != 0L) {
            isLocked = ViewDataBinding.safeUnbox(locked);
            if ((flags & 0x20L) != 0L) {
                // Bit 0x20 was added above only when visible is true, so at this point dimmed is
                // !locked for a visible item and false otherwise.
                dimmed = !isLocked;
            } else {
                dimmed = false;
            }
        } else {
            isLocked = false;
            dimmed = false;
        }
        long alphaBits = flags & 0x17L;
        boolean halfAlpha = true;
        if (alphaBits != 0L) {
            if (notVisible) {
                // Combined with the step above, dimmed ends up true when the item is not visible
                // or not locked.
                dimmed = true;
            }
            if (alphaBits != 0L) {
                flags |= dimmed ? 16384L : 8192L;
            }
        } else {
            dimmed = false;
        }
        long enableBits = flags & 0x1fL;
        if (enableBits != 0L) {
            if (!isVisible) {
                // After this, isLocked means visible and locked. It adds bit 0x1000 when true and
                // 0x800 otherwise, and that choice gates whether selected is read.
                isLocked = false;
            }
            if (enableBits != 0L) {
                if (isLocked) {
                    flags |= 0x1000L;
                } else {
                    flags |= 0x800L;
                }
            }
        } else {
            isLocked = false;
        }
        boolean isSelected;
        boolean notSelected;
        if ((flags & 0x3000L) != 0L) {
            isSelected = ViewDataBinding.safeUnbox(selected);
            notSelected = (flags & 0x1000L) != 0L ? !isSelected : false;
        } else {
            isSelected = false;
            notSelected = false;
        }
        // Clicks on statusIcon are enabled only when visible, locked and not selected; for example
        // visible=true, locked=true, selected=true gives notSelected false, so clicks are off.
        boolean clickEnabled = (flags & 0x1fL) != 0L && isLocked ? notSelected : noClick;
        long dimBits = flags & 0x17L;
        float alpha;
        if (dimBits != 0L) {
            if (!dimmed) {
                // alpha is 1.0 only when dimmed is false and selected is false, that is visible,
                // locked and unselected; every other combination gives 0.5. The 0.0 fallback is
                // never applied because the alpha update below uses the same 0x17 guard.
                halfAlpha = isSelected;
            }
            if (dimBits != 0L) {
                flags |= halfAlpha ? 65536L : 32768L;
            }
            if (halfAlpha) {
                alpha = 0.5F;
            } else {
                alpha = 1.0F;
            }
        } else {
            alpha = 0.0F;
        }
        if ((flags & 0x14L) != 0L) {
            // Runs only when visible changed or on a full rebind (bits 4 or 16).
            topView.setVisibility(visibility);
            extraLayout.setVisibility(visibility);
        }
        if ((0x18L & flags) != 0L) {
            // Runs only when the view model changed or on a full rebind (bits 8 or 16); the same
            // forwarder object serves all six views.
            leadingIcon.setOnClickListener(forwarder);
            trailingIcon.setOnClickListener(forwarder);
            contentLayout.setOnClickListener(forwarder);
            titleText.setOnClickListener(forwarder);
            actionIcon.setOnClickListener(forwarder);
            subtitleText.setOnClickListener(forwarder);
        }
        if ((flags & 0x17L) != 0L && ViewDataBinding.SDK_INT >= 11) {
            statusIcon.setAlpha(alpha);
            extraText.setAlpha(alpha);
        }
        if ((flags & 0x1fL) != 0L) {
            // Runs on any input change, so statusIcon's enabled click state always follows the
            // latest clickEnabled.
            BindingAdapters.setOnClick(statusIcon, forwarder, clickEnabled);
        }
    }

    @Override
    public final void setSelected(Boolean selected) {
        this.flagSelected = selected;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(14);
        requestRebind();
    }

    @Override
    public final void setLocked(Boolean locked) {
        this.flagLocked = locked;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(9);
        requestRebind();
    }

    @Override
    public final void setViewModel(AudioState viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 8L;
        }
        notifyPropertyChanged(12);
        requestRebind();
    }
}
