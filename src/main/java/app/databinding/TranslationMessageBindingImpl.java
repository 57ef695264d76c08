/*
 * Shows a translation message's time in a single text view. setMessage stores the message and
 * marks bit 1, and invalidateAll marks bit 2. executeBindings takes and clears those bits under
 * the lock and rewrites the text when either bit is set, formatting the time as year-month-day
 * followed by 24-hour hours and minutes.
 */
package app.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.binding3.ViewDataBinding;
import time.DateFormatUtils;

import com.dravelio.glasses.audio.translation.waveguide.bean.TranslationMessage;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class TranslationMessageBindingImpl extends TranslationMessageBinding3 {
    public final TextView timeText;
    /**
     * Holds -1 until the constructor's invalidateAll replaces it with 2. Bit 1 means the message
     * changed.
     */
    public long dirtyFlags = -1;

    public TranslationMessageBindingImpl(@NonNull View rootView) {
        super(0, rootView, null);

        // Two slots: the RelativeLayout root in slot 0 and the time text in slot 1.
        Object[] rawObject = ViewDataBinding.mapBindings(rootView, 2, null, null);
        RelativeLayout root = (RelativeLayout) rawObject[0];
        root.setTag(null);
        timeText = (TextView) rawObject[1];
        timeText.setTag(null);
        setRootTag(rootView);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {

        long dirtyFlags;
        TranslationMessage message;
        String time = null;

        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        message = this.message;

        // Mask 3 covers a new message or full invalidation. With no message, the time stays null.
        if ((dirtyFlags & 3) != 0 && message != null) {

                time = DateFormatUtils.format(
                message.time, "yyyy-MM-dd HH:mm");
        }

        if ((dirtyFlags & 3) != 0) {

            // Also runs when the message is null, so text left from a previous message is
            // overwritten.
            MediaStabilizeUtils.setText(this.timeText,
                time);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    /**
     * Id 36 goes through setMessage, so binding by id and calling the setter mark the same bit.
     * Any other id returns false.
     */
    @Override
    public final boolean setVariable(int variableId, @Nullable Object variableValue) {
        boolean valid;

        if (36 == variableId) {
            valid = true;
            setMessage((TranslationMessage) variableValue);
        } else {
            valid = false;
        }

        return valid;
    }

    /**
     * Announces property 36 to observers of this binding before asking for the rebind that
     * reformats the time.
     */
    @Override
    public final void setMessage(@Nullable TranslationMessage message) {
        this.message = message;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
