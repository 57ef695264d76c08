/*
 * Shows a translation message's original text in the second mapped TextView and its translated
 * text in the third, and keeps them current by observing two ObservableFields on the message.
 * setMessage, invalidateAll and field-change callbacks set bits in mDirtyFlags. executeBindings
 * takes and clears those bits under the lock, re-registers the observed fields in slots 0 and 1,
 * and updates only the views whose bits are set.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.observable.ObservableValue;

import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class TranslationMessageItemImpl extends TranslationMessageItemBinding {
    /**
     * -1 sets every bit until the constructor's invalidateAll replaces it with 0x8; the bit
     * meanings are listed in executeBindings.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final TextView mboundView1;
    @NonNull
    public final TextView mboundView2;

    public TranslationMessageItemImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(root, 3, null, null));
    }

    private TranslationMessageItemImpl(View root, Object[] bindings) {
        // Two observed slots: 0 for translatedText and 1 for originalText, matching the
        // updateRegistration calls below.
        super(2, root, null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (36 == variableId) {
            setMessage((TranslationMessage) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // 0x1: message.translatedText, 0x2: message.originalText, 0x4: message, 0x8: all
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        TranslationMessage message = this.message;
        String originalTextValue = null;
        String translatedTextValue;
        // 0xf covers every bit; if none is set, nothing is read or written.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is translatedText, message and all, so a new message or a full invalidation
            // re-reads the translation; e.g. with only bit 0x2 set this branch is skipped.
            if ((dirtyFlags & 0xdL) != 0) {
                ObservableField translatedText;
                if (message != null) {
                    translatedText = message.translatedText;
                } else {
                    translatedText = null;
                }
                // Re-registering slot 0 on each such pass ties change callbacks to the current
                // message's field rather than the previous one's.
                updateRegistration(0, translatedText);
                if (translatedText != null) {
                    translatedTextValue = (String) translatedText.mValue;
                } else {
                    translatedTextValue = null;
                }
            } else {
                translatedTextValue = null;
            }
            // 0xe is originalText, message and all; e.g. a translatedText change alone (0x1)
            // leaves the original text view untouched.
            if ((dirtyFlags & 0xeL) != 0) {
                ObservableField originalText;
                if (message != null) {
                    originalText = message.originalText;
                } else {
                    originalText = null;
                }
                updateRegistration(1, originalText);
                if (originalText != null) {
                    originalTextValue = (String) originalText.mValue;
                }
            }
        } else {
            translatedTextValue = null;
        }
        if ((dirtyFlags & 0xeL) != 0) {
            MediaStabilizeUtils.setText(this.mboundView1, originalTextValue);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            MediaStabilizeUtils.setText(this.mboundView2, translatedTextValue);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId matches the slot given to updateRegistration; true reports that a dirty bit
        // was set.
        switch (localFieldId) {
            case 0: {
                return onChangeMessageTranslatedText((ObservableValue) object, fieldId);
            }
            case 1: {
                return onChangeMessageOriginalText((ObservableValue) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeMessageTranslatedText(ObservableValue messageTranslatedText, int fieldId) {
        // Only fieldId 0 counts as a change; any other id returns false and sets no bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeMessageOriginalText(ObservableValue messageOriginalText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void setMessage(@Nullable TranslationMessage message) {
        this.message = message;
        synchronized (this) {
            // Bit 0x4 makes executeBindings re-read and re-register both text fields.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
