package app.ai.history;

public final class StateSyncer {
    public final AiHistoryFragment state;

    public StateSyncer(AiHistoryFragment aiHistoryFragment) {
        this.state = aiHistoryFragment;
    }

    /**
     * Copies the adapter's all-selected and any-selected flags into the view model.
     */
    public final void syncFromEngine() {
        AiHistoryFragment aiHistoryFragment = this.state;
        aiHistoryFragment.viewModel.allSelected.g(aiHistoryFragment.adapter.isAllSelected());
        aiHistoryFragment.viewModel.hasSelection.g(aiHistoryFragment.adapter.hasSelection());
    }
}
