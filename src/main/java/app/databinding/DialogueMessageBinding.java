/*
 * Declares the abstract binding for a dialogue message row. A static inflate builds it from the
 * dialogue message layout, and a concrete subclass supplies setMessage to store a message and
 * update the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import app.binding3.ViewDataBinding;
import app.binding3.DataBindingUtil;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;

public abstract class DialogueMessageBinding extends ViewDataBinding {
    public static final int VIEW_TYPE = 0;

    public DialogueMessage message;

    /**
     * Inflates with no parent and without attaching, so the caller must add the root view itself.
     * The object from inflateInternal is cast to this type, so the layout must map to a subclass
     * of it.
     */
    public static @NonNull DialogueMessageBinding inflate(@NonNull LayoutInflater inflater) {
        // reading the mapper makes sure the binding utility class is initialized
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        var arContainer = ViewDataBinding.inflateInternal(
                inflater,
                R.layout.dialogue_message,
                null,
                false,
                null);
        return (DialogueMessageBinding) arContainer;
    }

    /**
     * Arguments pass straight to ViewDataBinding.
     */
    public DialogueMessageBinding(int g, View view, Object obj) {
        super(g, view, obj);
    }

    public abstract void setMessage(DialogueMessage message);
}
