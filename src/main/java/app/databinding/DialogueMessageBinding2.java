/*
 * Base class for the data binding of the dialogue_message_2 layout, holding the DialogueMessage it
 * shows. Subclasses implement setMessage. The instance comes from ViewDataBinding.inflateInternal
 * with no parent and no component.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

public abstract class DialogueMessageBinding2 extends ViewDataBinding {
    public static final int DEFAULT_ID;
    public DialogueMessage message;

    static {
        DEFAULT_ID = 0;
    }

    public abstract void setMessage(DialogueMessage dialogueMessage);

    public DialogueMessageBinding2(int i, View view, Object obj) {
        super(i, view, obj);
    }

    public static DialogueMessageBinding2 inflate(LayoutInflater layoutInflater) {
        // Reading the static DataBindingUtil.sMapper makes Java initialize DataBindingUtil before
        // inflation. Only the read matters here.
        DataBinderMapperImpl dataBinderMapperImpl = DataBindingUtil.sMapper;
        return (DialogueMessageBinding2) ViewDataBinding.inflateInternal(layoutInflater, R.layout.dialogue_message_2, null, false, null);
    }
}
