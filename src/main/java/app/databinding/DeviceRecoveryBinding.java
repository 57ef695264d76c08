/*
 * Binds a recovery screen with one text view and two buttons to a view model and a handler holder.
 * The constructor maps the tagged views and creates two click listeners. Each listener carries a
 * position that onItemClicked switches on. Changes to the view model's two observable booleans
 * come in through onFieldChange, and replaced variables come in through setVariable. Both only set
 * bits in mDirtyFlags, and executeBindings later reads and clears those bits and updates just the
 * views they affect.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.binding.BindingCancelTask;
import app.binding.BindingSession;
import com.dravelio.glasses.users.guide.DeviceRecoveryActivity;
import com.dravelio.glasses.users.guide.DeviceRecoveryHolder;

public class DeviceRecoveryBinding extends RecoveryBinding implements ItemClickCallback {
    public final PositionClickListener mCallback1;
    public final PositionClickListener mCallback2;
    /**
     * Pending-change bits, read and written only inside synchronized(this). The constructor's -1
     * is replaced by invalidateAll's 16 before any pass runs.
     */
    public long mDirtyFlags;
    public final Button mboundView2;
    public final Button mboundView3;
    public final TextView mboundView4;

    public DeviceRecoveryBinding(View view) {
        // The 2 matches the two observer slots, 0 and 1, that executeBindings fills through
        // updateRegistration.
        super(2, view, null);
        this.mDirtyFlags = -1L;
        // Four slots with no id map. Slot 0 is the root LinearLayout, slot 1 the text view, and
        // slots 2 and 3 the buttons.
        Object[] mapBindings = ViewDataBinding.mapBindings(view, 4, null, null);
        ((LinearLayout) mapBindings[0]).setTag(null);
        // The field named mboundView4 is filled from slot 1, not slot 4.
        this.mboundView4 = (TextView) mapBindings[1];
        this.mboundView4.setTag(null);
        this.mboundView2 = (Button) mapBindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (Button) mapBindings[3];
        this.mboundView3.setTag(null);
        setRootTag(view);
        // Position 1 goes to mboundView2 and position 2 to mboundView3, as executeBindings
        // installs them.
        this.mCallback1 = new PositionClickListener(this, 1);
        this.mCallback2 = new PositionClickListener(this, 2);
        // Sets bit 16 so the first pass binds every view, including the click listeners.
        invalidateAll();
    }

    @Override // app.click.ItemClickCallback
    public final void onItemClicked(int i) {
        // Position 1 posts a BindingCancelTask (resume from state 6) to the session's handler.
        // Position 2 cancels the binding (CANCELED, 12, telling the device) on the clicking
        // thread. A null recoveryHandler or any other position does nothing.
        if (i != 1) {
            if (i == 2) {
                DeviceRecoveryHolder holder = this.recoveryHandler;
                if (holder != null) {
                    holder.activity.deviceStore.terminate(12, true);
                    return;
                }
            }
            return;
        }
        DeviceRecoveryHolder deviceRecoveryHolder = this.recoveryHandler;
        if (deviceRecoveryHolder != null) {
            BindingSession controller = deviceRecoveryHolder.activity.deviceStore;
            // Posting hands the task to the session handler's thread, so the click returns without
            // running it.
            controller.handler.post(new BindingCancelTask(controller, 1));
        }
    }

    @Override
    public final void executeBindings() {
        long j;
        int i;
        boolean z;
        // The flags are taken and cleared under the lock. A change that arrives during the pass
        // sets fresh bits for a later pass instead of being lost.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        DeviceRecoveryActivity.DeviceRecoveryViewModel deviceRecoveryViewModel = this.recoveryState;
        int i2 = View.VISIBLE;
        // Bits: 1 primaryButtonVisible (hides the text) changed, 2 secondaryButtonVisible (enables
        // the resume button) changed, 4 recoveryState replaced, 16
        // initial pass. Mask 21 is 1|4|16, mask 22 is 2|4|16, and 23 covers both.
        if ((23 & j) != 0) {
            if ((j & 21) != 0) {
                ObservableField observableValue = deviceRecoveryViewModel != null ? deviceRecoveryViewModel.primaryButtonVisible : null;
                // Moves observer slot 0 onto the current view model's field, so a replaced view
                // model is watched from now on.
                updateRegistration(0, observableValue);
                boolean safeUnbox = ViewDataBinding.safeUnbox(observableValue != null ? (Boolean) observableValue.mValue : null);
                if ((j & 21) != 0) {
                    j |= safeUnbox ? 64L : 32L;
                }
                // When primaryButtonVisible is true the view gets GONE. When it is false, null, or there
                // is no view model, it gets VISIBLE.
                i = safeUnbox ? View.GONE : View.VISIBLE;
            } else {
                // Visibility is left unapplied here, because the check below needs a bit from mask
                // 21.
                i = View.VISIBLE;
            }
            if ((j & 22) != 0) {
                ObservableField observableValue2 = deviceRecoveryViewModel != null ? deviceRecoveryViewModel.secondaryButtonVisible : null;
                updateRegistration(1, observableValue2);
                Boolean bool = observableValue2 != null ? (Boolean) observableValue2.mValue : null;
                // Example: with only bit 2 set, mask 21 fails, so the visibility stays at its
                // default and is never applied, while z takes secondaryButtonVisible.
                i2 = i;
                z = ViewDataBinding.safeUnbox(bool);
            } else {
                i2 = i;
                z = false;
            }
        } else {
            // No relevant bits means neither setVisibility nor setEnabled runs below.
            z = false;
        }
        if ((21 & j) != 0) {
            this.mboundView4.setVisibility(i2);
        }
        if ((j & 22) != 0) {
            // A null view model or a null value unboxes to false, which disables the button.
            this.mboundView2.setEnabled(z);
        }
        // Listeners are attached only on the initial pass. Bit 8 (handler replaced) needs no
        // reattach, because onItemClicked reads recoveryHandler when the click happens.
        if ((j & 16) != 0) {
            this.mboundView2.setOnClickListener(this.mCallback1);
            this.mboundView3.setOnClickListener(this.mCallback2);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 16 falls under both masks 21 and 22, so no earlier bit
            // is needed.
            this.mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // i is the observer slot (0 primary, 1 secondary) and i2 the field id. Only id 0 marks a
        // slot dirty, and returning true asks for a rebind.
        if (i == 0) {
            ObservableField observableFlag = (ObservableField) obj;
            if (i2 != 0) {
                return false;
            }
            synchronized (this) {
                this.mDirtyFlags |= 1;
                return true;
            }
        } else if (i != 1) {
            return false;
        } else {
            ObservableField observableFlag = (ObservableField) obj;
            if (i2 != 0) {
                return false;
            }
            synchronized (this) {
                this.mDirtyFlags |= 2;
                return true;
            }
        }
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Variable id 36 is the view model and id 7 the handler holder. Any other id returns false
        // and stores nothing.
        if (36 == i) {
            this.recoveryState = (DeviceRecoveryActivity.DeviceRecoveryViewModel) obj;
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        } else if (7 != i) {
            return false;
        } else {
            this.recoveryHandler = (DeviceRecoveryHolder) obj;
            synchronized (this) {
                // Bit 8 sits outside masks 21, 22 and 16, so a new holder alone changes no view.
                this.mDirtyFlags |= 8;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
    }
}
