/*
 * Holds a reference to the AI history fragment for later use.
 */
package app.ai.history;

public final class ViewModelHolder {
    public final AiHistoryFragment owner;

    public ViewModelHolder(AiHistoryFragment aiHistoryFragment) {
        this.owner = aiHistoryFragment;
    }
}
