/*
 * Binds an AudioState view model and an enabled flag to a scrollable detail layout, setting a
 * click forwarder and an alpha on two views. Each setter records one dirty bit under the object's
 * lock, notifies the matching property ID and requests a rebind. executeBindings takes and clears
 * the bits atomically and applies only the updates whose bits are set. Views beyond the tagged
 * slots are mapped by resource ID into slots 3 to 11.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.decoration.AudioState;

import com.dravelio.glasses.R;
import com.dravelio.glasses.widget.HandoffScrollView;

import remote.BindingAdapters;

public class ScrollableDetailBinding extends BaseScrollBinding {
    public static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();
    public ClickForwarder clickForwarder;
    // The two tagged views the click forwarder is set on (binding slots 1 and 2).
    public final View actionView;
    public final TextView nameText;
    /**
     * Starts at 0, so nothing is pending until a setter or invalidateAll marks a bit.
     */
    public long dirtyFlags;

    static {
        VIEWS_WITH_IDS.put(R.id.scrollable_detail_view3, 3);
        VIEWS_WITH_IDS.put(R.id.scrollable_detail_view4, 4);
        VIEWS_WITH_IDS.put(R.id.scrollable_detail_view5, 5);
        VIEWS_WITH_IDS.put(R.id.detailText, 6);
        VIEWS_WITH_IDS.put(R.id.scrollable_detail_view7, 7);
        VIEWS_WITH_IDS.put(R.id.scrollable_detail_view8, 8);
        VIEWS_WITH_IDS.put(R.id.footerText, 9);
        VIEWS_WITH_IDS.put(R.id.scrollable_detail_view10, 10);
        VIEWS_WITH_IDS.put(R.id.txtRight, 11);
    }

    public ScrollableDetailBinding(DataBindingComponent bindingComponent, View root, ImageView icon,
            HandoffScrollView firstScrollView, HandoffScrollView secondScrollView, TextView firstText,
            TextView secondText, TextView thirdText, TextView fourthText, TextView fifthText,
            TextView sixthText, View actionView, TextView nameText) {
        super(bindingComponent, root, icon, firstScrollView, secondScrollView, firstText, secondText,
                thirdText, fourthText, fifthText, sixthText);
        this.actionView = actionView;
        this.nameText = nameText;
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 4 appears in all three masks used in executeBindings (7, 6 and 5), so it makes
            // every update run.
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // IDs 12 and 23 match the IDs the setters notify. Any other ID returns false, and a value
        // of the wrong type throws ClassCastException.
        if (12 == variableId) {
            setViewModel((AudioState) variable);
            return true;
        }
        if (23 == variableId) {
            setEnabled((Boolean) variable);
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a setter that runs mid-pass
            // schedules a fresh rebind.
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        AudioState serviceItem = this.viewModel;
        Boolean itemEnable = this.flagEnabled;
        ClickForwarder forwarder = null;
        float alpha = 0.0F;
        boolean enable;
        if ((flags & 7L) != 0L) {
            // The forwarder is created once and then only gets a new listener; with a null view
            // model it stays null, which clears the listeners set below.
            if (serviceItem != null) {
                forwarder = clickForwarder;
                if (forwarder == null) {
                    forwarder = new ClickForwarder(6);
                    clickForwarder = forwarder;
                }
                forwarder.listener = serviceItem;
            }
            // A null enabled unboxes to false, so an unset flag gives alpha 0.5 and disables
            // clicks on actionView.
            enable = ViewDataBinding.safeUnbox(itemEnable);
            if ((flags & 6L) != 0L) {
                flags |= enable ? 16L : 8L;
            }
            if ((flags & 6L) != 0L) {
                // For example enabled=true gives alpha 1.0 and enabled=false gives 0.5; the 0.0
                // default is never applied because the update below uses the same bit-6 guard.
                alpha = enable ? 1.0F : 0.5F;
            }
        } else {
            enable = false;
        }
        if ((flags & 6L) != 0L && ViewDataBinding.SDK_INT >= 11) {
            actionView.setAlpha(alpha);
        }
        if ((flags & 7L) != 0L) {
            // Runs for any change, so actionView's enabled state always follows the latest flag.
            BindingAdapters.setOnClick(actionView, forwarder, enable);
        }
        if ((flags & 5L) != 0L) {
            // Only a view model change or a full rebind (bits 1 or 4) updates nameText's listener.
            nameText.setOnClickListener(forwarder);
        }
    }

    @Override
    public final void setViewModel(AudioState viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 1 marks the view model; setEnabled uses bit 2.
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(12);
        requestRebind();
    }

    @Override
    public final void setEnabled(Boolean enabled) {
        this.flagEnabled = enabled;
        synchronized (this) {
            dirtyFlags |= 2L;
        }
        notifyPropertyChanged(23);
        requestRebind();
    }
}
