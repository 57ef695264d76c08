/*
 * Binds a dialogue message to a row whose second mapped view is a TextView showing the message
 * time as yyyy-MM-dd HH:mm. setMessage and invalidateAll set bits in mDirtyFlags and request a
 * rebind; executeBindings then takes and clears those bits under the lock and writes the text only
 * when one of them is set.
 */
package app.databinding;

import app.binding3.ViewDataBinding;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import time.DateFormatUtils;

import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

public class DialogueMessageItemImpl extends DialogueMessageItemBinding {
    @NonNull
    public final TextView mboundView1;
    /**
     * Starts at -1 so every bit is set until the constructor's invalidateAll narrows it to 0x2;
     * bit 0x1 means the message changed and 0x2 means rebind everything.
     */
    public long mDirtyFlags = -1L;

    public DialogueMessageItemImpl(@NonNull View root) {
        this(root, ViewDataBinding.mapBindings(root, 2, null, null));
    }

    private DialogueMessageItemImpl(View root, Object[] bindings) {
        super(0, root, null);
        ((RelativeLayout) bindings[0]).setTag(null);
        this.mboundView1 = (TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 36 is the only variable id this binding accepts; any other id returns false so the
        // caller knows the value was not applied.
        if (36 == variableId) {
            setMessage((DialogueMessage) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DialogueMessage message = this.message;
        String timeText = null;
        // Mask 0x3 covers both the message bit and the full-invalidate bit; with a null message,
        // setText is passed null.
        if ((dirtyFlags & 0x3L) != 0) {
            if (message != null) {
                timeText = DateFormatUtils.format(message.time, "yyyy-MM-dd HH:mm");
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            MediaStabilizeUtils.setText(this.mboundView1, timeText);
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        return false;
    }

    @Override
    public final void setMessage(@Nullable DialogueMessage message) {
        this.message = message;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(36);
        requestRebind();
    }
}
