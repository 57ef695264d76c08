/*
 * Shows a DialogueMessage's original and translated text and follows changes to the message and to
 * its two ObservableFields. It uses the same flags and masks as DialogueMessageBindingImpl: field
 * id 0 is translatedText and becomes bit 0, field id 1 is originalText and becomes bit 1,
 * setMessage sets bit 2 and invalidateAll sets bit 3. executeBindings clears the flags under the
 * lock and writes only the views whose mask matched.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.observable.ObservableValue;

public class TranslationBindingImpl extends DialogueMessageBinding {
    // Bit 0: translated text changed, bit 1: original text changed, bit 2: message changed, bit 3: rebind all
    public long mDirtyFlags;
    /**
     * Filled from slot 1 and written when mask 14 (bits 1, 2 and 3) matches.
     */
    public final TextView originalTextView;
    /**
     * Filled from slot 2 and written when mask 13 (bits 0, 2 and 3) matches.
     */
    public final TextView translatedTextView;

    public TranslationBindingImpl(View view) {
        this(view, ViewDataBinding.mapBindings(view, 3, null, null));
    }

    private TranslationBindingImpl(View view, Object[] objArr) {
        // The 2 matches the two field ids, 0 and 1, registered in executeBindings.
        super(2, view, null);
        // Every bit is set until invalidateAll narrows the flags to 8.
        this.mDirtyFlags = -1;
        ((RelativeLayout) objArr[0]).setTag((Object) null);
        TextView textView = (TextView) objArr[1];
        this.originalTextView = textView;
        textView.setTag((Object) null);
        TextView textView2 = (TextView) objArr[2];
        this.translatedTextView = textView2;
        textView2.setTag((Object) null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 3 appears in both masks, so this alone refreshes both views.
            this.mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final boolean onFieldChange(int i, int i2, Object obj) {
        // i is the registered field id and i2 the property id; only i2 == 0 marks a bit, and any
        // other combination returns false.
        if (i != 0) {
            if (i == 1) {
                ObservableValue observableValue = (ObservableValue) obj;
                if (i2 == 0) {
                    synchronized (this) {
                        this.mDirtyFlags |= 2;
                        return true;
                    }
                }
            }
        } else {
            ObservableValue observableValue = (ObservableValue) obj;
            if (i2 == 0) {
                synchronized (this) {
                    this.mDirtyFlags |= 1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int i, Object obj) {
        // Only id 36 is accepted; a value that is not a DialogueMessage throws ClassCastException
        // in setMessage.
        if (36 != i) {
            return false;
        }
        setMessage((DialogueMessage) obj);
        return true;
    }

    @Override
    public final void setMessage(DialogueMessage dialogueMessage) {
        this.message = dialogueMessage;
        synchronized (this) {
            // Bit 2 is in both masks, so a new message rereads both fields and moves both
            // registrations to them.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DialogueMessage dialogueMessage = this.message;
        String str = null;
        String str2;
        // For example, a translatedText change gives j = 1: 13 & 1 is 1, so the field is
        // re-registered and read, while 14 & 1 is 0, so the original view is left as it is.
        if ((15 & j) != 0) {
            if ((13 & j) != 0) {
                ObservableField translatedText = dialogueMessage != null ? dialogueMessage.translatedText : null;
                // The current field, or null when there is no message, is registered under id 0,
                // which onFieldChange maps to bit 0.
                updateRegistration(0, translatedText);
                str2 = translatedText != null ? (String) translatedText.mValue : null;
            } else {
                str2 = null;
            }
            if ((14 & j) != 0) {
                ObservableField originalText = dialogueMessage != null ? dialogueMessage.originalText : null;
                updateRegistration(1, originalText);
                // With no message or no field, str stays null and the original view is cleared
                // when its mask matches.
                if (originalText != null) {
                    str = (String) originalText.mValue;
                }
            }
        } else {
            str2 = null;
        }
        if ((14 & j) != 0) {
            MediaStabilizeUtils.setText(this.originalTextView, str);
        }
        if ((13 & j) != 0) {
            MediaStabilizeUtils.setText(this.translatedTextView, str2);
        }
    }
}
