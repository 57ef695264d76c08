/*
 * Binds the firmware reset screen so that the title TextView shows the view model's statusText and
 * follows changes to that observable. In dirtyFlags, bit 0x1 marks a statusText change, 0x2 a new
 * view model and 0x4 a full invalidate. setVariable and onFieldChange set these bits, and
 * executeBindings snapshots and clears them under the lock before reading.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import app.binding3.DataBindingComponent;
import app.binding3.ObservableField;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareResetFragment.FirmwareResetViewModel;
import app.observable.ObservableValue;

public class FirmwareResetBindingImpl extends FirmwareResetBinding {
    public static final SparseIntArray viewIds = new SparseIntArray();
    public long dirtyFlags;

    static {
        viewIds.put(R.id.topSection, 2);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;

        synchronized (this) {
            // Copying and clearing under the lock keeps any bits set while this pass runs, so the
            // next pass sees them instead of losing them.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        FirmwareResetViewModel viewModel = this.viewModel;
        ObservableField text = null;
        String txt = null;

        // 0x7 covers all three bits, so any pending change re-reads statusText. With no view
        // model, both text and txt stay null.
        if ((dirtyFlags & 0x7L) != 0) {

            if (viewModel != null) {
                text = viewModel.statusText;
            }
            // Slot 0 links statusText to localFieldId 0 in onFieldChange, which then sets bit 0x1.
            this.updateRegistration(0, text);

            if (text != null) {
                txt = (String) text.mValue;
            }
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // Example: a change to statusText sets 0x1, and the next pass writes the new string
            // into titleText.
            MediaStabilizeUtils.setText(this.titleText, txt);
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
            // Overwrites any pending bits with 0x4, which on its own still passes the 0x7 mask.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0:
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x1L;
                    }
                    return true;
                }

                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {

        // Only id 36 is accepted. A value that is not a FirmwareResetViewModel throws
        // ClassCastException.
        if (36 == variableId) {
            this.viewModel = (FirmwareResetViewModel) variable;
        } else {
            return false;
        }

        synchronized (this) {
            dirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(36);
        requestRebind();
        return true;
    }

    public FirmwareResetBindingImpl(DataBindingComponent component, View root_, PanelBinding toolbar, TextView titleText) {
        super(component, root_, toolbar, titleText);
    }
}
