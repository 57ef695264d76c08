/*
 * Shows a DialogueMessage's original and translated text and follows changes both to the message
 * and to its two ObservableFields. executeBindings registers translatedText as field id 0 and
 * originalText as field id 1. onFieldChange then turns changes of those fields into dirty bits 0
 * and 1. setMessage sets bit 2 and invalidateAll sets bit 3, and executeBindings takes and clears
 * the flags and updates only the views whose mask is hit.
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

public class DialogueMessageBindingImpl extends DialogueMessageBinding2 {
    // Bit 0: translated text changed, bit 1: original text changed, bit 2: message changed, bit 3: rebind all
    public long mDirtyFlags;
    /**
     * Filled from slot 1 of the mapped array and written when mask 14 matches.
     */
    public final TextView originalTextView;
    /**
     * Filled from slot 2 and written when mask 13 matches.
     */
    public final TextView translatedTextView;

    public DialogueMessageBindingImpl(View view) {
        // The 3 sizes the array to the root and the two text views.
        this(view, ViewDataBinding.mapBindings(view, 3, null, null));
    }

    private DialogueMessageBindingImpl(View view, Object[] objArr) {
        super(2, view, null);
        // Starts with every bit set so that hasPendingBindings is true before invalidateAll sets
        // the flags to 8.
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
            // Bit 3 alone is enough for a full rebind, because both masks 13 and 14 contain it.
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
        // i is the field id given to updateRegistration (1 is originalText, 0 is translatedText);
        // only property id i2 == 0 counts as a change, and anything else returns false.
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
        // Only variable id 36 is accepted; a value that is not a DialogueMessage under that id
        // throws ClassCastException in setMessage.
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
            // Bit 2 is in both masks 13 and 14, so a new message refreshes both texts and moves
            // both registrations to its fields.
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        long j;
        synchronized (this) {
            // The flags are read and cleared in one locked step, so changes that arrive during
            // binding set fresh bits for the next pass.
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        DialogueMessage dialogueMessage = this.message;
        String str = null;
        String str2;
        // Mask 15 is any bit; 13 (bits 0, 2 and 3) drives the translated side and 14 (bits 1, 2
        // and 3) the original side. For example, an originalText change gives j = 2: 13 & 2 is 0,
        // so the translated view is left untouched, while 14 & 2 is 2, so originalText is read and
        // shown.
        if ((15 & j) != 0) {
            if ((13 & j) != 0) {
                ObservableField translatedText = dialogueMessage != null ? dialogueMessage.translatedText : null;
                // The current field, or null when there is no message, is registered under id 0 on
                // every pass that touches the translated side.
                updateRegistration(0, translatedText);
                // The field's mValue is cast to String; a null field leaves the text null.
                str2 = translatedText != null ? (String) translatedText.mValue : null;
            } else {
                str2 = null;
            }
            if ((14 & j) != 0) {
                ObservableField originalText = dialogueMessage != null ? dialogueMessage.originalText : null;
                updateRegistration(1, originalText);
                if (originalText != null) {
                    str = (String) originalText.mValue;
                }
            }
        } else {
            str2 = null;
        }
        if ((14 & j) != 0) {
            // The view is written only when its own mask matched, so an unrelated field change
            // does not rewrite it.
            MediaStabilizeUtils.setText(this.originalTextView, str);
        }
        if ((13 & j) != 0) {
            MediaStabilizeUtils.setText(this.translatedTextView, str2);
        }
    }
}
