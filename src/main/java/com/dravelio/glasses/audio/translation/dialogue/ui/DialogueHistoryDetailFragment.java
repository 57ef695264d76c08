/*
 * Shows one stored dialogue session's messages in read-only form. initViewModel ties the
 * DialogueViewModel presenter to the fragment lifecycle, then initView watches its stateHolder and
 * starts a background query for the session's DialogueRecord rows. The result goes to the
 * presenter, not to this fragment, and the presenter's state reaches the page through
 * ObserverDispatcher code 12. getLayoutSpec binds the holder in slot 7 and the adapter in slot 1
 * when those slots are empty.
 */
package com.dravelio.glasses.audio.translation.dialogue.ui;

import app.dialogue.DialogueAdapter;

import android.content.Context;
import android.os.BaseBundle;
import android.util.SparseArray;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;

import com.dravelio.base.db.AppDatabase;

import app.rx.CallbackObserver;

import app.db.dao.DbCallable;
import app.db.dao.DialogueRecordDaoImpl;

import com.dravelio.glasses.R;
import db.migrations.MigrationConstants;

import dialogue.DialogueHistoryDetailFragmentHolder;

import io.reactivex.rxjava3.internal.functions.Functions;

import io.reactivex.rxjava3.functions.Consumer;

import app.delegate.ResultDispatcher;

import layout.LayoutSpec;

import app.log.AppLog;

import app.observable.ObservableValue;

import app.ai.history.ObserverDispatcher;

import app.db.PooledQuery;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import translation.dialogue.DialogueViewModel;


public class DialogueHistoryDetailFragment extends BaseFragment {
    public DialogueHistoryDetailViewModel viewModel;
    public DialogueViewModel detailPresenter;
    public final DialogueAdapter detailAdapter = new DialogueAdapter();

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(DialogueHistoryDetailViewModel.class);
        detailPresenter = getViewModel(DialogueViewModel.class);
        getLifecycle().addObserver(detailPresenter);
    }

    @Override
    public final void initView() {
        Context context = requireContext();
        detailAdapter.setEmptyView(context, R.layout.translation_empty_messages);
        // Unlike the live dialogue page, the empty view is set but not used here.
        detailAdapter.setUseEmpty(false);
        // Bound to the fragment's lifecycle rather than the view's, so the observer stays until
        // the fragment is destroyed.
        detailPresenter.stateHolder.observe(this, new ObserverDispatcher(this, 12));
        BaseBundle arguments = getArguments();
        // With no arguments no query runs, and the adapter keeps whatever it holds.
        if (arguments != null) {
            // A missing sessionId key reads as 0L in Bundle.getLong, so the query then runs for
            // session 0.
            long sessionId = arguments.getLong("sessionId");
            String logMessage = "DialogueHistoryDetailFragment, initView sessionId = " + sessionId;
            AppLog.logMessage(logMessage);
            DialogueViewModel presenter = this.detailPresenter;
            DialogueRecordDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).dialogueRecordDao();
            // One bind argument; rows come back in id order, oldest first.
            PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM DialogueRecord WHERE sessionId = ? ORDER BY id ASC");
            query.bindLong(1, sessionId);
            // The query runs on the io scheduler, and with no observeOn the presenter's consumer
            // (ResultDispatcher code 2) is called on that io thread as well.
            Single result = Single.fromCallable(new DbCallable(2, dao, query)).subscribeOn(Schedulers.io());
            ResultDispatcher consumer = new ResultDispatcher(presenter, 2);
            Consumer<Throwable> onError = Functions.ON_ERROR_MISSING;
            CallbackObserver observer = new CallbackObserver(consumer, onError, 1);
            result.subscribe(observer);
            // Kept in the presenter's disposables, so the query's lifetime follows the presenter
            // rather than this fragment.
            presenter.disposables.add(observer);
        }
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.dialogue_history_item), viewModel);
        DialogueHistoryDetailFragmentHolder holder = new DialogueHistoryDetailFragmentHolder(this);
        SparseArray variables = spec.bindingParams;
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        if (variables.get(1) == null) {
            variables.put(1, detailAdapter);
        }
        return spec;
    }

    public static class DialogueHistoryDetailViewModel extends ActivityViewModel {
        public final ObservableValue messages = new ObservableValue("");

    }
}
