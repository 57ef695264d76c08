/*
 * Concrete binding for the translation session row. It maps the views, then on each rebind writes
 * the item's texts and check state and switches between the check box and an icon according to the
 * selected flag. Bit 1 marks selected, bit 2 marks item, and bit 4 is the full refresh from
 * invalidateAll; setters set bits and request a rebind, and executeBindings clears them and
 * updates only what they cover. No observable fields are registered, so edits to the item's fields
 * show only after setItem or invalidateAll.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding3.ViewDataBinding;

import com.dravelio.base.utils.FileMover;
import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationSessionRecordItem;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class TranslationSessionItemBindingImpl extends TranslationSessionItemBinding {
    public final ImageView checkIcon;
    public long dirtyFlags = -1;


    public TranslationSessionItemBindingImpl(@NonNull View rootView) {
        // 8 bindings: indexes 0 to 7 cover the root, the icon, the check box and five texts.
        this(rootView, ViewDataBinding.mapBindings(rootView, 8, null, null));
    }

    private TranslationSessionItemBindingImpl(View rootView, Object[] rawObject) {
        // Array order differs from parameter order: index 3 is the check box, 5 the target
        // language, 6 the original text, 4 the source language, 1 the time and 7 the translated
        // text.
        super(null, rootView, (CheckBox) rawObject[3],
                (TextView) rawObject[5],
                (TextView) rawObject[6],
                (TextView) rawObject[4],
                (TextView) rawObject[1],
                (TextView) rawObject[7]);

        selectCheck.setTag(null);
        LinearLayout root = (LinearLayout) rawObject[0];
        root.setTag(null);
        checkIcon = (ImageView) rawObject[2];
        checkIcon.setTag(null);
        targetLanguageText.setTag(null);
        originalText.setTag(null);
        sourceLanguageText.setTag(null);
        timeText.setTag(null);
        translatedText.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags;
        Boolean selected;
        TranslationSessionRecordItem item;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing under the lock means a setter call made during this pass sets a new bit for
            // the next pass instead of being lost.
            this.dirtyFlags = 0;
        }
        selected = this.selected;
        item = this.item;

        String sourceLanguage = null;
        int checkVisibility = View.VISIBLE;
        int maskImgVisibility = View.VISIBLE;
        String sourceText = null;
        String targetText = null;
        String targetLanguage = null;
        boolean haveSelected = false;
        String sessionTime = null;
        // Mask 5 means selected changed or a full refresh is due.
        if ((dirtyFlags & 5) != 0) {

            boolean isSelected = safeUnbox(selected);
            if ((dirtyFlags & 5) != 0) {
                dirtyFlags |= isSelected ? 80 : 40;
            }

            // Selected shows the check box and hides the icon, and false or null does the reverse;
            // for example, TRUE gives VISIBLE and GONE.
            checkVisibility = isSelected ? View.VISIBLE : View.GONE;

            maskImgVisibility = isSelected ? View.GONE : View.VISIBLE;
        }

        // Mask 6 means item changed or a full refresh is due. A null item leaves every text null
        // and the check state false.
        if ((dirtyFlags & 6) != 0) {

            if (item != null) {
                // Each value goes to the view of the same name: item.translatedText ends up in
                // translatedText, and item.originalText in originalText.
                sourceText = (String) item.translatedText.mValue;

                sessionTime = (String) item.sessionTime.mValue;

                sourceLanguage = (String) item.sourceLanguageName.mValue;

                targetLanguage = (String) item.targetLanguageName.mValue;

                // isSelect is unboxed here, so it must hold a non-null Boolean whenever an item is
                // set.
                haveSelected = (Boolean) item.isSelect.mValue;

                targetText = (String) item.originalText.mValue;
            }
        }


        if ((dirtyFlags & 6) != 0) {

            // The check box's checked state follows item.isSelect, while its visibility follows
            // selected.
            FileMover.setChecked(this.selectCheck, haveSelected);
            MediaStabilizeUtils.setText(this.targetLanguageText,
                targetLanguage);
            MediaStabilizeUtils.setText(this.originalText,
            targetText);
            MediaStabilizeUtils.setText(this.sourceLanguageText,
                sourceLanguage);
            MediaStabilizeUtils.setText(this.timeText,
                sessionTime);
            MediaStabilizeUtils.setText(this.translatedText,
                sourceText);
        }
        if ((dirtyFlags & 5) != 0) {

            this.selectCheck.setVisibility(checkVisibility);
            this.checkIcon.setVisibility(maskImgVisibility);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Only this binding's own bits count, since it has no nested bindings.
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 4 alone satisfies both masks 5 and 6, so the next pass writes every view.
            dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // No observable fields are registered, so no change is ever handled here.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variableValue) {
        boolean valid;

        // Variable ids 16 and 36 go to setSelected and setItem; any other id is rejected with
        // false.
        if (16 == variableId) {
            valid = true;
            setSelected((Boolean) variableValue);
        } else if (36 == variableId) {
            valid = true;
            setItem((TranslationSessionRecordItem) variableValue);
        } else {
            valid = false;
        }

        return valid;
    }

    @Override
    public final void setSelected(@Nullable Boolean selected) {
        // Stores the value, sets bit 1, notifies listeners of property 16 and schedules a rebind;
        // the views change only in the next executeBindings.
        this.selected = selected;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(16);
        requestRebind();
    }

    @Override
    public final void setItem(@Nullable TranslationSessionRecordItem item) {
        // Works like setSelected, using bit 2 and property 36.
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
