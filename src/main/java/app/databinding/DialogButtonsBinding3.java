/*
 * Binds a dialog layout to a DialogModel of observable fields: a title, an optional message, a
 * single action button and a two-button row. Clicks go through three PositionClickListeners into
 * onItemClicked, which runs handlers kept on the dialog. setVariable stores the model or the
 * DialogBinding, sets a dirty bit and requests a rebind. executeBindings then reads and clears
 * dirtyFlags under the lock and updates only the views whose bits are set. Each field is
 * registered under a local id, so a later change returns through onFieldChange, sets that field's
 * bit and causes another partial rebind.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.dialog2.DialogBinding;
import ui.dialog.ClickHandler;
import app.dialog2.DialogModel;
import app.dialog2.PrompterDialog;
import app.observable.ObservableValue;

import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class DialogButtonsBinding3 extends ButtonBinding implements ItemClickCallback {

    public final Button firstButton;
    /**
     * Created once and attached on the full rebind: mCallback4 reports position 1, mCallback5
     * position 2 and mCallback6 position 3 to onItemClicked.
     */
    public final PositionClickListener mCallback4;
    public final PositionClickListener mCallback5;
    public final PositionClickListener mCallback6;
    /**
     * Bits 0x1 title, 0x2 confirm text, 0x4 message, 0x8 visible, 0x10 cancel text, 0x20 model,
     * 0x40 itemModel, 0x80 full invalidation. It starts with every bit set; invalidateAll in the
     * constructor narrows it to 0x80.
     */
    public long dirtyFlags = -1L;
    public final LinearLayout linearLayout;
    public final Button secondButton;
    public final TextView subtitleView;
    public final TextView titleView;

    public DialogButtonsBinding3(View view) {
        // mapBindings collects 7 views: index 0 is the root LinearLayout, 1 to 5 are the title,
        // subtitle, button row and its two buttons, and 6 is the single action button handed to
        // the superclass.
        this(view, ViewDataBinding.mapBindings(view, 7, null, null));
    }

    private DialogButtonsBinding3(View view, Object[] bindings) {
        super(null, view, (Button) bindings[6]);
        // Each mapped view's tag is reset to null once the view has been taken from bindings.
        this.actionButton.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[2];
        this.subtitleView.setTag(null);
        this.linearLayout = (LinearLayout) bindings[3];
        this.linearLayout.setTag(null);
        this.firstButton = (Button) bindings[4];
        this.firstButton.setTag(null);
        this.secondButton = (Button) bindings[5];
        this.secondButton.setTag(null);
        setRootTag(view);
        this.mCallback4 = new PositionClickListener(this, 1);
        this.mCallback5 = new PositionClickListener(this, 2);
        this.mCallback6 = new PositionClickListener(this, 3);
        // Sets dirtyFlags to 0x80 and requests a rebind, so the first executeBindings fills every
        // view and attaches the click listeners.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int position) {
        if (position != 1) {
            if (position != 2) {
                if (position == 3) {
                    DialogBinding itemModel = this.itemModel;
                    if (itemModel != null) {
                        PrompterDialog dialog = itemModel.dialog;
                        ClickHandler callback = (ClickHandler) dialog.extraData;
                        if (callback != null) {
                            callback.onClick();
                        }
                        dialog.dismiss();
                        return;
                    }
                }
            } else {
                DialogBinding itemModel = this.itemModel;
                if (itemModel != null) {
                    PrompterDialog dialog = itemModel.dialog;
                    ClickHandler callback = (ClickHandler) dialog.extraData;
                    if (callback != null) {
                        callback.onClick();
                    }
                    dialog.dismiss();
                    return;
                }
            }
        } else {
            DialogBinding itemModel = this.itemModel;
            if (itemModel != null) {
                PrompterDialog dialog = itemModel.dialog;
                ClickHandler callback = (ClickHandler) dialog.extraState;
                if (callback != null) {
                    callback.onClick();
                }
                dialog.dismiss();
            }
        }
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Flags are taken and cleared under the lock, so a field change arriving during the update
        // sets fresh bits for another pass instead of being lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        DialogModel model = this.model;
        String titleText;
        String subtitleText;
        int subtitleVisibility;
        int buttonsVisibility;
        String firstButtonText;
        String secondButtonText;
        int actionButtonVisibility;
        // 0xbf is every bit except 0x40, so assigning only itemModel changes no view; the click
        // handlers read itemModel at click time. Each group mask joins its field bit with 0x20 and
        // 0x80. For example 0xa1 = 0x80 | 0x20 | 0x1, so the title is reread on a full rebind, a
        // new model or a title change.
        if ((0xbfL & flags) != 0L) {
            if ((flags & 0xa1L) != 0L) {
                ObservableField titleField;
                if (model != null) {
                    titleField = model.title;
                } else {
                    titleField = null;
                }
                // Registering under local id 0 ties later changes of this field to onFieldChange
                // case 0 and bit 0x1; the other fields use ids 1 to 4 the same way.
                updateRegistration(0, titleField);
                if (titleField != null) {
                    titleText = (String) titleField.mValue;
                } else {
                    titleText = null;
                }
            } else {
                titleText = null;
            }
            if ((flags & 0xa2L) != 0L) {
                ObservableField secondButtonField;
                if (model != null) {
                    secondButtonField = model.confirmText;
                } else {
                    secondButtonField = null;
                }
                // confirmText feeds both the second button of the row and the single action
                // button, and only one of those two is visible at a time.
                updateRegistration(1, secondButtonField);
                if (secondButtonField != null) {
                    secondButtonText = (String) secondButtonField.mValue;
                } else {
                    secondButtonText = null;
                }
            } else {
                secondButtonText = null;
            }
            long subtitleFlags = flags & 0xa4L;
            if (subtitleFlags != 0L) {
                ObservableField messageField;
                if (model != null) {
                    messageField = model.message;
                } else {
                    messageField = null;
                }
                updateRegistration(2, messageField);
                if (messageField != null) {
                    subtitleText = (String) messageField.mValue;
                } else {
                    subtitleText = null;
                }
                // A null or empty message hides the subtitle with GONE instead of showing a
                // blank line. Otherwise it is set to VISIBLE.
                boolean empty = TextUtils.isEmpty(subtitleText);
                if (subtitleFlags != 0L) {
                    flags |= empty ? 8192L : 4096L;
                }
                subtitleVisibility = empty ? View.GONE : View.VISIBLE;
            } else {
                subtitleVisibility = View.VISIBLE;
                subtitleText = null;
            }
            long buttonRowFlags = flags & 0xa8L;
            if (buttonRowFlags != 0L) {
                ObservableField buttonRowField;
                if (model != null) {
                    buttonRowField = model.visible;
                } else {
                    buttonRowField = null;
                }
                updateRegistration(3, buttonRowField);
                boolean showButtonRow = ViewDataBinding.safeUnbox(buttonRowField != null ? (Boolean) buttonRowField.mValue : null);
                if (buttonRowFlags != 0L) {
                    flags |= showButtonRow ? 2560L : 1280L;
                }
                // the single action button and the two-button row are shown alternately
                actionButtonVisibility = showButtonRow ? View.GONE : View.VISIBLE;
                // Example: visible = true gives actionButton GONE and linearLayout VISIBLE; false
                // gives the reverse.
                buttonsVisibility = showButtonRow ? View.VISIBLE : View.GONE;
            } else {
                buttonsVisibility = View.VISIBLE;
                actionButtonVisibility = View.VISIBLE;
            }
            if ((flags & 0xb0L) != 0L) {
                ObservableField firstButtonField;
                if (model != null) {
                    firstButtonField = model.cancelText;
                } else {
                    firstButtonField = null;
                }
                updateRegistration(4, firstButtonField);
                if (firstButtonField != null) {
                    firstButtonText = (String) firstButtonField.mValue;
                } else {
                    firstButtonText = null;
                }
            } else {
                firstButtonText = null;
            }
        } else {
            // These defaults never reach a view: with no bit of 0xbf set, every setter below is
            // skipped by its own mask.
            secondButtonText = null;
            actionButtonVisibility = View.VISIBLE;
            subtitleVisibility = View.VISIBLE;
            titleText = null;
            subtitleText = null;
            buttonsVisibility = View.VISIBLE;
            firstButtonText = null;
        }
        // Listeners are attached only on a full invalidation, because they are final and never
        // change afterwards.
        if ((flags & 0x80L) != 0L) {
            this.actionButton.setOnClickListener(this.mCallback6);
            this.firstButton.setOnClickListener(this.mCallback4);
            this.secondButton.setOnClickListener(this.mCallback5);
        }
        if ((flags & 0xa2L) != 0L) {
            MediaStabilizeUtils.setText(this.actionButton, secondButtonText);
            MediaStabilizeUtils.setText(this.secondButton, secondButtonText);
        }
        if ((flags & 0xa8L) != 0L) {
            this.actionButton.setVisibility(actionButtonVisibility);
            this.linearLayout.setVisibility(buttonsVisibility);
        }
        if ((flags & 0xa1L) != 0L) {
            MediaStabilizeUtils.setText(this.titleView, titleText);
        }
        if ((flags & 0xa4L) != 0L) {
            MediaStabilizeUtils.setText(this.subtitleView, subtitleText);
            this.subtitleView.setVisibility(subtitleVisibility);
        }
        if ((flags & 0xb0L) != 0L) {
            MediaStabilizeUtils.setText(this.firstButton, firstButtonText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Replaces rather than ORs the bits, because 0x80 alone already selects every view
            // group in executeBindings.
            this.dirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 1L;
                        return true;
                    }
                }
                break;
            }
            case 1: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2L;
                        return true;
                    }
                }
                break;
            }
            case 2: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 4L;
                        return true;
                    }
                }
                break;
            }
            case 3: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 8L;
                        return true;
                    }
                }
                break;
            }
            case 4: {
                ObservableValue value = (ObservableValue) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 0x10L;
                        return true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Id 36 sets the DialogModel and bit 0x20, which rereads all five fields. Id 7 sets the
        // DialogBinding used when handling clicks and bit 0x40. Any other id returns false.
        if (36 == variableId) {
            this.model = (DialogModel) variable;
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            this.itemModel = (DialogBinding) variable;
            synchronized (this) {
                this.dirtyFlags |= 0x40L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
