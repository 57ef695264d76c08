/*
 * Carries a single DialogueHistoryFragment reference and has no behaviour of its own.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

public final class DialogueHistoryHolder {

    public final DialogueHistoryFragment historyFragment;

    public DialogueHistoryHolder(DialogueHistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

}
