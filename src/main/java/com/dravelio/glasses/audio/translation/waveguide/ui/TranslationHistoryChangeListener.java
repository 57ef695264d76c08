package com.dravelio.glasses.audio.translation.waveguide.ui;



import androidx.databinding.Observable;

import app.translation.adapter.TranslationRecordAdapter;

/**
 * Runs whenever the observed property changes. isEditMode TRUE turns on selection mode and any
 * other value, null included, turns it off. The full refresh redraws every row.
 */
public final class TranslationHistoryChangeListener extends Observable.OnPropertyChangedCallback {
    public final TranslationHistoryFragment historyFragment;
    public TranslationHistoryChangeListener(TranslationHistoryFragment fragment) {
        this.historyFragment = fragment;
    }
    @Override
    public final void onPropertyChanged(Observable view, int what) {
        TranslationRecordAdapter adapter = historyFragment.adapter;
        var toggle = (Boolean) historyFragment.viewModel.isEditMode.get();
        adapter.selectionMode = Boolean.TRUE.equals(toggle);
        adapter.notifyDataSetChanged();
    }
}
