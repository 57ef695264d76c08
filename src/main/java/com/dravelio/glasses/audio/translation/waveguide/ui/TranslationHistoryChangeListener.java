package com.dravelio.glasses.audio.translation.waveguide.ui;



import androidx.databinding.Observable;

import app.translation.adapter.TranslationRecordAdapter;

/**
 * Runs whenever the observed property changes. The page mode totalCount (the property observed; 1
 * while selecting, as the edit button sets it) of 1 turns on selection mode and any other value
 * turns it off. The full refresh redraws every row.
 */
public final class TranslationHistoryChangeListener extends Observable.OnPropertyChangedCallback {
    public final TranslationHistoryFragment historyFragment;
    public TranslationHistoryChangeListener(TranslationHistoryFragment fragment) {
        this.historyFragment = fragment;
    }
    @Override
    public final void onPropertyChanged(Observable view, int what) {
        TranslationRecordAdapter adapter = historyFragment.adapter;
        var toggle = (Integer) historyFragment.viewModel.totalCount.get();
        adapter.selectionMode = toggle.intValue() == 1;
        adapter.notifyDataSetChanged();
    }
}
