/*
 * Keeps a final reference to a DialogueHistoryDetailFragment, supplied at construction. The public
 * field is set once, so every holder of this object reaches the same fragment.
 */
package dialogue;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueHistoryDetailFragment;

public final class DialogueHistoryDetailFragmentHolder {
    public final /* synthetic */ DialogueHistoryDetailFragment fragment;

    public /* synthetic */ DialogueHistoryDetailFragmentHolder(DialogueHistoryDetailFragment dialogueHistoryDetailFragment) {
        this.fragment = dialogueHistoryDetailFragment;
    }
}
