/*
 * Lists every stored dialogue session, newest first, with a select mode for editing. The
 * constructor builds the adapter out of select mode; initView wires its click and long-click
 * handlers, watches the page mode and the HistoryViewModel state, and loads all
 * DialogueSessionRecord rows on the io scheduler into that view model. resetState and
 * setRefreshing push the adapter's row and selection counts into the page's observable values.
 * getLayoutSpec binds the holder in slot 7 and the adapter in slot 1 when those slots are empty.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import app.dialogue.SessionRecordAdapter;

import android.content.Context;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;

import com.dravelio.base.db.AppDatabase;

import app.rx.CallbackObserver;

import app.db.dao.DbCallable;
import app.db.dao.CalendarTtsHelper;

import com.dravelio.glasses.R;
import db.migrations.MigrationConstants;

import app.databinding.DialogueHistoryBinding;

import app.delegate.ResultDispatcher;

import layout.LayoutSpec;

import listeners.SelectionListener;

import app.observable.ObservableValue;

import app.ai.history.ObserverDispatcher;

import app.db.PooledQuery;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import translation.dialogue.HistoryLoadCallback;
import translation.dialogue.HistoryViewModel;


import java.util.List;

public class DialogueHistoryFragment extends BaseFragment {

    public DialogueHistoryViewModel viewModel;
    public HistoryViewModel history;

    public final SessionRecordAdapter historyAdapter;

    public DialogueHistoryFragment() {
        SessionRecordAdapter adapter = new SessionRecordAdapter();
        // The list starts out of select mode, matching the page mode of 0 in the view model.
        adapter.selectionMode = false;
        historyAdapter = adapter;
    }

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(DialogueHistoryViewModel.class);
        history = getViewModel(HistoryViewModel.class);
        getLifecycle().addObserver(history);
    }

    @Override
    public final void initView() {
        RecyclerView.ItemAnimator animator = ((DialogueHistoryBinding) binding).historyList.getItemAnimator();
        if (animator != null) {
            // A zero change duration makes item changes, such as a row's selection, redraw without
            // the change animation; a null animator is left alone.
            animator.setChangeDuration(0L);
        }
        Context context = requireContext();
        historyAdapter.setEmptyView(context, R.layout.translation_empty_history);
        historyAdapter.setUseEmpty(false);
        // Row clicks go to ResultDispatcher code 6 and long clicks to SelectionListener code 1,
        // both with this fragment.
        historyAdapter.clickListener = new ResultDispatcher(this, 6);
        historyAdapter.setLongClickListener(new SelectionListener(this, 1));
        // DialogueHistoryPageListener is called on each change of the page mode, including the set
        // to 0 in resetState.
        viewModel.emptyState.addOnPropertyChangedCallback(new DialogueHistoryPageListener(this));
        // Bound to the fragment's lifecycle, so the state observer lasts until the fragment is
        // destroyed.
        history.stateLiveData.observe(this, new ObserverDispatcher(this, 13));
        HistoryViewModel history = this.history;
        CalendarTtsHelper dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).dialogueSessionRecordDao();
        // No bind arguments, hence the count of 0; rows come back with the highest id first.
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM DialogueSessionRecord ORDER BY id DESC");
        Single result = Single.fromCallable(new DbCallable(3, dao, query)).subscribeOn(Schedulers.io());
        // Success and error both go to the same HistoryViewModel, as HistoryLoadCallback codes 0
        // and 1.
        HistoryLoadCallback onSuccess = new HistoryLoadCallback(history, 0);
        HistoryLoadCallback onError = new HistoryLoadCallback(history, 1);
        CallbackObserver observer = new CallbackObserver(onSuccess, onError, 1);
        result.subscribe(observer);
        // Kept in the history view model's disposables, so the load's lifetime follows that view
        // model.
        history.disposables.add(observer);
    }

    /**
     * Leaves edit mode: the page mode goes back to 0, the selected count to 0, and editing is
     * offered only while the adapter has rows, e.g. three rows give true and none give false.
     */
    public final void resetState() {
        ObservableValue model = viewModel.emptyState;
        Integer zero = 0;
        model.set(zero);
        List ret = historyAdapter.getItems();
        viewModel.hasItems.set(!ret.isEmpty());
        viewModel.loading.set(zero);
    }

    public final void setRefreshing(boolean refreshing) {
        viewModel.refreshing.set(refreshing);
        // The selected count is re-read from the adapter each time, e.g. two selected rows set it
        // to 2.
        viewModel.loading.set(historyAdapter.countSelected());
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.dialogue_history), viewModel);
        DialogueHistoryHolder holder = new DialogueHistoryHolder(this);
        SparseArray variables = spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        if (variables.get(1) == null) {
            variables.put(1, historyAdapter);
        }
        return spec;
    }

    public static class DialogueHistoryViewModel extends ActivityViewModel {
        /**
         * All start empty: 0 for the counters and false for the flags. The page binds them as the
         * page mode (1 edits), the selected count, all selected and whether editing is offered.
         */
        public final ObservableValue emptyState = new ObservableValue(0);
        /**
         * Written by resetState (0) and by setRefreshing from the adapter's countSelected.
         */
        public final ObservableValue loading = new ObservableValue(0);
        /**
         * Written only through setRefreshing.
         */
        public final ObservableValue refreshing = new ObservableValue(false);
        public final ObservableValue hasItems = new ObservableValue(false);

    }
}
