/*
 * Shows the saved chunks of one translation session. `initView` configures the adapter and
 * observes the detail view model's live data. When arguments are present, it queries the chunk
 * table for the `sessionId` argument on the io scheduler and hands the rows to the view model
 * through `ResultDispatcher`. That view model is added as a lifecycle observer, and the query's
 * subscription is added to its disposables.
 */
package com.dravelio.glasses.audio.translation.waveguide.ui;

import app.ai.history.ObserverDispatcher;


import com.dravelio.glasses.R;
import layout.LayoutSpec;

import android.content.Context;
import android.os.BaseBundle;
import android.util.SparseArray;


import com.dravelio.base.db.AppDatabase;

import view.BaseListAdapter;

import app.db.dao.TaggedDelegate;

import app.translation.adapter.TranslationMessageAdapter;

import translation2.TranslationViewModel;

import app.db.PooledQuery;

import app.db.dao.DbCallable;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.log.AppLog;

import db.migrations.MigrationConstants;

import app.delegate.ResultDispatcher;

import app.rx.CallbackObserver;

import selbetix.TranslationHistoryHolder;

import app.base.activity.BaseFragment;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

public class TranslationHistoryDetailFragment extends BaseFragment {
    public TranslationHistoryDetailViewModel viewModel;
    public TranslationViewModel detailViewModel;
    public final TranslationMessageAdapter adapter;

    public TranslationHistoryDetailFragment() {
        this.adapter = new TranslationMessageAdapter();
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        // The holder goes into binding slot 7 and the adapter into slot 1, each only when the slot
        // is still empty.
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.translation_history_detail), this.viewModel);
        TranslationHistoryHolder holder = new TranslationHistoryHolder(this);
        SparseArray variables = spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        if (variables.get(1) == null) {
            variables.put(1, this.adapter);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        this.viewModel = this.getViewModel(TranslationHistoryDetailViewModel.class);
        this.detailViewModel = this.getViewModel(TranslationViewModel.class);
        // `detailViewModel` follows the fragment's own lifecycle, and its `liveData` is observed
        // with the fragment as owner rather than the view lifecycle owner.
        this.getLifecycle().addObserver(this.detailViewModel);
    }

    @Override
    public final void initView() {
        Context context = this.requireContext();
        BaseListAdapter adapter = this.adapter;
        // The empty layout is attached, but `setUseEmpty(false)` keeps it hidden, so a session
        // with no chunks shows a blank list.
        adapter.setEmptyView(context, R.layout.translation_empty_messages);
        adapter.setUseEmpty(false);
        this.detailViewModel.liveData.observe(this, new ObserverDispatcher(this, 16));
        BaseBundle bundle = this.getArguments();

        // Without arguments no query runs, and the list stays as it is.
        if (bundle != null) {
            // `Bundle.getLong` returns 0 when the key is absent, so a missing id queries session
            // 0.
            long sessionId = bundle.getLong("sessionId");
            AppLog.logMessage("DialogueHistoryDetailFragment, initView sessionId = " + sessionId);
            TranslationViewModel vm = this.detailViewModel;
            TaggedDelegate dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).translationChunkRecordDao();
            // The placeholder gets the session id and filters chunks by session; rows come in
            // the order they were saved, so the first is the session's start (the header time).
            PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM TranslationChunkRecord WHERE sessionId = ? ORDER BY id ASC");
            query.bindLong(1, sessionId);

            // The query runs on the io scheduler, and `ResultDispatcher` passes the loaded rows to
            // the detail view model.
            Single task = Single.fromCallable(new DbCallable(15, dao, query)).subscribeOn(Schedulers.io());
            ResultDispatcher success = new ResultDispatcher(vm, 16);
            Consumer<Throwable> fail = Functions.ON_ERROR_MISSING;
            CallbackObserver disposable = new CallbackObserver(success, fail, 1);
            task.subscribe(disposable);
            // The subscription is stored in the view model's disposables, alongside the work the
            // view model owns.
            vm.disposables.add(disposable);
        }

    }

    public static class TranslationHistoryDetailViewModel extends ActivityViewModel {
        public final ObservableValue sourceLanguage;
        public final ObservableValue targetLanguage;
        public final ObservableValue isLoading;

        {
            // All three values start as empty strings.
            this.sourceLanguage = new ObservableValue("");
            this.targetLanguage = new ObservableValue("");
            this.isLoading = new ObservableValue("");
        }
    }
}
