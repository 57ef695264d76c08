/*
 * Declares the typed view holder for the dialogue_start layout: two buttons, an avatar image, and
 * listener and dialogue fields that callers assign directly, since no setters exist here.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartHolder;

public abstract class DialogueStartBinding extends ViewDataBinding {
    public final Button startButton;
    public final Button endButton;
    public final ImageView avatarView;
    public DialogueStartFragment.DialogueStartViewModel listener;
    public DialogueStartHolder dialogue;

    public DialogueStartBinding(DataBindingComponent component, View view, Button startButton, Button endButton, ImageView avatarView) {
        // The 6 and the optional component are handed unchanged to ViewDataBinding.
        super(6, view, component);
        this.startButton = startButton;
        this.endButton = endButton;
        this.avatarView = avatarView;
    }

    /**
     * Inflates dialogue_start with no parent and without attaching it. The cast holds only if that
     * layout's generated binding extends this class.
     */
    public static DialogueStartBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (DialogueStartBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialogue_start, null, false, null);
    }
}
