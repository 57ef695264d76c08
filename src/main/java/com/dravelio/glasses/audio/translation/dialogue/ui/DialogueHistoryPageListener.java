/*
 * On any property change, updates the history adapter's selection mode from the fragment's view
 * model and redraws every row so each row picks up the new mode.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import androidx.databinding.Observable;

import app.dialogue.SessionRecordAdapter;

public final class DialogueHistoryPageListener extends Observable.OnPropertyChangedCallback {

    public final DialogueHistoryFragment historyFragment;

    public DialogueHistoryPageListener(DialogueHistoryFragment historyFragment) {
        this.historyFragment = historyFragment;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        SessionRecordAdapter adapter = this.historyFragment.historyAdapter;
        // Selection mode is on only when emptyState holds exactly 1; for example, 0 turns it off.
        adapter.selectionMode = (Integer) this.historyFragment.viewModel.emptyState.get() == 1;
        adapter.notifyDataSetChanged();
    }
}
