/*
 * Keeps a final reference to a DialogueGuideFragment, given at construction, so other code can
 * reach that fragment through this holder.
 */
package dialogue;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueGuideFragment;

public final class DialogueGuideFragmentHolder {
    public final /* synthetic */ DialogueGuideFragment fragment;

    public /* synthetic */ DialogueGuideFragmentHolder(DialogueGuideFragment dialogueGuideFragment) {
        this.fragment = dialogueGuideFragment;
    }
}
