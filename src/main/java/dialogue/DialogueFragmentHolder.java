/*
 * Keeps a final reference to a DialogueFragment, set once at construction, so other code can reach
 * that fragment.
 */
package dialogue;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;

public final class DialogueFragmentHolder {
    public final /* synthetic */ DialogueFragment fragment;

    public /* synthetic */ DialogueFragmentHolder(DialogueFragment dialogueFragment) {
        this.fragment = dialogueFragment;
    }
}
