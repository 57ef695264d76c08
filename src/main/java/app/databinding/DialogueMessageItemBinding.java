/*
 * Abstract data binding for a dialogue message row. Subclasses implement setMessage, and inflate
 * builds the concrete binding for the dialogue_message_item layout through the shared
 * ViewDataBinding inflation, with no parent.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

public abstract class DialogueMessageItemBinding extends ViewDataBinding {
    public static final int NONE;
    public DialogueMessage message;

    static {
        NONE = 0;
    }

    public DialogueMessageItemBinding(int localFieldCount, View view, Object bindingComponent) {
        super(localFieldCount, view, bindingComponent);
    }

    /**
     * Subclasses supply the message the row shows; the annotation allows null, so an
     * implementation must handle a row with no message.
     */
    public abstract void setMessage(@Nullable DialogueMessage message);

    @NonNull
    public static DialogueMessageItemBinding inflate(@NonNull LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (DialogueMessageItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialogue_message_item, null, false, null);
    }
}
