/*
 * Shows the detail of one simultaneous-interpretation session, chosen by the SESSION_ID extra.
 * onPreCreate creates the local view model and gets SummaryViewModel and NetworkStateViewModel
 * from the provider, adding both as lifecycle observers. onSetupContent depends on those fields:
 * it observes four of their LiveData sources through DetailStateObserver with tags 0 to 3. It then
 * loads the session row on an IO thread and delivers the result to DetailCallbacks on the main
 * thread. updateStartButton derives canStart from the current status and the internet state.
 */
package com.dravelio.glasses.audio.translation.simultaneous.activity;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;


import app.db.PooledQuery;

import layout.LayoutSpec;




import android.util.SparseArray;


import com.dravelio.base.db.AppDatabase;

import prompter.KeyParserDispatcher;

import translation.dialogue.NetworkStateViewModel;

import app.db.dao.SimultaneousSessionQuery;
import app.db.dao.BondFlowManager;

import translation.SimultaneousAdapter;

import app.summary.SummaryViewModel;

import db.migrations.MigrationConstants;

import gyroconfig.ConfigSyncHelper;

import app.base.activity.LoaderBaseActivity;

import app.base.activity.ActivityViewModel;

import app.observable.ObservableValue;

import app.interpretation.DetailStateObserver;
import app.interpretation.DetailCallbacks;

public class SimultaneousDetailActivity extends LoaderBaseActivity {

    public static final int DEFAULT_MODE;
    public final SimultaneousAdapter clickHandler = new SimultaneousAdapter();
    public SimultaneousViewModel viewModel;
    public SummaryViewModel sessionStore;
    public NetworkStateViewModel transcriptViewModel;
    /**
     * Holds -1 when the intent has no SESSION_ID extra.
     */
    public int sessionId;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onSetupContent() {
        sessionId = getIntent().getIntExtra("SESSION_ID", -1);
        // A negative id skips all observers and the query, so the screen keeps the initial
        // view-model values.
        if (sessionId < 0) {
            return;
        }
        transcriptViewModel.internetState.observe(this, new DetailStateObserver(this, 0));
        sessionStore.statusData.observe(this, new DetailStateObserver(this, 1));
        sessionStore.scenesData.observe(this, new DetailStateObserver(this, 2));
        sessionStore.summaryText.observe(this, new DetailStateObserver(this, 3));
        // Look up the session by id and hand the mapped result to the detail callbacks
        BondFlowManager sessionDao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.database).simultaneousSessionDao();
        // The pool is asked for one bind argument, which fills the single "?" placeholder;
        // bindLong uses index 1 because SQLite arguments are 1-based.
        PooledQuery query = PooledQuery.obtain(1, "SELECT * FROM SimultaneousSession WHERE id = ?");
        query.bindLong(1, sessionId);
        io.reactivex.rxjava3.core.Single source = io.reactivex.rxjava3.core.Single.fromCallable(new SimultaneousSessionQuery(sessionDao, query, 1));
        KeyParserDispatcher mapper = new KeyParserDispatcher(24);
        // Nothing runs until subscribe: fromCallable then runs the query on the IO scheduler,
        // flatMap passes the row through the mapper, and observeOn delivers the result on the main
        // thread so the callbacks can touch views.
        Single result = source.flatMap(mapper::apply).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        DetailCallbacks callbacks = new DetailCallbacks(this);
        result.subscribe(callbacks);
    }

    @Override
    public final void onPreCreate() {
        // The local model is created directly, while the other two come from the provider.
        viewModel = new SimultaneousViewModel();
        ConfigSyncHelper provider = taskQueue;
        sessionStore = provider.getViewModel(this, SummaryViewModel.class);
        getLifecycle().addObserver(sessionStore);
        transcriptViewModel = provider.getViewModel(this, NetworkStateViewModel.class);
        getLifecycle().addObserver(transcriptViewModel);
    }

    public final void updateStartButton() {
        int currentStatus = (Integer) viewModel.status.mValue;
        // Only status 10 or 13 qualifies, and status starts at 10; for example, status 13 gives
        // statusAllowed true and status 11 gives false; a null status throws NullPointerException
        // on unboxing.
        boolean statusAllowed = currentStatus == 10 || currentStatus == 13;

        boolean networkAvailable =
                Boolean.TRUE.equals(transcriptViewModel.internetState.getValue());

        viewModel.canStart.set(!networkAvailable && statusAllowed);
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec config = new LayoutSpec(R.layout.simultaneous_detail, viewModel);
        ActivityTimestamp timestamp = new ActivityTimestamp(this);
        // Register binding variables 7 and 1 unless they are already set
        SparseArray bindingParams = config.bindingParams;
        // Slots 7 and 1 are filled only when empty, so values already in them are kept.
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, timestamp);
        }
        if (bindingParams.get(1) == null) {
            bindingParams.put(1, this.clickHandler);
        }
        return config;
    }

    public static class SimultaneousViewModel extends ActivityViewModel {
        public final ObservableValue sourceText = new ObservableValue("");
        public final ObservableValue targetText = new ObservableValue("");
        public final ObservableValue resultText = new ObservableValue("");
        public final ObservableValue sessionStatus = new ObservableValue(0);
        public final ObservableValue status = new ObservableValue(10);
        public final ObservableValue errorText = new ObservableValue("");
        public final ObservableValue canStart = new ObservableValue(Boolean.FALSE);
    }
}
