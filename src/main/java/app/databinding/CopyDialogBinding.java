/*
 * Runs a popup of three rows whose visibility follows three boolean fields of a PopupViewModel and
 * whose clicks act on the list adapter behind the popup. The copy row puts the selected text on
 * the clipboard, the toggle row saves the selected image to the gallery, and the cancel row
 * switches a state to mode 1. Each row's PositionClickListener reports a fixed index to
 * onItemClicked, which goes from the PopupHolder to its window, then to the window's anchor and
 * that anchor's target adapter. Changes only set bits in dirtyFlags, and executeBindings applies
 * them; the holder's bit feeds no view because the holder is read only when a row is clicked.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ai.history.StateSyncer;
import app.firmware.ota.TranslationCallbacks;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import com.dravelio.base.utils.MediaGalleryPublisher;
import app.device.ToastUtils;
import app.recording.playback.MorePopupWindow;
import app.observable.ObservableValue;
import app.aihistory.AiHistoryAdapter;
import com.dravelio.glasses.R;
import popup.PopupHolder;
import popup.PopupViewModel;

public class CopyDialogBinding extends PageBinding implements ItemClickCallback {
    public final TextView copyLabel;
    public final View copyDivider;
    public final TextView toggleLabel;
    public final View toggleDivider;
    public final TextView cancelLabel;
    /**
     * Created once in the constructor: cancel reports index 3, copy reports 1 and toggle reports 2
     * to onItemClicked.
     */
    public final PositionClickListener cancelListener;
    public final PositionClickListener copyListener;
    public final PositionClickListener toggleListener;

    // Pending-change bits: 0-2 observed fields, 3 viewModel, 4 popupHolder, 5 initial bind
    public long dirtyFlags = -1L;

    public CopyDialogBinding(View root) {
        // Three observed local field slots, one per visibility field (0 copy, 1 cancel, 2 toggle),
        // matching the ids used with updateRegistration and onFieldChange.
        super(3, root, null);
        // Collects six views by index: 0 is the root LinearLayout, then the copy label, copy
        // divider, toggle label, toggle divider and cancel label; each tag is cleared once its
        // view is taken.
        final Object[] bindings = ViewDataBinding.mapBindings(root, 6, null, null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.copyLabel = (TextView) bindings[1];
        this.copyLabel.setTag(null);
        this.copyDivider = (View) bindings[2];
        this.copyDivider.setTag(null);
        this.toggleLabel = (TextView) bindings[3];
        this.toggleLabel.setTag(null);
        this.toggleDivider = (View) bindings[4];
        this.toggleDivider.setTag(null);
        this.cancelLabel = (TextView) bindings[5];
        this.cancelLabel.setTag(null);
        setRootTag(root);
        // listeners
        cancelListener = new PositionClickListener(this, 3);
        copyListener = new PositionClickListener(this, 1);
        toggleListener = new PositionClickListener(this, 2);
        // Called last so the three listener fields are already assigned when the first pass
        // attaches them.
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
                // Overwrites pending bits with bit 5 alone; every mask in executeBindings includes
                // bit 5, so all three rows and the click listeners are redone.
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so changes made during the pass set bits for the next
        // one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int visibilityCopyAndViewModelCheckedB1024B2048CopyLabelAndroidViewViewGoneCopyDividerAndroidViewViewGoneInt0 = View.VISIBLE;
        int visibilityToggleAndViewModelSContextB128B64ToggleLabelAndroidViewViewGoneToggleDividerAndroidViewViewGoneInt0 = View.VISIBLE;
        PopupViewModel viewModel = this.viewModel;
        int visibilityCancelAndViewModelCancelB512B256CancelLabelAndroidViewViewGoneInt0 = View.VISIBLE;
        ObservableField viewModelCopy = null;
        boolean viewModelCopyTypeGetBoolean0 = false;
        boolean viewModelToggleTypeGetBoolean0 = false;
        ObservableField viewModelCancel = null;
        boolean viewModelCancelTypeGetBoolean0 = false;
        ObservableField viewModelToggle = null;
        // Masks: 0x29 covers the copy field, viewModel and initial bits; 0x2a has the cancel field
        // in place of copy, and 0x2c the toggle field. Example: a cancel-field change leaves 0x2,
        // which matches only 0x2a, so only cancelLabel is touched.
        if ((dirtyFlags & 0x2fL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                if (viewModel != null) {
                    viewModelCopy = viewModel.copyVisible;
                }
                // Redone on every matching pass so that a newly set viewModel's field replaces the
                // old one in slot 0; with no viewModel, null is passed.
                updateRegistration(0, viewModelCopy);

                viewModelCopyTypeGetBoolean0 = ViewDataBinding.safeUnbox(viewModelCopy != null ? (Boolean) viewModelCopy.mValue : null);
                if((dirtyFlags & 0x29L) != 0) {
                    if(viewModelCopyTypeGetBoolean0) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                visibilityCopyAndViewModelCheckedB1024B2048CopyLabelAndroidViewViewGoneCopyDividerAndroidViewViewGoneInt0 = viewModelCopyTypeGetBoolean0 ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2aL) != 0) {
                if (viewModel != null) {
                    viewModelCancel = viewModel.cancelVisible;
                }
                updateRegistration(1, viewModelCancel);

                viewModelCancelTypeGetBoolean0 = ViewDataBinding.safeUnbox(viewModelCancel != null ? (Boolean) viewModelCancel.mValue : null);
                if((dirtyFlags & 0x2aL) != 0) {
                    if(viewModelCancelTypeGetBoolean0) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }

                visibilityCancelAndViewModelCancelB512B256CancelLabelAndroidViewViewGoneInt0 = viewModelCancelTypeGetBoolean0 ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2cL) != 0) {
                if (viewModel != null) {
                    viewModelToggle = viewModel.toggleVisible;
                }
                updateRegistration(2, viewModelToggle);

                viewModelToggleTypeGetBoolean0 = ViewDataBinding.safeUnbox(viewModelToggle != null ? (Boolean) viewModelToggle.mValue : null);
                if((dirtyFlags & 0x2cL) != 0) {
                    if(viewModelToggleTypeGetBoolean0) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }

                visibilityToggleAndViewModelSContextB128B64ToggleLabelAndroidViewViewGoneToggleDividerAndroidViewViewGoneInt0 = viewModelToggleTypeGetBoolean0 ? View.VISIBLE : View.GONE;
            }
        }
        // Click listeners are attached only on bit 5, so viewModel or field changes never reattach
        // them.
        if ((dirtyFlags & 0x20L) != 0) {
            this.copyLabel.setOnClickListener(copyListener);
            this.toggleLabel.setOnClickListener(toggleListener);
            this.cancelLabel.setOnClickListener(cancelListener);
        }
        // The copy label and its divider share one value, so they are shown or hidden together;
        // the toggle pair works the same way.
        if ((dirtyFlags & 0x29L) != 0) {
            this.copyLabel.setVisibility(visibilityCopyAndViewModelCheckedB1024B2048CopyLabelAndroidViewViewGoneCopyDividerAndroidViewViewGoneInt0);
            this.copyDivider.setVisibility(visibilityCopyAndViewModelCheckedB1024B2048CopyLabelAndroidViewViewGoneCopyDividerAndroidViewViewGoneInt0);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            this.toggleLabel.setVisibility(visibilityToggleAndViewModelSContextB128B64ToggleLabelAndroidViewViewGoneToggleDividerAndroidViewViewGoneInt0);
            this.toggleDivider.setVisibility(visibilityToggleAndViewModelSContextB128B64ToggleLabelAndroidViewViewGoneToggleDividerAndroidViewViewGoneInt0);
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.cancelLabel.setVisibility(visibilityCancelAndViewModelCancelB512B256CancelLabelAndroidViewViewGoneInt0);
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Each local field maps to one bit (0 copy, 1 cancel, 2 toggle) and only fieldId 0 counts;
        // other ids return false without marking anything.
        switch (localFieldId) {
            case 0 : {
                ObservableValue viewModelCopy = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x1L;
                    }
                    return true;
                }
                break;
            }
            case 1 : {
                ObservableValue viewModelCancel = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x2L;
                    }
                    return true;
                }
                break;
            }
            case 2 : {
                ObservableValue viewModelToggle = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized(this) {
                            dirtyFlags |= 0x4L;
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
        // Id 36 stores the view model and sets bit 3, which is in all three visibility masks; id 7
        // stores the holder and sets bit 4, which no mask includes. Any other id is refused with
        // false.
        if (36 == variableId) {
            this.viewModel = (PopupViewModel) variable;
            synchronized(this) {
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            this.popupHolder = (PopupHolder) variable;
            synchronized(this) {
                dirtyFlags |= 0x10L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public final void onItemClicked(int index) {
        // Every case needs a holder; with none, the click is ignored and the popup stays open. The
        // window's anchor must be a TranslationCallbacks whose target is an AiHistoryAdapter, or
        // the casts throw ClassCastException.
        switch(index) {
            case 1: {
                PopupHolder popupHolder = this.popupHolder;
                if (popupHolder != null) {
                    MorePopupWindow dialog = popupHolder.dialog;
                    // A null anchor skips the action but still dismisses the window.
                    TranslationCallbacks callback = (TranslationCallbacks) dialog.anchor;
                    if (callback != null) {
                        AiHistoryAdapter panel = (AiHistoryAdapter) callback.target;
                        // Null or empty selectedText skips the clipboard write and the toast, but the
                        // dialog is still dismissed.
                        if (!TextUtils.isEmpty(panel.selectedText)) {
                            Context context = panel.context;
                            String text = panel.selectedText;
                            ((ClipboardManager) context.getSystemService("clipboard"))
                                    .setPrimaryClip(ClipData.newPlainText("\u590d\u5236\u5185\u5bb9", text));
                            ToastUtils.show(panel.context, R.string.text_copied);
                        }
                    }
                    dialog.dismiss();
                }
                break;
            }
            case 2: {
                PopupHolder popupHolder = this.popupHolder;
                if (popupHolder != null) {
                    MorePopupWindow dialog = popupHolder.dialog;
                    TranslationCallbacks callback = (TranslationCallbacks) dialog.anchor;
                    if (callback != null) {
                        AiHistoryAdapter panel = (AiHistoryAdapter) callback.target;
                        // Only a non-empty path reaches a new MediaGalleryPublisher built on the
                        // adapter's context.
                        if (!TextUtils.isEmpty(panel.selectedImagePath)) {
                            boolean published = new MediaGalleryPublisher(panel.context).saveImageToGalleryByPath(panel.selectedImagePath);
                            // The toast depends on the publish result. Nothing is shown when
                            // selectedImagePath is null or empty.
                            ToastUtils.show(panel.context, published ? R.string.published : R.string.save_failed);
                        }
                    }
                    dialog.dismiss();
                }
                break;
            }
            case 3: {
                PopupHolder popupHolder = this.popupHolder;
                if (popupHolder != null) {
                    MorePopupWindow dialog = popupHolder.dialog;
                    TranslationCallbacks callback = (TranslationCallbacks) dialog.anchor;
                    if (callback != null) {
                        StateSyncer host = ((AiHistoryAdapter) callback.target).selectionListener;
                        // The history screen enters selection mode (mode 1) only when the list has
                        // its screen. Either way the dialog is dismissed.
                        if (host != null) {
                            host.state.setMode(1);
                        }
                    }
                    dialog.dismiss();
                }
                break;
            }
        }
    }
}
