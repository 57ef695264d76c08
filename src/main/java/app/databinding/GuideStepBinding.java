/*
 * Concrete guide binding that shows guideStepOne's state text in the title and, on the confirm
 * button, dismisses guideStepTwo's dialog and runs its payload. Setters and observable changes set
 * bits in mDirtyFlags and request a rebind. executeBindings takes and clears those bits and
 * updates only the views whose mask they hit. Bit 0x8 is the full-rebind bit, set by invalidateAll
 * from the constructor.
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
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.users.guide.DialogHolder;
import com.dravelio.glasses.users.guide.GuideBaseViewModel;
import app.firmware.ota.OtaDialog;
import app.binding.BindingCancelTask;

public class GuideStepBinding extends GuideBinding
        implements ItemClickCallback {

    /* flag mapping
        flag 0 (0x1L): guideStepOne.state
        flag 1 (0x2L): guideStepOne
        flag 2 (0x4L): guideStepTwo
        flag 3 (0x8L): null
    flag mapping end*/
    public long mDirtyFlags = -1L;
    public final TextView titleText;
    public final Button confirmButton;
    public final PositionClickListener mCallback1;

    public GuideStepBinding(View root) {
        this(root, ViewDataBinding.mapBindings(root, 3, null, null));
    }

    private GuideStepBinding(View root, Object[] bindings) {
        // One observable slot, used for guideStepOne's state holder.
        super(1, root, null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.confirmButton = (Button) bindings[2];
        this.confirmButton.setTag(null);
        setRootTag(root);
        mCallback1 = new PositionClickListener(this, 1);
        // Replaces the initial -1 with just bit 0x8, so the first pass fills the title and
        // installs the button listener.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        DialogHolder guideStepTwo = this.guideStepTwo;
        if (guideStepTwo != null) {
            OtaDialog dialog = guideStepTwo.dialog;
            dialog.dismiss();
            ((BindingCancelTask) dialog.payload).run();
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        GuideBaseViewModel guideStepOne = this.guideStepOne;
        // Mask 0xb covers the state field, guideStepOne and the full rebind. setVariable(7, ...)
        // sets only 0x4, which gives 0 here and misses 0x8, so no view changes until the button is
        // clicked.
        long stateFlags = 0xbL & dirtyFlags;
        String guideStepOneState = null;
        if (stateFlags != 0L) {
            ObservableField state;
            if (guideStepOne != null) {
                state = guideStepOne.stateHolder;
            } else {
                state = null;
            }
            // Moves slot 0 onto the current state holder, or onto nothing when guideStepOne or its
            // holder is null.
            updateRegistration(0, state);
            if (state != null) {
                guideStepOneState = (String) state.mValue;
            }
        }
        if (stateFlags != 0L) {
            MediaStabilizeUtils.setText(this.titleText, guideStepOneState);
        }
        // Only a full rebind installs the listener; other passes do not touch it.
        if ((dirtyFlags & 8L) != 0L) {
            this.confirmButton.setOnClickListener(mCallback1);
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
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        if (localFieldId == 0) {
            ObservableField guideStepOneState = (ObservableField) object;
            if (fieldId == 0) {
                synchronized (this) {
                    mDirtyFlags |= 1L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Id 36 sets guideStepOne and id 7 sets guideStepTwo. A wrong type throws on the cast, and
        // any other id returns false.
        if (36 == variableId) {
            guideStepOne = (GuideBaseViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            guideStepTwo = (DialogHolder) variable;
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
