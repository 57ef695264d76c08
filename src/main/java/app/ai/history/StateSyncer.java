package app.ai.history;

public final class StateSyncer {
    public final AiHistoryFragment state;

    public StateSyncer(AiHistoryFragment aiHistoryFragment) {
        this.state = aiHistoryFragment;
    }

    /**
     * Copies the adapter's all-selected flag and its count of selected fields into the view model.
     */
    public final void syncFromEngine() {
        AiHistoryFragment aiHistoryFragment = this.state;
        aiHistoryFragment.viewModel.editingState.set(aiHistoryFragment.adapter.allFieldsChecked());
        aiHistoryFragment.viewModel.selectedCountState.set(aiHistoryFragment.adapter.countCheckedFields());
    }
}
