/*
 * Binds a firmware settings screen to two variables and two observable flags through a dirty-bit
 * scheme. The constructor maps eight views, hands four of them and an optional included panel to
 * the superclass, keeps three more, builds three position listeners and schedules a full pass.
 * setVariable and onFieldChange only set bits and request a rebind. executeBindings then takes and
 * clears the bits under the lock and sets visibility, alpha and click wiring from isElveVo and
 * hasFirmwareUpdate. onItemClicked routes taps by position through mViewModel, either to
 * navigation or to a reset confirmation dialog.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.app.Dialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.delegate.ResultDispatcher;
import app.dialog.DialogAction;
import app.firmware.ota.OtaDialog;
import app.firmware.update.FragmentHolder;
import app.observable.ObservableValue;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import remote.BindingAdapters;

import com.dravelio.glasses.home.setting.firmware.ui.FirmwareFragment;

/**
 * Dirty bits: 1 is isElveVo, 2 hasFirmwareUpdate, 4 the clickHandler (id 36), 8 the viewModel (id
 * 7), 16 a full rebind.
 */
public class FirmwareBinding2 extends FirmwareBinding implements ItemClickCallback {

    /**
     * mapBindings is given this table, which sends the topSection view to index 7 of the array;
     * the constructor reads that index as the included panel.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final LinearLayout mboundView1;
    @NonNull
    public final LinearLayout mboundView2;
    @NonNull
    public final RelativeLayout mboundView3;
    public final PositionClickListener mCallback16;
    public final PositionClickListener mCallback17;
    public final PositionClickListener mCallback18;
    /**
     * Read and written only inside synchronized(this); the bit meanings are listed on the class.
     */
    public long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.topSection, 7);
    }

    public FirmwareBinding2(@Nullable View view) {
        // The array is built in this call because the private constructor needs it for its super
        // call, which must come first.
        this(view, ViewDataBinding.mapBindings(view, 8, null, sViewsWithIds));
    }

    private FirmwareBinding2(View view, Object[] objArr) {
        // Entry 7 is wrapped as a PanelBinding only when present; otherwise the include is
        // passed as null.
        super(null, view, (RelativeLayout) objArr[4], (RelativeLayout) objArr[5], objArr[7] != null ? PanelBinding.bind((View) objArr[7]) : null, (View) objArr[6]);
        // -1 marks every bit dirty only briefly; invalidateAll at the end of the constructor
        // replaces it with 16.
        this.mDirtyFlags = -1L;
        LinearLayout view2 = (LinearLayout) objArr[0];
        view2.setTag(null);
        LinearLayout view3 = (LinearLayout) objArr[1];
        this.mboundView1 = view3;
        view3.setTag(null);
        LinearLayout view4 = (LinearLayout) objArr[2];
        this.mboundView2 = view4;
        view4.setTag(null);
        RelativeLayout view5 = (RelativeLayout) objArr[3];
        this.mboundView3 = view5;
        view5.setTag(null);
        this.upgradeLayout.setTag(null);
        this.checkLayout.setTag(null);
        this.divider.setTag(null);
        setRootTag(view);
        // Positions 1, 2 and 3 select the branches in onItemClicked. mCallback16 goes on
        // mboundView3, 17 on relativeLayout5 and 18 on relativeLayout6.
        this.mCallback16 = new PositionClickListener(this, 1);
        this.mCallback18 = new PositionClickListener(this, 3);
        this.mCallback17 = new PositionClickListener(this, 2);
        // Sets the flags to 16 and requests the first rebind; until setVariable supplies a
        // handler, that pass reads no observables.
        invalidateAll();
    }

    /**
     * Positions 1 and 3 navigate with different action ids and position 2 opens the reset
     * confirmation; any other position, or a null mViewModel, does nothing.
     */
    @Override
    public final void onItemClicked(int i) {
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    FragmentHolder fragmentHolder = this.mViewModel;
                    if (fragmentHolder != null) {
                        FirmwareFragment.navigateIfOnFirmware(fragmentHolder.fragment, R.id.action_firmwareFragment_option3);
                    }
                }
            } else {
                FragmentHolder fragmentHolder2 = this.mViewModel;
                if (fragmentHolder2 != null) {
                    Fragment fragment = fragmentHolder2.fragment;
                    // requireActivity throws IllegalStateException if the fragment is not attached
                    // to an activity when the row is tapped.
                    FragmentActivity activity = fragment.requireActivity();
                    String title = fragment.getString(R.string.firmware_reset_confirm_title);
                    String content = fragment.getString(R.string.firmware_reset_message);
                    String positiveContent = fragment.getString(R.string.action_ok);
                    String negativeContent = fragment.getString(R.string.dialog_no);
                    // The confirm action is a ResultDispatcher built from the holder and the
                    // constant 22, while the decline action is a DialogAction built with 1.
                    ResultDispatcher positiveAction = new ResultDispatcher(fragmentHolder2, 22);
                    DialogAction negativeAction = new DialogAction(1);
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.title = title;
                    builder.showTitle = true;
                    builder.message = content;
                    builder.showMessage = true;
                    // The OK label goes in the second button slot with the positive handler and
                    // the No label in the first slot with the negative handler; singleButton is
                    // cleared because two labels are set.
                    builder.secondButtonText = positiveContent;
                    builder.positiveHandler = positiveAction;
                    builder.singleButton = false;
                    builder.firstButtonText = negativeContent;
                    builder.negativeHandler = negativeAction;
                    Dialog dialog = new OtaDialog(builder);
                    // These two calls stop the back key and taps outside the window from
                    // cancelling the dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        } else {
            FragmentHolder fragmentHolder2 = this.mViewModel;
            if (fragmentHolder2 != null) {
                FirmwareFragment.navigateIfOnFirmware(fragmentHolder2.fragment, R.id.action_firmwareFragment_option1);
            }
        }
    }

    @Override
    public final void executeBindings() {
        long j;
        boolean isElveVoValue;
        boolean hasFirmwareUpdateValue = false;
        int divider2Visibility = View.VISIBLE;
        int mboundView1Visibility = View.VISIBLE;
        // The flags are copied and zeroed in one locked step, so bits set by another thread during
        // the pass stay for the next one.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        FirmwareFragment.FirmwareViewModel firmwareViewModel = this.mClickHandler;
        float mboundView4Children = 0.0f;

        // 23 = 16 + 4 + 2 + 1. Bit 8 alone, a new mViewModel, skips the whole pass, because
        // mViewModel is read only when a row is clicked.
        if ((j & 23L) != 0) {
            // 21 = 16 + 4 + 1; the divider depends on isElveVo alone.
            if ((j & 21L) != 0) {

                ObservableField isElveVo = null;
                if (firmwareViewModel != null) {
                    isElveVo = firmwareViewModel.isElveVo;
                }
                // Slot 0 is registered even when the field is null, so tracking follows the
                // current handler; onFieldChange maps slot 0 to bit 1.
                updateRegistration(0, isElveVo);

                Boolean isElveVoBoolean = null;
                if (isElveVo != null) {
                    isElveVoBoolean = (Boolean) isElveVo.mValue;
                }
                isElveVoValue = ViewDataBinding.safeUnbox(isElveVoBoolean);
                if ((j & 21L) != 0L) {
                    if (isElveVoValue) {
                        j |= 64;
                    } else {
                        j |= 32;
                    }
                }

                // The divider view8 is VISIBLE only when isElveVo is true, otherwise GONE.
                if (isElveVoValue) {
                    divider2Visibility = View.VISIBLE;
                } else {
                    divider2Visibility = View.GONE;
                }
            }
            // 22 = 16 + 4 + 2: a full rebind, a new handler, or a hasFirmwareUpdate change.
            if ((j & 22L) != 0) {

                ObservableField hasFirmwareUpdate = null;
                if (firmwareViewModel != null) {
                    hasFirmwareUpdate = firmwareViewModel.hasFirmwareUpdate;
                }
                updateRegistration(1, hasFirmwareUpdate);

                Boolean hasFirmwareUpdateBoolean = null;
                if (hasFirmwareUpdate != null) {
                    hasFirmwareUpdateBoolean = (Boolean) hasFirmwareUpdate.mValue;
                }
                hasFirmwareUpdateValue = ViewDataBinding.safeUnbox(hasFirmwareUpdateBoolean);
                if ((j & 22L) != 0L) {
                    if (hasFirmwareUpdateValue) {
                        j |= 1280;
                    } else {
                        j |= 640;
                    }
                }


                // Example: hasFirmwareUpdate true gives mboundView1 GONE and mboundView2 alpha
                // 1.0; false gives mboundView1 VISIBLE and alpha 0.5.
                if (!hasFirmwareUpdateValue) {
                    mboundView1Visibility = View.VISIBLE;
                } else {
                    mboundView1Visibility = View.GONE;
                }
                if (hasFirmwareUpdateValue) {
                    mboundView4Children = 1.0f;
                } else {
                    mboundView4Children = 0.5f;
                }
            }
        }

        if ((j & 22L) != 0) {
            this.mboundView1.setVisibility(mboundView1Visibility);

            // The same flag drives setSaveEnabled and the third argument of
            // BindingAdapters.setOnClick for all three rows, pairing mCallback16, 17 and 18 with
            // mboundView3, upgradeLayout and checkLayout.
            this.mboundView3.setSaveEnabled(hasFirmwareUpdateValue);
            BindingAdapters.setOnClick(this.mboundView3, this.mCallback16, hasFirmwareUpdateValue);
            this.upgradeLayout.setSaveEnabled(hasFirmwareUpdateValue);
            BindingAdapters.setOnClick(this.upgradeLayout, this.mCallback17, hasFirmwareUpdateValue);
            this.checkLayout.setSaveEnabled(hasFirmwareUpdateValue);
            BindingAdapters.setOnClick(this.checkLayout, this.mCallback18, hasFirmwareUpdateValue);

            // View.setAlpha exists only from API level 11, hence the guard.
            if (ViewDataBinding.SDK_INT >= 11) {
                this.mboundView2.setAlpha(mboundView4Children);
            }
        }

        // The divider is written only when bit 16, 4 or 1 is set, so a hasFirmwareUpdate change
        // alone leaves it as it is.
        if ((j & 21L) != 0) {
            this.divider.setVisibility(divider2Visibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // Any set bit counts, including bit 8 from a new mViewModel, which executeBindings itself
        // never acts on.
        synchronized (this) {
            if (this.mDirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns 16 rather than OR-ing it in, which drops other pending bits; 16 is in masks
            // 23, 22 and 21, so the full pass covers them.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    /**
     * Slot 0 (isElveVo) sets bit 1 and slot 1 (hasFirmwareUpdate) sets bit 2. Only field id 0
     * counts.
     */
    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        switch (i) {
            case 0: {
                ObservableValue isElveVo = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 1;
                        }
                        return true;
                    }
                }
                break;
            }
            // With no break here, a field id other than 0 falls into default and reaches return
            // false, the same result as in slot 0.
            case 1:
                ObservableValue hasFirmwareUpdate = (ObservableValue) obj;
                switch (i2) {
                    case 0: {
                        synchronized (this) {
                            this.mDirtyFlags |= 2;
                        }
                        return true;
                    }
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Id 36 sets mClickHandler with bit 4 and id 7 sets mViewModel with bit 8; each notifies
        // its id and requests a rebind. Any other id returns false and changes nothing.
        if (36 == i) {
            // The cast runs before the flag is set, so a value of the wrong type throws
            // ClassCastException with no bit changed.
            this.mClickHandler = (FirmwareFragment.FirmwareViewModel) obj;
            synchronized (this) {
                this.mDirtyFlags |= 4;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == i) {
            this.mViewModel = (FragmentHolder) obj;
            synchronized (this) {
                this.mDirtyFlags |= 8;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
