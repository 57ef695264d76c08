package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartHolder;

/**
 * Holds the dialogue start layout's two buttons and avatar view. The listener and dialogue fields
 * are left for binding code to assign.
 */
public abstract class DialogueStartBinding extends Z.w_2 {
    public final Button startButton;
    public final Button endButton;
    public final ImageView avatarView;
    public DialogueStartFragment.DialogueStartViewModel listener;
    public DialogueStartHolder dialogue;

    public DialogueStartBinding(Z.f_2 component, View view, Button startButton, Button endButton, ImageView avatarView) {
        super(6, view, component);
        this.startButton = startButton;
        this.endButton = endButton;
        this.avatarView = avatarView;
    }

    public static DialogueStartBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // The cast assumes this layout resource always yields a DialogueStartBinding.
        return (DialogueStartBinding) Z.w_2.l(inflater, 2131624163, null, false, null);
    }
}
