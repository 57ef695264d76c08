/*
 * Lets the user search for a navigation destination while showing the stored history of picked
 * places, and hands chosen places to the navigation coordinator. Text from the two inputs reaches
 * performSearch, which runs a fixed order of checks and, for a real new query, schedules a 450 ms
 * timer whose task calls search; each scheduling cancels the previous one. A generation counter
 * together with lastQuery and lastFocused forms the token of the newest query, and isCurrent drops
 * work whose token no longer matches. Every Rx subscription goes into one CompositeDisposable that
 * onDestroy disposes; the list view swaps between the history adapter and the search adapter.
 */
package com.dravelio.glasses.device.navigation.ui;

import com.dravelio.glasses.R;
import nav.Destination;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Observable;

import app.db.PooledQuery;

import app.binding.ResultConsumer;

import app.databinding.NavigationSearchBinding;

import app.binding3.MediaUtils;

import app.media.inspiration2.MultiTypeAdapter;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.delegate.DelegateHolder;
import app.delegate.NavCoordinator;
import app.delegate.NavProviderFactory;
import app.delegate.NavViewModel;
import app.delegate.ResultDispatcher;
import app.delegate.RouteFallbackFunction;

import app.db.dao.DbCallable;
import app.db.dao.NavPoiHistoryDaoImpl;
import app.db.dao.RecordUpdateTask;

import app.device.ToastUtils;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.functions.Functions;

import layout.LayoutSpec;

import app.location.LocationSource;

import app.log.AppLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.navigation2.Waypoint;

import app.navigation.callback.ClearSearchFlagRunnable;
import app.navigation.callback.DispatchingHandler;
import app.navigation.callback.NavSearchCallback;
import app.navigation.callback.SearchEditorActionListener;
import app.navigation.callback.SearchFocusListener;
import app.navigation.callback.SearchObserver;
import app.navigation.callback.SearchTextWatcher;
import app.navigation.callback.TimeSyncTask;

import app.observable.ObservableValue;

import app.rx.CallbackObserver;
import app.rx.ConsumerObserver;

import db.migrations.MigrationConstants;

import io.reactivex.rxjava3.schedulers.Schedulers;

import gyroconfig.ConfigSyncHelper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.base.db.bean.NavPoiHistory;

import android.text.Editable;
import android.util.SparseArray;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 导航目的地搜索页面；输入经过短暂延迟后才发起搜索。
 */
public class NavigationSearchActivity extends LoaderBaseActivity {
    /**
     * 搜索页面的本地状态
     */
    public static class SearchCallbacks extends ActivityViewModel {
        /** 默认提示文本是否已写入 **/
        public boolean initialized = false;
        /** 上层输入框内容 */
        public final ObservableValue primaryInput = new ObservableValue("");
        /** 下层输入框内容 **/
        public final ObservableValue secondaryInput = new ObservableValue("");

        /**
         * Both lists start empty and immutable; showHistory hands historyList to the history
         * adapter as it is.
         */
        public final ObservableValue historyList = new ObservableValue(Collections.emptyList());
        public final ObservableValue searchResults = new ObservableValue(Collections.emptyList());

        /**
         * These flags start false and are toggled by showHistory, showResults and search.
         */
        public final ObservableValue emptyVisible = new ObservableValue(false);
        public final ObservableValue errorVisible = new ObservableValue(false);

        public final ObservableValue progressVisible = new ObservableValue(false);
        /** Whether the stored history holds any place. */
        public final ObservableValue hasResults = new ObservableValue(false);
    }

    /**
     * Assigned in the static initializer rather than inline, so it is not a compile-time constant.
     */
    public static final int STATE_NONE;
    private static final long SEARCH_DELAY_MS = 450L;

    public SearchCallbacks viewModel;
    public NavViewModel navViewModel;
    public NavCoordinator coordinator;

    public MultiTypeAdapter historyAdapter;
    public MultiTypeAdapter searchAdapter;
    public NavigationSearchBinding binding;
    public ConsumerObserver pendingSearch;

    /** Set when a place is picked as destination; the route that arrives then closes the page. */
    public boolean showingRoutes = false;
    /**
     * Reset by nextGeneration whenever the query token changes, so a newer query starts from a
     * clean state.
     */
    public boolean searchInFlight = false;
    public boolean autoSelect = false;
    public boolean searchSuppressed = false;
    /**
     * Incremented once per new query token; scheduled and location work carries the value it was
     * started with and is ignored once this moves on.
     */
    public long searchGeneration = 0L;
    public String lastQuery = "";
    public boolean lastFocused = false;
    /** Which of the two inputs holds the focus (at most one). */
    public boolean originFocused = false;
    public boolean destinationFocused = false;
    public boolean hasSearched = false;
    public boolean lastRemote = false;
    public boolean dirty = false;
    public boolean finished = false;
    public final CompositeDisposable disposables = new CompositeDisposable();

