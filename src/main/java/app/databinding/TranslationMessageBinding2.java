/*
 * Binds a TranslationMessage to two text views showing its original and translated texts,
 * observing both fields so each view updates on its own. setMessage and invalidateAll set dirty
 * bits and request a rebind. onFieldChange sets a bit when an observed field reports a change.
 * executeBindings takes the bits under the object lock and rewrites only the affected views.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.observable.ObservableValue;

public class TranslationMessageBinding2 extends TranslationMessageBinding {
    public final TextView originalTextView;
    public final TextView translatedTextView;
    /**
     * Bit 1 means translatedText changed, 2 originalText changed, 4 message replaced and 8 full
     * invalidation. The constructor's invalidateAll turns the initial -1 into 8.
     */
    public long dirtyFlags = -1L;

    public TranslationMessageBinding2(View view) {
        // Two local fields are reserved for registrations 0 and 1 in executeBindings. mapBindings
        // fills three slots: the root layout and the two text views.
        super(2, view, null);
        Object[] objects = ViewDataBinding.mapBindings(view, 3, null, null);
        ((RelativeLayout) objects[0]).setTag(null);
        this.originalTextView = (TextView) objects[1];
        this.originalTextView.setTag(null);
        this.translatedTextView = (TextView) objects[2];
        this.translatedTextView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        String translated;
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        TranslationMessage translationMessage = this.message;
        String original = null;
        // Mask 15 is all four bits. 13 (bits 1, 4 and 8) feeds the translated text and 14 (bits 2,
        // 4 and 8) the original. Example: a translatedText change sets bit 1, so 1 & 13 is 1 but 1
        // & 14 is 0, and only translatedTextView is rewritten.
        if ((15 & dirty) != 0) {
            if ((dirty & 13) != 0) {
                ObservableField translatedField = translationMessage != null ? translationMessage.translatedText : null;
                // Slot 0 ties this field to onFieldChange's bit 1, and slot 1 below ties
                // originalText to bit 2.
                updateRegistration(0, translatedField);
                translated = translatedField != null ? (String) translatedField.mValue : null;
            } else {
                translated = null;
            }
            if ((dirty & 14) != 0) {
                ObservableField originalField = translationMessage != null ? translationMessage.originalText : null;
                updateRegistration(1, originalField);
                if (originalField != null) {
                    original = (String) originalField.mValue;
                }
            }
        } else {
            translated = null;
        }
        if ((dirty & 14) != 0) {
            // A null message or null field writes null into the view.
            MediaStabilizeUtils.setText(this.originalTextView, original);
        }
        if ((dirty & 13) != 0) {
            MediaStabilizeUtils.setText(this.translatedTextView, translated);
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
            this.dirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object obj) {
        // Only fieldId 0 from local field 0 or 1 marks the binding dirty. Any other combination
        // returns false.
        if (localFieldId != 0) {
            if (localFieldId == 1) {
                ObservableValue value = (ObservableValue) obj;
                if (fieldId == 0) {
                    synchronized (this) {
                        this.dirtyFlags |= 2;
                        return true;
                    }
                }
            }
        } else {
            ObservableValue value = (ObservableValue) obj;
            if (fieldId == 0) {
                synchronized (this) {
                    this.dirtyFlags |= 1;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object obj) {
        // Only variable id 36 is accepted, and it goes through setMessage so the bit, the
        // notification and the rebind happen the same way.
        if (36 == variableId) {
            setMessage((TranslationMessage) obj);
            return true;
        }
        return false;
    }

    @Override
    public final void setMessage(TranslationMessage translationMessage) {
        this.message = translationMessage;
        synchronized (this) {
            // Bit 4 lies inside both mask 13 and mask 14, so a new message refreshes both views
            // and re-registers both of its fields.
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
