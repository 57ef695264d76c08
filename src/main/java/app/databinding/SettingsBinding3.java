/*
 * Concrete binding that drives a selection-list screen from the booleans in a PrompterListVm's
 * contentState and from an AudioState presenter. setVariable and the onChange handlers only set
 * bits in mDirtyFlags and request a rebind. executeBindings later takes the flags, reads each
 * observable that a set bit touches, re-registers it in its local slot, and pushes visibility,
 * enabled state, footer text and click listeners onto the inherited views. Bits 1, 2, 4, 8 and 16
 * mark the five observed booleans, 32 the model, 64 the presenter and 128 a full rebind.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.ObservableBoolean;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.transport2.ContentSelection;
import prompter.PrompterListVm;
import app.ui.decoration.AudioState;

public class SettingsBinding3 extends ActivityDetailBinding {

    /**
     * Maps two view ids to binding indices 14 and 15; executeBindings does not read it.
     */
    public static final SparseIntArray mViewsWithIds = new SparseIntArray();
    public long mDirtyFlags;
    /**
     * Created on the first presenter rebind and reused afterwards, with only its listener
     * replaced.
     */
    public ClickForwarder clickHandler;

    static {
        mViewsWithIds.put(R.id.galla_lin_view12, 14);
        mViewsWithIds.put(R.id.settings_view15, 15);
    }

    public SettingsBinding3(DataBindingComponent bindingComponent, View root, LinearLayout containerLayout,
                            TextView titleText, TextView subtitleText, TextView valueText, LinearLayout actionsLayout,
                            ImageView iconView, ImageView expandIcon, ImageView closeIcon, RecyclerView listView,
                            ConstraintLayout topPanel, ConstraintLayout bottomPanel, TextView captionText,
                            TextView footerText, TextView hintText) {
        super(bindingComponent, root, containerLayout, titleText, subtitleText, valueText, actionsLayout,
                iconView, expandIcon, closeIcon, listView, topPanel, bottomPanel, captionText, footerText,
                hintText);
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        boolean enabledValue = false;
        int titleVisibility = View.VISIBLE, titleHiddenVisibility = View.VISIBLE, secondaryVisibility = View.VISIBLE, secondaryHiddenVisibility = View.VISIBLE;
        String footerLabel = null;
        ContentSelection contentState = null;
        // Reading and clearing the flags together under the lock means a change flagged during the
        // rest of this method stays pending for the next rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        PrompterListVm model = this.model;
        AudioState presenter = this.presenter;
        // 191 is bits 1 through 32 plus 128, so any field change, a new model or a full rebind
        // recomputes state; a presenter-only change (64) skips to the listener step.
        if ((dirtyFlags & 191L) != 0L) {
            contentState = model != null ? model.contentState : null;
            // 161 = 128 + 32 + 1: rerun on a full rebind, a new model, or a selectionMode change.
            if ((dirtyFlags & 161L) != 0L) {
                ObservableBoolean titleField = contentState != null ? (ObservableBoolean) contentState.selectionMode : null;
                // Registering slot 0 with the current observable, or null, moves the listener off
                // any previous one, so later changes reach onFieldChange with id 0.
                updateRegistration(0, titleField);
                boolean titleValue = titleField != null ? titleField.mValue : false;
                if ((dirtyFlags & 161L) != 0L) {
                    dirtyFlags |= titleValue ? 139264L : 69632L;
                }
                // selectionMode true shows titleText and topPanel and hides containerLayout and
                // bottomPanel; false, including a null model or contentState, does the reverse.
                titleVisibility = titleValue ? View.VISIBLE : View.GONE;
                titleHiddenVisibility = titleValue ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 164L) != 0L) {
                ObservableBoolean secondaryField = contentState != null ? (ObservableBoolean) contentState.empty : null;
                updateRegistration(2, secondaryField);
                boolean secondaryValue = secondaryField != null ? secondaryField.mValue : false;
                if ((dirtyFlags & 164L) != 0L) {
                    dirtyFlags |= secondaryValue ? 2560L : 1280L;
                }
                // empty true shows actionsLayout and hides expandIcon and listView; false or a
                // null field does the reverse.
                secondaryVisibility = secondaryValue ? View.VISIBLE : View.GONE;
                secondaryHiddenVisibility = secondaryValue ? View.GONE : View.VISIBLE;
            }
            if ((dirtyFlags & 170L) != 0L) {
                ObservableBoolean enabledField = contentState != null ? (ObservableBoolean) contentState.callbackRegistered : null;
                updateRegistration(3, enabledField);
                if (enabledField != null) {
                    enabledValue = enabledField.mValue;
                }
                if ((dirtyFlags & 170L) != 0L) {
                    // Bit 524288 records that callbackRegistered is true, which is what later
                    // makes hasSelection get read; 170 includes bit 2, so a hasSelection change
                    // also reruns this block.
                    dirtyFlags |= enabledValue ? 524288L : 262144L;
                }
            }
            if ((dirtyFlags & 176L) != 0L) {
                ObservableBoolean labelField = contentState != null ? (ObservableBoolean) contentState.allSelected : null;
                updateRegistration(4, labelField);
                boolean labelValue = labelField != null ? labelField.mValue : false;
                if ((dirtyFlags & 176L) != 0L) {
                    dirtyFlags |= labelValue ? 32768L : 16384L;
                }
                // allSelected true picks the deselect-all label, false or null the select-all
                // label, resolved from footerText's resources.
                footerLabel = this.footerText.getResources().getString(labelValue ? R.string.history_deselect_all : R.string.history_select_all);
            }
        }
        // 192 = 128 + 64: listeners are rebuilt only on a new presenter or a full rebind.
        long presenterFlags = dirtyFlags & 192L;
        ClickForwarder handler;
        // With no presenter, handler stays null and the setOnClickListener calls below clear the
        // listeners.
        if (presenterFlags != 0L && presenter != null) {
            handler = clickHandler;
            if (handler == null) {
                handler = new ClickForwarder(3);
                clickHandler = handler;
            }
            handler.listener = presenter;
        } else {
            handler = null;
        }
        boolean extraValue = false;
        // hasSelection is read and registered in slot 1 only when callbackRegistered was true in
        // this pass; otherwise slot 1 keeps its previous registration.
        if ((dirtyFlags & 524288L) != 0L) {
            ObservableBoolean extraField = contentState != null ? (ObservableBoolean) contentState.hasSelection : null;
            updateRegistration(1, extraField);
            if (extraField != null) {
                extraValue = extraField.mValue;
            }
        }
        long enabledFlags = dirtyFlags & 170L;
        // The extra field only counts while the enabled field is set
        if (enabledFlags == 0L || !enabledValue) {
            extraValue = false;
        }
        if ((dirtyFlags & 161L) != 0L) {
            containerLayout.setVisibility(titleHiddenVisibility);
            titleText.setVisibility(titleVisibility);
            topPanel.setVisibility(titleVisibility);
            bottomPanel.setVisibility(titleHiddenVisibility);
        }
        if (enabledFlags != 0L) {
            // Worked case: callbackRegistered true and hasSelection true enable titleText; either
            // one false, or a null field, disables it.
            titleText.setEnabled(extraValue);
        }
        if (presenterFlags != 0L) {
            titleText.setOnClickListener(handler);
            subtitleText.setOnClickListener(handler);
            valueText.setOnClickListener(handler);
            iconView.setOnClickListener(handler);
            expandIcon.setOnClickListener(handler);
            closeIcon.setOnClickListener(handler);
            captionText.setOnClickListener(handler);
            footerText.setOnClickListener(handler);
        }
        if ((dirtyFlags & 164L) != 0L) {
            actionsLayout.setVisibility(secondaryVisibility);
            expandIcon.setVisibility(secondaryHiddenVisibility);
            listView.setVisibility(secondaryHiddenVisibility);
        }
        if ((dirtyFlags & 176L) != 0L) {
            MediaStabilizeUtils.setText(this.footerText, footerLabel);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // True while some change has been flagged that executeBindings has not yet consumed.
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigning 128 rather than OR-ing is enough because every mask in executeBindings
            // includes 128, so all views are rewritten.
            this.mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int state, Object obj) {
        // Slot ids match the updateRegistration calls: 0 selectionMode, 1 hasSelection, 2 empty, 3
        // callbackRegistered, 4 allSelected; any other id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeContentStateTitleField((ObservableBoolean) obj, state);
            case 1:
                return onChangeContentStateExtraField((ObservableBoolean) obj, state);
            case 2:
                return onChangeContentStateSecondaryField((ObservableBoolean) obj, state);
            case 3:
                return onChangeContentStateEnabledField((ObservableBoolean) obj, state);
            case 4:
                return onChangeContentStateLabelField((ObservableBoolean) obj, state);
        }
        return false;
    }

    /**
     * Only change type 0 marks the field dirty and returns true; other types report not handled.
     * The four handlers below work the same way with their own bit.
     */
    private boolean onChangeContentStateTitleField(ObservableBoolean observableField, int type) {
        if (type == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeContentStateExtraField(ObservableBoolean observableField, int type) {
        if (type == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeContentStateSecondaryField(ObservableBoolean observableField, int type) {
        if (type == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeContentStateEnabledField(ObservableBoolean observableField, int type) {
        if (type == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeContentStateLabelField(ObservableBoolean observableField, int type) {
        if (type == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int type, Object obj) {
        // Id 36 sets the model (bit 32) and id 12 the presenter (bit 64); each then notifies
        // property observers and schedules a rebind. Any other id returns false and leaves the
        // binding unchanged.
        if (36 == type) {
            // A value of another type throws ClassCastException here.
            this.model = (PrompterListVm) obj;
            synchronized (this) {
                this.mDirtyFlags |= 32L;
            }
            notifyPropertyChanged(36);
            requestRebind();
        } else if (12 == type) {
            this.presenter = (AudioState) obj;
            synchronized (this) {
                this.mDirtyFlags |= 64L;
            }
            notifyPropertyChanged(12);
            requestRebind();
        } else {
            return false;
        }
        return true;
    }

}