    static {
        STATE_NONE = 0;
    }

    @Override
    public final void onPreCreate() {
        ConfigSyncHelper helper = taskQueue;
        // Both view models come from the same helper, so they are kept by it rather than created
        // anew with each call.
        viewModel = helper.getViewModel(this, SearchCallbacks.class);
        navViewModel = helper.getViewModel(this, NavViewModel.class);
        coordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.navigation_search), viewModel);
        NavigationSearchHolder holder = new NavigationSearchHolder(this);
        SparseArray variables = spec.bindingParams;
        // The holder goes into binding variable slot 7 only if nothing is there yet, so an
        // existing entry is kept.
        if (variables.get(7) == null) {
            variables.put(7, holder);
        }
        return spec;
    }

    @Override
    public final void onSetupContent() {
        binding = (NavigationSearchBinding) loaderManager;
        // The flag lives in the view model, so the default text is written only on the first setup
        // and not again after a recreation that keeps the model.
        if (!viewModel.initialized) {
            // 写入默认提示文本
            viewModel.primaryInput.set(getString(R.string.navigation_my_location));
            viewModel.initialized = true;
        }
        // 定位服务不可用时跳过位置订阅
        locationSetup: {
            LocationSource locationProvider;
            try {
                locationProvider = NavProviderFactory.getInstance().getActiveProvider();
            } catch (Throwable ignored) {
                // If the provider cannot be obtained, the labeled break skips the whole location
                // subscription and setup goes on with the history list.
                break locationSetup;
            }
            Single locationStream = locationProvider.getLocationStream();
            RouteFallbackFunction fallback = new RouteFallbackFunction(locationProvider, 3);
            // A failed location stream falls back to RouteFallbackFunction; the work runs on the
            // io scheduler and its result arrives on the main thread.
            Single located = locationStream.onErrorResumeNext(fallback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
            CallbackObserver locationObserver = new CallbackObserver(new NavSearchCallback(this, 3), new DispatchingHandler(4), 1);
            located.subscribe(locationObserver);
            disposables.add(locationObserver);
        }
        historyAdapter = new MultiTypeAdapter(1);
        // The adapter gets the current history at once, before the database query below has
        // returned.
        historyAdapter.submitList((List) viewModel.historyList.mValue, null);
        historyAdapter.host = new NavigationSearchRef(this);

        searchAdapter = new MultiTypeAdapter(2);
        searchAdapter.host = new NavSearchCallback(this, 0);
        binding.list.setLayoutManager(new LinearLayoutManager(this));
        binding.list.setAdapter(historyAdapter);
        showHistory();
        NavPoiHistoryDaoImpl dao = ((AppDatabase) MigrationConstants.DEFAULT_SPEC.target).navPoiHolder();
        // Loads at most the 20 most recent places, newest first by savedAt.
        PooledQuery query = PooledQuery.obtain(0, "SELECT * FROM NavPoiHistory ORDER BY savedAt DESC LIMIT 20");
        Single history = Single.fromCallable(new DbCallable(8, dao, query))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        CallbackObserver historyObserver = new CallbackObserver(new NavSearchCallback(this, 2), new DispatchingHandler(6), 1);
        history.subscribe(historyObserver);
        disposables.add(historyObserver);
        binding.searchInput.setOnFocusChangeListener(new SearchFocusListener(this, 0));
        binding.historyInput.setOnFocusChangeListener(new SearchFocusListener(this, 1));
        // 注册监听期间不触发搜索
        searchSuppressed = true;
        binding.searchInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        binding.historyInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        binding.getRoot().post(new ClearSearchFlagRunnable(this, 1));
        binding.searchInput.setOnEditorActionListener(new SearchEditorActionListener(this, 0));
        binding.historyInput.setOnEditorActionListener(new SearchEditorActionListener(this, 1));
        // Place results, routes and the end state from the coordinator are observed with this
        // activity as lifecycle owner, so delivery follows the page's lifecycle.
        coordinator.poiLive.observe(this, new SearchObserver(this, 0));
        coordinator.routeLive.observe(this, new SearchObserver(this, 1));
        coordinator.terminalState.observe(this, new SearchObserver(this, 2));
    }

    @Override
    public final void onDestroy() {
        // The pending timer is cancelled and removed before the whole composite is disposed.
        cancelPendingSearch();
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * 安排一次短延迟搜索；新输入会覆盖旧延迟，避免逐字发请求。
     */
    public static void performSearch(final NavigationSearchActivity activity, final Editable s, final boolean focused) {
        if (activity.searchSuppressed) {
            return;
        }
        final String raw = s == null ? "" : s.toString().trim();
        final String normalized = MediaUtils.normalizeText(raw);
        // Computed before nextGeneration, which overwrites lastQuery and lastFocused; once they
        // are updated this comparison would be meaningless.
        final boolean sameQuery = activity.hasSearched && normalized.equals(activity.lastQuery)
            && focused == activity.lastFocused;
        // The token is advanced before the early exits, so even clearing the input makes an older
        // scheduled or running search stale.
        final long generation = activity.nextGeneration(normalized, focused, false);
        if (raw.isEmpty()) {
            activity.cancelPendingSearch();
            activity.showHistory();
            return;
        }
        // Text equal to the default location label is treated like an empty field and shows the
        // history.
        if (activity.getString(R.string.navigation_my_location).equals(raw)) {
            activity.cancelPendingSearch();
            activity.showHistory();
            return;
        }
        if (normalized.isEmpty()) {
            activity.cancelPendingSearch();
            activity.clearResults();
            return;
        }
        final SearchCallbacks viewModel = activity.viewModel;
        // The field being edited is picked by the focus flag: secondaryInput when true,
        // primaryInput otherwise.
        final String currentInput = (String) (focused ? viewModel.secondaryInput : viewModel.primaryInput).mValue;
        // When the typed text matches the value stored for that field, ignoring case after
        // normalization, results are cleared instead of searching again.
        if (isSameNormalized(raw, currentInput)) {
            activity.cancelPendingSearch();
            activity.clearResults();
            return;
        }
        if (sameQuery) {
            // 同一查询已在等待或进行中，不再重复安排
            return;
        }
        // The older timer is cancelled first, so at most one delayed search is pending; fast
        // typing restarts the 450 ms wait with each keystroke.
        activity.cancelPendingSearch();
        Observable timer = Observable.timer(SEARCH_DELAY_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread());
        TimeSyncTask task = new TimeSyncTask(activity, raw, normalized, focused, generation);
        DispatchingHandler errorHandler = new DispatchingHandler(7);
        Action onComplete = Functions.EMPTY_ACTION;
        ConsumerObserver observer = new ConsumerObserver(task, errorHandler, onComplete);
        timer.subscribe(observer);
        // Kept apart from the composite so cancelPendingSearch can dispose this single timer.
        activity.pendingSearch = observer;
        activity.disposables.add(observer);
    }

    public static boolean isSameNormalized(final String input, final String selected) {
        // Null or blank input never matches; for example, "Park" and "park" are equal once both
        // are normalized, while two empty strings are not.
        if (input == null || selected == null) {
            return false;
        }
        final String normalizedInput = MediaUtils.normalizeText(input);
        final String normalizedSelected = MediaUtils.normalizeText(selected);
        return !normalizedInput.isEmpty() && !normalizedSelected.isEmpty() && normalizedInput.equalsIgnoreCase(normalizedSelected);
    }

    public final void cancelPendingSearch() {
        if (pendingSearch != null && !pendingSearch.isDisposed()) {
            // The timer is disposed and then removed from the composite, so the composite does not
            // grow with cancelled timers during typing.
            DisposableHelper.dispose(pendingSearch);
        }
        if (pendingSearch != null) {
            disposables.delete(pendingSearch);
        }
        pendingSearch = null;
    }

    public final void search(final String raw, final String normalized, final boolean remote, final boolean auto, final long generation) {
        // Drops a call whose token is outdated, for example a timer that fires after the text was
        // changed again.
        if (!isCurrent(normalized, generation, remote)) {
            return;
        }
        lastRemote = remote;
        searchInFlight = true;
        this.autoSelect = auto;
        viewModel.progressVisible.set(Boolean.TRUE);
        // When the coordinator already has a location, the search goes straight to it; otherwise
        // the location is fetched first and the query token travels with it.
        if (coordinator.located) {
            // 位置已就绪时直接交给导航协调器搜索
            viewModel.progressVisible.set(Boolean.TRUE);
            NavCoordinator activeCoordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
            activeCoordinator.searchPoi(new Destination(raw, raw, 1), 1);
            return;
        }
        LocationSource locationProvider;
        try {
            locationProvider = NavProviderFactory.getInstance().getActiveProvider();
        } catch (Throwable t) {
            // Without a provider the search ends here: flags and the progress bar are reset and
            // the user sees a no-route message.
            AppLog.logWarnDefault("navSearch, searchPoi locationProvider unavailable: " + t);
            searchInFlight = false;
            viewModel.progressVisible.set(Boolean.FALSE);
            ToastUtils.showToast(this, R.string.navigation_no_route);
            return;
        }
        Single located = locationProvider.getLocationStream().onErrorResumeNext(new RouteFallbackFunction(locationProvider, 3))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        // The location result and its error are handled by objects that carry the generation, so a
        // reply for an old query can be checked against the current token.
        TimeSyncTask task = new TimeSyncTask(this, generation, normalized, remote, raw);
        ResultConsumer errorConsumer = new ResultConsumer(this, generation, normalized, remote);
        CallbackObserver observer = new CallbackObserver(task, errorConsumer, 1);
        located.subscribe(observer);
        disposables.add(observer);
    }

    public final void saveHistory(final Waypoint result) {
        long now = System.currentTimeMillis();
        NavPoiHistory entity = new NavPoiHistory();
        // Waypoint's creators pass the poi id, name and address into its name, address and placeId
        // fields, and the distance into count.
        entity.setPoiId(result.name);
        entity.setName(result.address);
        entity.setAddress(result.placeId);
        entity.setLat(result.latitude);
        entity.setLng(result.longitude);
        entity.setDistanceMeters(result.count);
        entity.setProviderSource(result.provider.name());
        entity.setSavedAt(now);
        AppDatabase db = (AppDatabase) MigrationConstants.DEFAULT_SPEC.target;
        NavPoiHistoryDaoImpl dao = db.navPoiHolder();

        // The update step runs first on the io scheduler; its result feeds into the step that
        // handles the new entity, and both finish on the main thread.
        RecordUpdateTask update = new RecordUpdateTask(dao, now, result.latitude, result.longitude);
        Single updateTask = Single.fromCallable(update);
        ResultDispatcher insert = new ResultDispatcher(entity, 11);
        Single save = updateTask.flatMap(insert)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
        // The outcome is only handed to dispatching handlers; the page does not wait for the save
        // to finish.
        CallbackObserver observer = new CallbackObserver(new DispatchingHandler(8), new DispatchingHandler(9), 1);
        save.subscribe(observer);
        disposables.add(observer);
    }

    public final void clearResults() {
        List results = Collections.emptyList();
        viewModel.searchResults.set(results);
        showResults(results);
    }

    public final void showHistory() {
        viewModel.emptyVisible.set(Boolean.FALSE);
        viewModel.progressVisible.set(Boolean.FALSE);
        // The adapter is swapped only when another one is attached, so repeated calls just submit
        // the new list.
        if (binding.list.getAdapter() != historyAdapter) {
            binding.list.setAdapter(historyAdapter);
        }
        historyAdapter.submitList((List) viewModel.historyList.mValue, null);
    }

    public final void showResults(final List results) {
        viewModel.emptyVisible.set(Boolean.TRUE);
        viewModel.progressVisible.set(Boolean.FALSE);
        if (binding.list.getAdapter() != searchAdapter) {
            binding.list.setAdapter(searchAdapter);
        }
        searchAdapter.submitList(results, null);
    }

    public final boolean isCurrent(final String normalized, final long generation, final boolean focused) {
        // All three must match the newest token; a change to the text or to the focused field
        // makes older work invalid.
        return generation == searchGeneration
            && normalized.equals(lastQuery)
            && focused == lastFocused;
    }

    /**
     * Runs code that may change input text without starting searches; the flag is cleared through
     * a posted runnable even if the code throws, so watcher calls made during the run are ignored.
     */
    public final void runWithoutSearch(final Runnable runnable) {
        searchSuppressed = true;
        try {
            runnable.run();
        } finally {
            binding.getRoot().post(new ClearSearchFlagRunnable(this, 0));
        }
    }

    public final long nextGeneration(final String normalized, final boolean focused, final boolean remote) {
        // For example, with lastQuery "cafe", lastFocused false and generation 3, calling with
        // "cafe", false, false returns 3 unchanged, while "cafes" resets the flags and returns 4;
        // remote true always advances it.
        if (remote || !hasSearched || !normalized.equals(lastQuery) || focused != lastFocused) {
            hasSearched = true;
            lastQuery = normalized;
            lastFocused = focused;
            searchGeneration++;
            searchInFlight = false;
            autoSelect = false;
            // When the coordinator's origin type is 1, its search sequence is also advanced, so a
            // place search it has already started is treated as outdated.
            if (coordinator.originType == 1) {
                AppLog.logInfoDefault("navCoord, invalidate app poi search, generation=" + (coordinator.searchSeq += 1L));
            }
        }
        return searchGeneration;
    }
}
