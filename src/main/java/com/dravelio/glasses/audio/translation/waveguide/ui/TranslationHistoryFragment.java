/*
 * Lists saved translation sessions, highest id first. `initView` configures the adapter with an
 * empty layout, a click handler and a long-click selection listener, watches `totalCount` with a
 * property callback, and observes the data view model's history. It then loads every session row
 * on the io scheduler, where `HistoryConsumer` success and error variants feed the data view
 * model. `setEditMode` and `refreshState` update the page view model's counters and edit flag from
 * the adapter's current items and selection.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

import app.ai.history.ObserverDispatcher;


import app.rx.CallbackObserver;

import com.dravelio.glasses.R;
import listeners.SelectionListener;

import app.databinding.TranslationHistoryBinding;

import layout.LayoutSpec;

import android.content.Context;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.base.db.AppDatabase;

import view.BaseListAdapter;

import java.util.List;

import app.db.dao.TranslationSessionDaoImpl;

import app.db.dao.DbCallable;

import app.db.PooledQuery;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import db.migrations.MigrationConstants;

import app.translation.adapter.TranslationRecordAdapter;

import translation2.HistoryConsumer;

import app.base.activity.BaseFragment;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

import app.delegate.ResultDispatcher;

public class TranslationHistoryFragment extends BaseFragment {
    public TranslationHistoryViewModel viewModel;
    public translation2.TranslationHistoryViewModel dataViewModel;
    public final TranslationRecordAdapter adapter;

    public TranslationHistoryFragment() {
        TranslationRecordAdapter adapter = new TranslationRecordAdapter();
        // The adapter starts outside selection mode.
        adapter.selectionMode = false;
        this.adapter = adapter;
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        // The holder goes into binding slot 7 and the adapter into slot 1, each only when the slot
        // is still empty.
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.translation_history), this.viewModel);
        TranslationHistoryHolder handler = new TranslationHistoryHolder(this);
        SparseArray variables = spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, handler);
        }
        if (variables.get(1) == null) {
            variables.put(1, this.adapter);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        this.viewModel = this.getViewModel(TranslationHistoryViewModel.class);
        this.dataViewModel = this.getViewModel(translation2.TranslationHistoryViewModel.class);
        // The data view model follows the fragment's own lifecycle, and its `historyLive` is
        // observed with the fragment as owner.
        this.getLifecycle().addObserver(this.dataViewModel);
    }

    @Override
    public final void initView() {
        // A zero change duration makes changed rows redraw without the change animation. This step
        // is skipped when the list has no item animator.
        RecyclerView.ItemAnimator alpha = ((TranslationHistoryBinding) this.binding).historyList.getItemAnimator();
        if (alpha != null) {
            alpha.setChangeDuration(0L);
        }

        Context context = this.requireContext();
        BaseListAdapter adapter = this.adapter;
        adapter.setEmptyView(context, R.layout.translation_empty_history);
        // The empty history layout is attached, but `setUseEmpty(false)` keeps it hidden.
        adapter.setUseEmpty(false);
        adapter.clickListener = new ResultDispatcher(this, 19);
        adapter.setLongClickListener(new SelectionListener(this, 3));
        // The callback runs every time `totalCount` changes, including when `refreshState` sets it
        // to 0.
        this.viewModel.totalCount.addOnPropertyChangedCallback(new TranslationHistoryChangeListener(this));
        this.dataViewModel.historyLive.observe(this, new ObserverDispatcher(this, 17));
        translation2.TranslationHistoryViewModel vm = this.dataViewModel;
        TranslationSessionDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).translationSessionRecordDao();
        // The query has zero bound arguments and returns all sessions, with the highest id first.
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM TranslationSessionRecord ORDER BY id DESC");

        Single task = Single.fromCallable(new DbCallable(16, dao, query)).subscribeOn(Schedulers.io());
        // Both consumers target the same data view model; the second argument selects the success
        // or error role.
        HistoryConsumer success = new HistoryConsumer(vm, 0);
        HistoryConsumer fail = new HistoryConsumer(vm, 1);
        CallbackObserver disposable = new CallbackObserver(success, fail, 1);
        task.subscribe(disposable);
        // The subscription is stored in the data view model's disposables.
        vm.disposables.add(disposable);

    }

    public static class TranslationHistoryViewModel extends ActivityViewModel {
        public final ObservableValue totalCount;
        public final ObservableValue selectedCount;
        public final ObservableValue isEditMode;
        public final ObservableValue hasItems;

        {
            // Counters start at 0, and the edit and has-items flags start false.
            Integer zero = 0;
            this.totalCount = new ObservableValue(zero);
            this.selectedCount = new ObservableValue(zero);
            Boolean falseV = Boolean.FALSE;
            this.isEditMode = new ObservableValue(falseV);
            this.hasItems = new ObservableValue(falseV);
        }
    }

    public final void setEditMode(boolean isEdit) {
        this.viewModel.isEditMode.set(Boolean.valueOf(isEdit));
        // The selected count is recomputed from the adapter each time edit mode is switched,
        // whether entering or leaving.
        this.viewModel.selectedCount.set(this.adapter.countSelected());
    }


    public final void refreshState() {
        // Both counters are reset to 0 and `hasItems` is recomputed from the adapter. For example,
        // with 3 listed sessions, `hasItems` becomes true while `totalCount` and `selectedCount`
        // both read 0.
        this.viewModel.totalCount.set(0);
        List items = this.adapter.getItems();
        this.viewModel.hasItems.set(Boolean.valueOf(!items.isEmpty()));
        this.viewModel.selectedCount.set(0);

    }
}
