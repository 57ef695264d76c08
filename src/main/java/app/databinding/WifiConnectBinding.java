/*
 * Binding for a two-field connect dialog that mirrors a FormState model's observable name,
 * enabled, description, subtitle and visible values into a title, a hint, two EditTexts with clear
 * and toggle buttons, and cancel and connect buttons. Model changes only set bits in mDirtyFlags;
 * executeBindings later consumes them and updates just the affected views. Button clicks return
 * through onItemClicked with the position each listener was built with, act on the FormState held
 * by the item handler's dialog, and the connect path launches LiveConnectActivity with the two
 * entered values.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.glasses.device.live.ui.LiveConnectActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.click.ValueHolder;
import app.db.dao.TaggedDelegate;
import app.device.net.TaggedHandler;
import app.listeners.PopupDialog;
import app.livestream.LiveWifiListener;
import app.observable.ObservableValue;
import app.state2.FormState;
import app.state2.SourceHolder;

public class WifiConnectBinding extends ListItemBinding3 implements ItemClickCallback {

    /**
     * Watchers for the two inputs, installed by the full-rebind pass in executeBindings.
     */
    public final TaggedDelegate ssidTextWatcher = new TaggedDelegate(this, 12);
    public final TaggedHandler passwordTextWatcher = new TaggedHandler(this, 12);
    /**
     * Bits 1 name, 2 enabled, 4 description, 8 subtitle, 16 visible, 32 item model, 64 item
     * handler, 128 full rebind; read and written under this object's monitor.
     */
    public long mDirtyFlags;
    public final TextView titleText;
    public final TextView hintText;
    public final LinearLayout inputLayout;
    public final EditText ssidInput;
    public final ImageView ssidClearButton;
    public final EditText passwordInput;
    public final ImageView passwordToggleButton;
    public final TextView cancelButton;
    public final TextView connectButton;

    /**
     * Attached to passwordInput through addTextChangedListener during a full rebind.
     */
    public final ValueHolder passwordInverseListener;
    /**
     * Each click listener calls back into onItemClicked with a fixed position: 1 ssid clear, 3
     * password toggle, 4 cancel, 5 connect.
     */
    public final PositionClickListener cancelListener;
    public final PositionClickListener connectListener;
    public final PositionClickListener passwordToggleListener;
    public final PositionClickListener ssidClearListener;

    public WifiConnectBinding(View view) {
        // Five local slots, one per observed FormState field.
        super(5, view, null);
        // Collects the layout's ten tagged views in index order; index 0 is the root LinearLayout,
        // which is cleared of its tag but not kept.
        Object[] items = ViewDataBinding.mapBindings(view, 10, null, null);
        // -1 sets every bit, but the invalidateAll call at the end replaces it with 128.
        this.mDirtyFlags = -1L;
        ((LinearLayout) items[0]).setTag(null);
        this.titleText = ((TextView) items[1]);
        this.titleText.setTag(null);
        this.hintText = ((TextView) items[2]);
        this.hintText.setTag(null);
        this.inputLayout = ((LinearLayout) items[3]);
        this.inputLayout.setTag(null);
        this.ssidInput = ((EditText) items[4]);
        this.ssidInput.setTag(null);
        this.ssidClearButton = ((ImageView) items[5]);
        this.ssidClearButton.setTag(null);
        this.passwordInput = ((EditText) items[6]);
        this.passwordInput.setTag(null);
        this.passwordToggleButton = ((ImageView) items[7]);
        this.passwordToggleButton.setTag(null);
        this.cancelButton = ((TextView) items[8]);
        this.cancelButton.setTag(null);
        this.connectButton = ((TextView) items[9]);
        this.connectButton.setTag(null);
        // After each view's binding tag is cleared, setRootTag marks the root view as belonging to
        // this binding.
        setRootTag(view);
        this.ssidClearListener = new PositionClickListener(this, 1);
        this.cancelListener = new PositionClickListener(this, 4);
        this.passwordToggleListener = new PositionClickListener(this, 3);
        this.passwordInverseListener = new ValueHolder(this);
        this.connectListener = new PositionClickListener(this, 5);
        // The first rebind this schedules is the one that installs the watchers and click
        // listeners, since only bit 128 wires them.
        invalidateAll();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit means a rebind is still owed.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, since bit 128 is in every mask in executeBindings and so
            // refreshes all views.
            this.mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int state, Object obj) {
        // Slot ids match the updateRegistration calls: 0 name, 1 enabled, 2 description, 3
        // subtitle, 4 visible; other ids are ignored.
        switch (localFieldId) {
            case 0:
                return onChangeItemModelName((ObservableValue) obj, state);
            case 1:
                return onChangeItemModelEnabled((ObservableValue) obj, state);
            case 2:
                return onChangeItemModelDescription((ObservableValue) obj, state);
            case 3:
                return onChangeItemModelSubtitle((ObservableValue) obj, state);
            case 4:
                return onChangeItemModelVisible((ObservableValue) obj, state);
        }
        return false;
    }

    /**
     * Change type 0 flags the field and reports it handled; the four handlers below follow the
     * same rule with their own bit.
     */
    private boolean onChangeItemModelName(ObservableValue observableField, int state) {
        if (state == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemModelEnabled(ObservableValue observableField, int state) {
        if (state == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemModelDescription(ObservableValue observableField, int state) {
        if (state == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemModelSubtitle(ObservableValue observableField, int state) {
        if (state == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemModelVisible(ObservableValue observableField, int state) {
        if (state == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Id 36 sets the FormState model (bit 32) and id 7 the click handler (bit 64); each
        // notifies observers and requests a rebind, and any other id returns false without change.
        if (36 == variableId) {
            this.itemModel = (FormState) value;
            synchronized (this) {
                this.mDirtyFlags |= 32L;
            }
            notifyPropertyChanged(36);
            requestRebind();
        } else if (7 == variableId) {
            // No mask in executeBindings tests bit 64; the handler is only read when a click
            // arrives.
            this.itemHandler = (SourceHolder) value;
            synchronized (this) {
                this.mDirtyFlags |= 64L;
            }
            notifyPropertyChanged(7);
            requestRebind();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        String itemModelNameGet;
        boolean itemModelEnabledGet;
        long dirtyFlags;
        int itemModelDescriptionEmptyGetViewGONE = View.VISIBLE, inputLayoutVISIBLEVISIBLEGONE = View.VISIBLE, itemModelSubtitleEmptyGetViewGONE = View.VISIBLE;
        String itemModelDescriptionGet = null, itemModelSubtitleGet = null;
        synchronized (this) {
            // Reading and clearing the flags under the lock leaves any change flagged during
            // binding for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        FormState itemModel = this.itemModel;
        // 191 covers bits 1 through 32 and 128; when none is set, as when only the handler
        // changed, no view below is touched.
        if ((dirtyFlags & 191L) != 0L) {
            if ((dirtyFlags & 161L) != 0L) {
                // A null model gives a null observable, which is registered as null and writes a
                // null title.
                ObservableField itemModelName = itemModel != null ? itemModel.name : null;
                updateRegistration(0, itemModelName);
                itemModelNameGet = itemModelName != null ? (String) itemModelName.mValue : null;
            } else {
                itemModelNameGet = null;
            }
            if ((dirtyFlags & 162L) != 0L) {
                ObservableField itemModelEnabled = itemModel != null ? itemModel.enabled : null;
                updateRegistration(1, itemModelEnabled);
                // safeUnbox turns a null Boolean into false, so a missing enabled value disables
                // the connect button.
                itemModelEnabledGet = ViewDataBinding.safeUnbox(itemModelEnabled != null ? (Boolean) itemModelEnabled.mValue : null);
            } else {
                itemModelEnabledGet = false;
            }
            if ((dirtyFlags & 164L) != 0L) {
                ObservableField itemModelDescription = itemModel != null ? itemModel.description : null;
                updateRegistration(2, itemModelDescription);
                itemModelDescriptionGet = itemModelDescription != null ? (String) itemModelDescription.mValue : null;
                // Null or empty password text hides the toggle button.
                boolean itemModelDescriptionEmpty = TextUtils.isEmpty(itemModelDescriptionGet);
                if ((dirtyFlags & 164L) != 0L) {
                    dirtyFlags |= itemModelDescriptionEmpty ? 256L : 512L;
                }
                itemModelDescriptionEmptyGetViewGONE = itemModelDescriptionEmpty ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 168L) != 0L) {
                ObservableField itemModelSubtitle = itemModel != null ? itemModel.subtitle : null;
                updateRegistration(3, itemModelSubtitle);
                itemModelSubtitleGet = itemModelSubtitle != null ? (String) itemModelSubtitle.mValue : null;
                boolean itemModelSubtitleEmpty = TextUtils.isEmpty(itemModelSubtitleGet);
                if ((dirtyFlags & 168L) != 0L) {
                    dirtyFlags |= itemModelSubtitleEmpty ? 1024L : 2048L;
                }
                // Same empty rule for the subtitle: "" hides ssidClearButton, while "ab" shows it.
                itemModelSubtitleEmptyGetViewGONE = itemModelSubtitleEmpty ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 176L) != 0L) {
                ObservableField itemModelVisibleField = itemModel != null ? itemModel.visible : null;
                updateRegistration(4, itemModelVisibleField);
                boolean itemModelVisible = ViewDataBinding.safeUnbox(itemModelVisibleField != null ? (Boolean) itemModelVisibleField.mValue : null);
                if ((dirtyFlags & 176L) != 0L) {
                    dirtyFlags |= itemModelVisible ? 8192L : 4096L;
                }
                // visible true shows both hintText and inputLayout; false or null hides both.
                inputLayoutVISIBLEVISIBLEGONE = itemModelVisible ? View.VISIBLE : View.GONE;
            }
        } else {
            itemModelNameGet = null;
            itemModelEnabledGet = false;
        }
        if ((dirtyFlags & 161L) != 0L) {
            MediaStabilizeUtils.setText(this.titleText, itemModelNameGet);
        }
        if ((dirtyFlags & 176L) != 0L) {
            this.hintText.setVisibility(inputLayoutVISIBLEVISIBLEGONE);
            this.inputLayout.setVisibility(inputLayoutVISIBLEVISIBLEGONE);
        }
        if ((dirtyFlags & 168L) != 0L) {
            MediaStabilizeUtils.setText(this.ssidInput, itemModelSubtitleGet);
            this.ssidClearButton.setVisibility(itemModelSubtitleEmptyGetViewGONE);
        }
        if ((dirtyFlags & 128L) != 0L) {
            // Only full rebinds (bit 128) wire listeners, so they go on after construction or
            // invalidateAll rather than on every field change.
            MediaStabilizeUtils.setTextWatcher(this.ssidInput, null, this.ssidTextWatcher);
            this.ssidClearButton.setOnClickListener(this.ssidClearListener);
            MediaStabilizeUtils.setTextWatcher(this.passwordInput, null, this.passwordTextWatcher);
            this.passwordInput.addTextChangedListener(this.passwordInverseListener);
            this.passwordToggleButton.setOnClickListener(this.passwordToggleListener);
            this.cancelButton.setOnClickListener(this.cancelListener);
            this.connectButton.setOnClickListener(this.connectListener);
        }
        if ((dirtyFlags & 164L) != 0L) {
            MediaStabilizeUtils.setText(this.passwordInput, itemModelDescriptionGet);
            this.passwordToggleButton.setVisibility(itemModelDescriptionEmptyGetViewGONE);
        }
        if ((dirtyFlags & 162L) != 0L) {
            // Follows only the enabled field, which case 3 of onItemClicked sets to false.
            this.connectButton.setEnabled(itemModelEnabledGet);
        }
    }

    @Override
    public final void onItemClicked(int clickValue) {
        SourceHolder itemHandler;
        switch (clickValue) {
            case 1:
                // Clearing the subtitle flags bit 8 through its registration, so the next rebind
                // empties ssidInput and hides its clear button.
                itemHandler = this.itemHandler;
                if (itemHandler != null) {
                    ((FormState) itemHandler.dialog.binding).subtitle.set("");
                }
                break;
            case 3:
                itemHandler = this.itemHandler;
                if (itemHandler != null) {
                    FormState formState = (FormState) itemHandler.dialog.binding;
                    // Clearing the description hides the toggle button on the next rebind, and
                    // enabled false disables the connect button.
                    formState.description.set("");
                    formState.enabled.set(Boolean.FALSE);
                }
                break;
            case 5:
                itemHandler = this.itemHandler;
                if (itemHandler != null) {
                    PopupDialog dialog = itemHandler.dialog;
                    // With no payload nothing is launched, but the dialog is still dismissed
                    // below.
                    if (dialog.payload != null) {
                        FormState formState = (FormState) dialog.binding;
                        Object ssidValue = formState.subtitle.mValue;
                        // The subtitle is trimmed, e.g. "  Home " becomes "Home", and null becomes
                        // an empty string; the description is passed untrimmed, also defaulting to
                        // empty.
                        String subtitle = ssidValue != null ? ((String) ssidValue).trim() : "";
                        Object passwordValue = formState.description.mValue;
                        String description = passwordValue != null ? (String) passwordValue : "";
                        // Assumes dialog.payload is a LiveWifiListener; any other listener type
                        // throws ClassCastException.
                        LiveWifiListener listener = (LiveWifiListener) dialog.payload;
                        // The listener's owner Context starts the activity, with the two values
                        // sent as the wifi_ssid and wifi_password extras.
                        Context context = listener.owner;
                        Intent intent = new Intent(context, LiveConnectActivity.class);
                        intent.putExtra("wifi_ssid", subtitle);
                        intent.putExtra("wifi_password", description);
                        context.startActivity(intent);
                    }
                    dialog.dismiss();
                }
                break;
            case 4:
                itemHandler = this.itemHandler;
                if (itemHandler != null) {
                    // Cancel only dismisses; the FormState values are left as they are.
                    itemHandler.dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
