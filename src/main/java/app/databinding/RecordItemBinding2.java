/*
 * Binds one recording list row from a Record and two Boolean flags passed through setVariable. The
 * record fills three texts and the check box state. The starred flag swaps the check box with the
 * arrow icon, and the selected flag shows or hides timeText. Each setter stores its value, sets a
 * dirty bit and requests a rebind, and executeBindings clears the bits and updates only the views
 * they name. No observable fields are registered, so the views change only through the setters.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.bean.Record;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class RecordItemBinding2 extends RecordItemBinding {
    public static final SparseIntArray viewIds = new SparseIntArray();
    /**
     * Bit 1 marks a new record, 2 the starred flag, 4 the selected flag and 8 a full invalidate.
     */
    public long dirtyFlags = -1L;
    public final TextView nameText;
    public final TextView timeText;
    public final ImageView arrowIcon;

    static {
        // Slot 7 is found by view id rather than by binding tag.
        viewIds.put(R.id.record_item_view7, 7);
    }

    public RecordItemBinding2(View view) {
        // Eight slots, 0 to 7, are mapped, and viewIds supplies slot 7.
        this(view, ViewDataBinding.mapBindings(view, 8, null, viewIds));
    }

    private RecordItemBinding2(View view, Object[] bindings) {
        super(null, view, (CheckBox) bindings[6], (TextView) bindings[3], (TextView) bindings[4]);
        LinearLayout layout = (LinearLayout) bindings[7];
        this.checkBox.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.timeText = (TextView) bindings[2];
        this.timeText.setTag(null);
        this.arrowIcon = (ImageView) bindings[5];
        this.arrowIcon.setTag(null);
        this.titleText.setTag(null);
        this.dateText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long flags;
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Record record = this.record;
        Boolean starred = this.starred;
        Boolean selectedFlag = this.selected;
        int timeVisibility = View.VISIBLE;
        String duration;
        String artist;
        boolean select;
        String modifiedTime;
        // Record values are read only when bit 1 or 8 is set and a record exists. If those bits
        // are set but the record is null, the texts are bound to null and the check box is
        // unchecked.
        if ((flags & 9L) != 0L && record != null) {
            duration = record.getTimeDuration();
            artist = record.getFileName();
            select = record.isSelect();
            modifiedTime = record.getLastModifiedTime();
        } else {
            duration = null;
            modifiedTime = null;
            artist = null;
            select = false;
        }

        // Mask 10 is bits 2 and 8, so only a starred change or a full pass touches the check box
        // and arrow visibility.
        long starredDirty = flags & 10L;
        int arrowVisibility;
        int checkBoxVisibility;
        if (starredDirty != 0L) {
            boolean isStarred = ViewDataBinding.safeUnbox(starred);
            if (starredDirty != 0L) {
                flags |= isStarred ? 544L : 272L;
            }

            // Example: starred TRUE shows the check box and makes the arrow INVISIBLE. FALSE does
            // the reverse, and INVISIBLE keeps both icons' space reserved.
            arrowVisibility = !isStarred ? View.VISIBLE : View.INVISIBLE;
            checkBoxVisibility = isStarred ? View.VISIBLE : View.INVISIBLE;
        } else {
            checkBoxVisibility = View.VISIBLE;
            arrowVisibility = View.VISIBLE;
        }

        long selectedDirty = flags & 12L;
        if (selectedDirty != 0L) {
            boolean isSelected = ViewDataBinding.safeUnbox(selectedFlag);
            if (selectedDirty != 0L) {
                flags |= isSelected ? 128L : 64L;
            }

            // An unselected row removes timeText with GONE, so the row's layout closes up around
            // it. A selected row shows it.
            if (!isSelected) {
                timeVisibility = View.GONE;
            }
        }

        // The check box state and the three texts all depend on the record, so they update
        // together.
        if ((flags & 9L) != 0L) {
            FileMover.setChecked(this.checkBox, select);
            MediaStabilizeUtils.setText(this.nameText, artist);
            MediaStabilizeUtils.setText(this.titleText, duration);
            MediaStabilizeUtils.setText(this.dateText, modifiedTime);
        }

        if ((flags & 10L) != 0L) {
            this.checkBox.setVisibility(checkBoxVisibility);
            this.arrowIcon.setVisibility(arrowVisibility);
        }

        if ((flags & 12L) != 0L) {
            this.timeText.setVisibility(timeVisibility);
        }

    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Only bit 8 is set. Every mask in executeBindings includes it, so a full pass rebinds
            // all views.
            this.dirtyFlags = 8L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // Returns false for every change, because nothing is registered.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Id 31 is the record, 6 is the starred flag and 35 is the selected flag. Any other id
        // returns false.
        if (31 == variableId) {
            this.setRecord((Record) value);
            return true;
        } else if (6 == variableId) {
            this.setStarredFlag((Boolean) value);
            return true;
        } else if (35 == variableId) {
            this.setSelectedFlag((Boolean) value);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setSelectedFlag(Boolean selectedFlag) {
        this.selected = selectedFlag;
        synchronized (this) {
            this.dirtyFlags |= 4L;
        }

        notifyPropertyChanged(35);
        this.requestRebind();
    }

    @Override
    public final void setStarredFlag(Boolean starred) {
        this.starred = starred;
        synchronized (this) {
            this.dirtyFlags |= 2L;
        }

        notifyPropertyChanged(6);
        this.requestRebind();
    }

    @Override
    public final void setRecord(Record record) {
        this.record = record;
        synchronized (this) {
            this.dirtyFlags |= 1L;
        }

        notifyPropertyChanged(31);
        this.requestRebind();
    }
}
