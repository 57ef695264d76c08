/*
 * Binds one recording row to two variables, a record item and a list view model. It refreshes the
 * row's click listeners, status text styling and visibilities from four observable fields on that
 * view model. setVariable, bindRecord, bindListener and the onFieldChange handlers only set bits
 * in mDirtyFlags and request a rebind. executeBindings later takes and clears those bits and
 * updates only the views whose inputs changed. Bits 0x1 to 0x8 stand for the view model's busy,
 * recordActive, deviceDuration and recordEnabled fields (local fields 0 to 3), 0x10 for the view
 * model, 0x20 for the record and 0x40 for a full invalidation.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.util.MediaUtils;
import remote.BindingAdapters;
import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.media.ui.widget.MediaDownloadView;

public class RecordItemBinding3 extends RecordListItemBinding {

    /**
     * Every read and write happens under synchronized(this), so a bit set by a setter or field
     * change cannot be lost between executeBindings' read and its reset.
     */
    public long mDirtyFlags;
    /**
     * Created on the first pass that has a non-null record and a change under mask 0x79, then
     * reused.
     */
    public ClickForwarder mClickHandler;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Maps four view IDs to binding slots 11 to 14.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.downloadView, 11);
        sViewsWithIds.put(R.id.countText, 12);
        sViewsWithIds.put(R.id.hintText, 13);
        sViewsWithIds.put(R.id.durationText, 14);
    }

    public RecordItemBinding3(DataBindingComponent bindingComponent, View root, ImageView iconOne, ImageView iconTwo
    , ImageView iconThree, LinearLayout actionRow, MediaDownloadView downloadView
    , RecyclerView recordList, TextView nameText, TextView dateText
    , TextView sizeText, TextView statusText, TextView tagText
    , TextView countText, TextView hintText, TextView durationText) {
        // The base takes its texts in its own order; the tag text is its labelText.
        super(bindingComponent, root, iconOne, iconTwo, iconThree, actionRow, downloadView, recordList, durationText, nameText, countText, hintText, tagText, sizeText, dateText, statusText);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
            // Assigning instead of OR-ing is enough, because 0x40 is part of every input mask
            // executeBindings tests, so the next pass rebinds every view.
            mDirtyFlags = 0x40L;
        }

        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // ID 36 routes to bindListener and 12 to bindRecord. Any other ID returns false so the
        // caller knows this binding did not take it, and a value of the wrong type fails the cast.
        boolean variableSet = true;
        if (36 == variableId) {
            bindListener((RecordListActivity.RecordStateViewModel) variable);
        }
        else if (12 == variableId) {
            bindRecord((AudioState) variable);
        }
        else
        {
            variableSet = false;
        }

        return variableSet;
    }

    @Override
    public final void bindRecord(AudioState record) {
        // The field is stored before the bit is set, so the pass triggered by requestRebind reads
        // the new record.
        this.recordItem = record;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(12);
        requestRebind();
    }

    @Override
    public final void bindListener(RecordListActivity.RecordStateViewModel record) {
        // Bit 0x10 re-registers all four observed fields and restyles the status and tag texts. It
        // does not reassign the icon and name listeners, because mask 0x60 does not contain 0x10.
        this.recordListener = record;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId is the slot passed to updateRegistration in executeBindings: 0 for busy, 1
        // for recordActive, 2 for deviceDuration and 3 for recordEnabled. Unknown slots return
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeListenerEditing((ObservableField) object, fieldId);
            case 1 :
                return onChangeListenerEditable((ObservableField) object, fieldId);
            case 2 :
                return onChangeListenerStatus((ObservableField) object, fieldId);
            case 3 :
                return onChangeListenerDownloading((ObservableField) object, fieldId);
        }
        return false;
    }
    private boolean onChangeListenerEditing(ObservableField ListenerEditing, int fieldId) {
        // Only fieldId 0 sets the bit and returns true; any other property ID is ignored. The
        // three handlers below follow the same rule for their own bits.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListenerEditable(ObservableField ListenerEditable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListenerStatus(ObservableField ListenerStatus, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListenerDownloading(ObservableField ListenerDownloading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The bits are copied and cleared in one locked step, so a change that arrives after
            // this sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        RecordListActivity.RecordStateViewModel listener = this.recordListener;
        AudioState record = this.recordItem;
        Drawable statusBackground = null;
        int statusTextColor = 0;
        ObservableField listenerEditing;
        Boolean listenerEditingBoolean;
        int actionRowVisibility;
        String listenerStatus;
        boolean notDownloading;
        boolean tagClickable;
        int statusVisibility;
        boolean statusClickable;

        // If none of the input bits in 0x7f is set, the else branch supplies defaults that no
        // guarded setter below ever applies.
        if ((dirtyFlags & 0x7fL) != 0L) {
            // Status clickability starts as the inverse of busy. A null view model leaves the
            // field null, and that null is still registered for slot 0.
            if ((dirtyFlags & 0x71L) != 0L) {
                if (listener != null) {
                    listenerEditing = listener.busy;
                } else {
                    listenerEditing = null;
                }
                updateRegistration(0, listenerEditing);
                if (listenerEditing != null) {
                    listenerEditingBoolean = (Boolean) listenerEditing.mValue;
                } else {
                    listenerEditingBoolean = null;
                }
                statusClickable = !ViewDataBinding.safeUnbox(listenerEditingBoolean);
            } else {
                statusClickable = false;
                listenerEditing = null;
                listenerEditingBoolean = null;
            }
            // The visibilities come from recordActive. The VISIBLE defaults in the else branch
            // never reach the views, because the setters at the end use the same 0x52 test.
            long editableFlags = dirtyFlags & 0x52L;
            if (editableFlags != 0L) {
                ObservableField listenerEditable;
                if (listener != null) {
                    listenerEditable = listener.recordActive;
                } else {
                    listenerEditable = null;
                }
                updateRegistration(1, listenerEditable);
                boolean listenerEditableGet = ViewDataBinding.safeUnbox(listenerEditable != null ? (Boolean) listenerEditable.mValue : null);
                if (editableFlags != 0L) {
                    dirtyFlags |= listenerEditableGet ? 66560L : 33280L;
                }
                // editable shows the action row and hides the status text
                actionRowVisibility = View.GONE;
                statusVisibility = listenerEditableGet ? View.GONE : View.VISIBLE;
                if (listenerEditableGet) {
                    actionRowVisibility = View.VISIBLE;
                }
            } else {
                actionRowVisibility = View.VISIBLE;
                statusVisibility = View.VISIBLE;
            }
            // The deviceDuration string read here is written to dateText under the same 0x54 test.
            if ((dirtyFlags & 0x54L) != 0L) {
                ObservableField listenerStatusField;
                if (listener != null) {
                    listenerStatusField = listener.deviceDuration;
                } else {
                    listenerStatusField = null;
                }
                updateRegistration(2, listenerStatusField);
                if (listenerStatusField != null) {
                    listenerStatus = (String) listenerStatusField.mValue;
                } else {
                    listenerStatus = null;
                }
            } else {
                listenerStatus = null;
            }
            // notDownloading is the inverse of recordEnabled. A false recordEnabled sets bit
            // 0x1000, which makes the step after the click listener re-read busy.
            long downloadingFlags = dirtyFlags & 0x79L;
            if (downloadingFlags != 0L) {
                ObservableField listenerDownloading;
                if (listener != null) {
                    listenerDownloading = listener.recordEnabled;
                } else {
                    listenerDownloading = null;
                }
                updateRegistration(3, listenerDownloading);
                boolean listenerDownloadingGet = ViewDataBinding.safeUnbox(listenerDownloading != null ? (Boolean) listenerDownloading.mValue : null);
                notDownloading = !listenerDownloadingGet;
                if (downloadingFlags != 0L) {
                    if (!listenerDownloadingGet) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
            } else {
                notDownloading = false;
            }
            // The tag text's clickability is fixed here as the inverse of busy, before the
            // recordEnabled rule below can change statusClickable.
            tagClickable = statusClickable;
        } else {
            tagClickable = false;
            actionRowVisibility = View.VISIBLE;
            statusVisibility = View.VISIBLE;
            notDownloading = false;
            statusClickable = false;
            listenerEditing = null;
            listenerEditingBoolean = null;
            listenerStatus = null;
        }
        long recordFlags = dirtyFlags & 0x79L;
        ClickForwarder clickListener;
        // A null record, or no change under 0x79, yields a null listener, and the guarded setters
        // below pass that null on.
        if (recordFlags != 0L && record != null) {
            // one ClickForwarder is kept for the row's lifetime and only its listener is swapped,
            // so views keep the same listener object
            clickListener = mClickHandler;
            if (clickListener == null) {
                clickListener = new ClickForwarder(4);
                mClickHandler = clickListener;
            }
            clickListener.listener = record;
        } else {
            clickListener = null;
        }
        // This step recomputes statusClickable from busy; without it, a change to recordEnabled
        // alone would leave the value false from the 0x71 else branch. Example: with busy false
        // and recordEnabled just set to false (bit 0x8), the 0x71 step is skipped, this step
        // yields true, and the status text gets the clickable drawable and colour.
        if ((dirtyFlags & 0x1000L) != 0L) {
            if (listener != null) {
                listenerEditing = listener.busy;
            }
            updateRegistration(0, listenerEditing);
            statusClickable = !ViewDataBinding.safeUnbox(listenerEditing != null ? (Boolean) listenerEditing.mValue : listenerEditingBoolean);
        }
        if (recordFlags != 0L) {
            // the status text is only clickable while not downloading
            if (!notDownloading) {
                statusClickable = false;
            }
            if ((dirtyFlags & 0x59L) != 0L) {
                dirtyFlags |= statusClickable ? 16640L : 8320L;
            }
            if ((dirtyFlags & 0x59L) != 0L) {
                // A clickable status uses bg_status_clickable with text_clickable; otherwise it
                // uses bg_rounded_disabled with text_main.
                statusBackground = MediaUtils.getDrawable(this.statusText.getContext(), statusClickable ? R.drawable.bg_status_clickable : R.drawable.bg_rounded_disabled);
                statusTextColor = ViewDataBinding.getColorFromResource(this.statusText, statusClickable ? R.color.text_clickable : R.color.text_main);
            }
        } else {
            statusClickable = false;
            statusBackground = null;
        }
        // Only a record change or a full invalidation reassigns these six listeners. Changes to
        // the view model or its fields leave them on the same forwarder.
        if ((dirtyFlags & 0x60L) != 0L) {
            this.iconOne.setOnClickListener(clickListener);
            this.iconTwo.setOnClickListener(clickListener);
            this.iconThree.setOnClickListener(clickListener);
            this.nameText.setOnClickListener(clickListener);
            this.sizeText.setOnClickListener(clickListener);
            this.hintText.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x52L) != 0L) {
            this.actionRow.setVisibility(actionRowVisibility);
            this.statusText.setVisibility(statusVisibility);
        }
        if ((dirtyFlags & 0x54L) != 0L) {
            // dateText shows the view model's deviceDuration string.
            MediaStabilizeUtils.setText(this.dateText, listenerStatus);
        }
        if ((dirtyFlags & 0x59L) != 0L) {
            this.statusText.setBackground(statusBackground);
            this.statusText.setTextColor(statusTextColor);
        }
        if ((dirtyFlags & 0x79L) != 0L) {
            // statusText gets the clickability that combines recordEnabled and busy, while
            // labelText below uses only the inverse of busy.
            BindingAdapters.setOnClick(this.statusText, clickListener, statusClickable);
        }
        if ((dirtyFlags & 0x71L) != 0L) {
            BindingAdapters.setOnClick(this.labelText, clickListener, tagClickable);
        }
    }
}
