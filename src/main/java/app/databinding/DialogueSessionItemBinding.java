/*
 * Renders one dialogue session row from two bound variables, a selection-mode flag and a record
 * item. Setters and invalidateAll raise bits in dirtyFlags and request a rebind; executeBindings
 * takes and clears those bits under the lock and updates only the views whose inputs changed.
 * Selection mode swaps the check box and speaker icon, and the record item fills the check state
 * and five text views.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueSessionRecordItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class DialogueSessionItemBinding extends DialogueRecordItemBinding {

    public final ImageView speakerIcon;
    /**
     * Bit 1 marks the selection flag, bit 2 the record item and bit 4 a full refresh; -1 keeps
     * every bit set until the constructor's invalidateAll narrows it to 4.
     */
    public long dirtyFlags = -1L;

    public DialogueSessionItemBinding(View view) {
        // Collects eight views from the layout: index 0 is the root LinearLayout, index 2 the
        // speaker icon, and the rest go to the parent constructor.
        this(view, ViewDataBinding.mapBindings(view, 8, null, null));
    }

    private DialogueSessionItemBinding(View view, Object[] bindings) {
        super(null, view, (CheckBox) bindings[3], (TextView) bindings[5], (TextView) bindings[6], (TextView) bindings[4], (TextView) bindings[1], (TextView) bindings[7]);
        this.checkBox.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.speakerIcon = (ImageView) bindings[2];
        this.speakerIcon.setTag(null);
        this.timeText.setTag(null);
        this.contentText.setTag(null);
        this.nameText.setTag(null);
        this.statusText.setTag(null);
        this.durationText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        int iconVisibility;
        int checkBoxVisibility;
        String translated;
        String sessionTime;
        String glassesLanguage;
        String original;
        String phoneLanguage;
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        Boolean selectionMode = this.selected;
        DialogueSessionRecordItem dialogueSessionRecordItem = this.recordItem;
        // Mask 5 is the selection bit or the full-refresh bit. Example: after only setSelected,
        // dirty is 1, so 1 & 5 updates visibility while 1 & 6 is zero and the texts are left
        // alone.
        long selectionDirty = dirty & 5;
        boolean isSelected = false;
        // In selection mode the check box takes the place of the speaker icon.
        if (selectionDirty != 0) {
            boolean showCheckBox = ViewDataBinding.safeUnbox(selectionMode);
            if (selectionDirty != 0) {
                dirty = showCheckBox ? dirty | 16 | 64 : dirty | 8 | 32;
            }
            // Exactly one of the two views is shown.
            checkBoxVisibility = View.GONE;
            iconVisibility = showCheckBox ? View.GONE : View.VISIBLE;
            if (showCheckBox) {
                checkBoxVisibility = View.VISIBLE;
            }
        } else {
            iconVisibility = View.VISIBLE;
            checkBoxVisibility = View.VISIBLE;
        }
        // Mask 6 is the record-item bit or the full-refresh bit; a null item blanks every text,
        // and isSelected stays false so the check box is cleared.
        if ((dirty & 6) != 0) {
            if (dialogueSessionRecordItem != null) {
                translated = (String) dialogueSessionRecordItem.translatedText.mValue;
                sessionTime = (String) dialogueSessionRecordItem.sessionTime.mValue;
                glassesLanguage = (String) dialogueSessionRecordItem.glassesLanguageName.mValue;
                isSelected = (Boolean) dialogueSessionRecordItem.isSelect.mValue;
                phoneLanguage = (String) dialogueSessionRecordItem.phoneLanguageName.mValue;
                original = (String) dialogueSessionRecordItem.originalText.mValue;
            } else {
                translated = null;
                sessionTime = null;
                glassesLanguage = null;
                original = null;
                phoneLanguage = null;
            }
            if ((dirty & 6) != 0) {
                FileMover.setChecked(this.checkBox, isSelected);
                // Each view gets the field shown here regardless of its name: timeText the glasses
                // language, nameText the phone language, statusText the session time, durationText
                // the translated text and contentText the original text.
                MediaStabilizeUtils.setText(this.timeText, glassesLanguage);
                MediaStabilizeUtils.setText(this.contentText, original);
                MediaStabilizeUtils.setText(this.nameText, phoneLanguage);
                MediaStabilizeUtils.setText(this.statusText, sessionTime);
                MediaStabilizeUtils.setText(this.durationText, translated);
            }
        }
        // This is the same test as the selection step, because the bits added there never include
        // 1 or 4, so the visibilities applied here are always the ones just computed from
        // selectionMode.
        if ((5 & dirty) != 0) {
            this.checkBox.setVisibility(checkBoxVisibility);
            this.speakerIcon.setVisibility(iconVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object obj) {
        // This class registers no observable fields, so it always reports no change.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Variable ID 16 routes to the selection flag and 36 to the record item; any other ID is
        // refused with false.
        if (16 == variableId) {
            setSelected((Boolean) value);
            return true;
        } else if (36 == variableId) {
            setRecordItem((DialogueSessionRecordItem) value);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void setSelected(Boolean selected) {
        this.selected = selected;
        synchronized (this) {
            // Only bit 1 is raised, so the next pass updates visibility but not the texts.
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(16);
        requestRebind();
    }

    @Override
    public final void setRecordItem(DialogueSessionRecordItem dialogueSessionRecordItem) {
        this.recordItem = dialogueSessionRecordItem;
        synchronized (this) {
            // Bit 2 alone refreshes the texts and check state and leaves visibility untouched.
            this.dirtyFlags |= 2L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
