/*
 * Runs one navigation flow as a view model: it searches for places, requests routes to the one the
 * user picks, starts a navigation session on the chosen route and ends it, and publishes progress
 * through LiveData fields. Every state change goes through dispatch, which asks
 * AppUtils.nextNavigationState for the next RouteState, updates timing and then publishes the
 * result. searchPoi, startNavigation and onProviderError read state right after dispatching to
 * decide what to do next. Providers come from the NavProviderFactory singleton. Asynchronous
 * results arrive on the main thread, and their subscriptions stay in disposables or
 * routeSubscriptions until onCleared.
 */
package app.delegate;

import io.reactivex.rxjava3.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.rxjava3.internal.subscribers.LambdaSubscriber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import nav.Destination;

import app.binding.BleSessionHolder;

import app.navigation.NavTiming;

import packet.PacketBuilder;

import app.bluetooth.AiModule;

import app.bluetooth.BtConnectionRegistry;

import android.os.Looper;

import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import app.base.activity.ActivityViewModel;

import app.binding3.MediaUtils;

import app.bridge3.NavBleSender;

import app.db.dao.BondFlowManager;

import app.device.ToastUtils;

import app.live.VersionedLiveData;

import app.log.AppLog;

import app.navigation2.LocationUpdate;

import app.navigation2.MapProvider;

import app.navigation2.Route;

import app.navigation2.RouteError;

import app.navigation2.RouteState;

import app.navigation2.TravelMode2;

import app.navigation2.Waypoint;

import app.state3.ActiveState;

import app.state3.CompletedState;

import app.state3.DisabledState;

import app.state3.FailedState;

import app.state3.PendingState;

import app.state3.ReadyState;

import app.state3.WaitingState;

import app.location.LocationSource;

import app.location.MockLocationSource;

import app.util3.AppUtils;

import com.google.protobuf.MiscHelpers;

import com.dravelio.glasses.conn.protos.NavEndSummary;

import java.io.IOException;

import java.util.Collections;

import java.util.EnumSet;

import java.util.List;

import java.util.Map;

import navigation.NavigationConsumer;

import navigation.NavigationSession;

import remote.BindingAdapters;

import shapes.PointFactory;

import shapes.BoundsFactory;

public class NavCoordinator extends ActivityViewModel {

    // ===== LiveData Outputs =====
    public final MutableLiveData<RouteState> stateLive = new MutableLiveData<>(RouteState.IDLE);
    /**
     * Set to true by startNavigation whenever dispatch reaches NAVIGATING, even when no session
     * could be built.
     */
    public final VersionedLiveData navStarted = new VersionedLiveData();
    /**
     * Set to true as the last step of cancel, after the device has been notified and the session
     * stopped.
     */
    public final VersionedLiveData cancelEvent = new VersionedLiveData();
    /**
     * Receives the RouteError that ended or aborted a flow: CANCELED, NO_POI_FOUND, a provider
     * error or ROUTE_RECOVERY_FAILED.
     */
    public final VersionedLiveData terminalState = new VersionedLiveData();
    public final VersionedLiveData poiEvents = new VersionedLiveData();
    /**
     * Reset to an empty list when searchPoi starts over from a failed, canceled or route-selection
     * state.
     */
    public final MutableLiveData<List<Route>> routeLive = new MutableLiveData<>(Collections.emptyList());
    public final MutableLiveData<List<Waypoint>> poiLive = new MutableLiveData<>(Collections.emptyList());

    // ===== Internal State =====
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Written only inside synchronized dispatch; stateLive follows it, possibly later when the
     * value is posted from a background thread.
     */
    public volatile RouteState state = RouteState.IDLE;

    /**
     * Locked on itself for every read and write here, and handed to the location-stream subscriber
     * in startNavigation. startRealtime and endRealtime use -1 to mean "not set".
     */
    public final NavTiming timing = new NavTiming();

    /**
     * selectRoute bounds its index by this list, so an empty list makes every selection a no-op.
     */
    public volatile List<Waypoint> poiList = Collections.emptyList();
    public volatile List<Route> routes = Collections.emptyList();

    public final NavBleSender sender;
    /**
     * Changed only through setOrigin; until it accepts a fix, these stay 0 and located stays
     * false.
     */
    public volatile double originLat = 0, originLng = 0;
    public volatile boolean located = false;
    public volatile String lastQuery = null;
    /**
     * Incremented once per searchPoi call, and the new value is given to both PoiResultConsumer
     * instances of that request.
     */
    public volatile long searchSeq = 0;
    public Destination destination;
    public volatile Waypoint selectedWaypoint;
    public TravelMode2 travelMode;
    /**
     * 当前导航会话 — 每次 startNavigation() 重建
     */
    public NavigationSession navSession;
    public CompositeDisposable routeSubscriptions;
    /**
     * -1 means none chosen; currentRoute treats any negative value as 0.
     */
    public int routeIndex = -1;
    public volatile LocationUpdate routeInfo;
    /**
     * startNavigation copies this into navSession.active.
     */
    public boolean pendingRestart = true;
    /** The navigation screen's sound switch; a new session starts with it. */
    public volatile boolean optionEnabled;
    /** 导航来源，由 searchPoi 设置 */
    public volatile int originType = 1;

    public NavCoordinator() {
        super();
        // The -1 markers make durationS return 0 until the first move into NAVIGATING records a
        // start time.
        timing.startRealtime = -1L;
        timing.endRealtime = -1L;
        sender = new NavBleSender();
    }

    /**
     * 停止当前激活的 MockLocationSource。
     */
    public static void stopMock() {
        // Catching Throwable also covers getInstance throwing IllegalStateException before the
        // factory is set.
        try {
            LocationSource provider = NavProviderFactory.getInstance().getActiveProvider();
            if (provider instanceof MockLocationSource) {
                ((MockLocationSource) provider).reset();
            }
        } catch (Throwable _ignored) {
            // 非 fatal
        }
    }

    /**
     * Finds the route provider for the preferred map provider in registry.secondary and asks it
     * for routes from the stored origin to the waypoint, for drive, bike and walk in one request.
     * Any lookup failure, including an uninitialized factory or an unmapped provider, goes to
     * onProviderError and no request is sent.
     */
    public final void requestRoutes(Waypoint wp) {

        BoundsFactory p;
        try {
            BondFlowManager registry = (BondFlowManager) NavProviderFactory.getInstance().providerRegistry;
            MapProvider _provider = registry.getPreferredMapProvider();
            p = (BoundsFactory) ((Map) registry.secondary).get(_provider);
            if (p == null)
                throw new NavProviderException(RouteError.PROVIDER_UNAVAILABLE);
        } catch (Throwable e) {
            onProviderError(e);
            return;
        }

        EnumSet<TravelMode2> modes = EnumSet.of(TravelMode2.DRIVE, TravelMode2.BIKE, TravelMode2.WALK);

        Single request = p.createBounds(originLat, originLng, wp.latitude, wp.longitude, modes)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        // The first consumer handles the result and the second the error. Adding the observer to
        // disposables lets onCleared cancel a pending request.
        ConsumerSingleObserver observer = new ConsumerSingleObserver(new RouteEventConsumer(this, 7), new RouteEventConsumer(this, 0));
        request.subscribe(observer);
        disposables.add(observer);
    }

    /**
     * The state is moved first, so updateTiming can freeze the end time before sendEndSummary
     * reads the duration. Then the UI gets CANCELED and the device gets session control 2 plus the
     * summary. Only after that are the session and the mock stopped.
     */
    public final void cancel(String source) {
        AppLog.logInfoDefault("navCoord, cancel requested, source=" + source
                + ", currentState=" + state
                + ", currentOrigin=" + MiscHelpers.navOriginName(originType));
        dispatch(ReadyState.INSTANCE);
        terminalState.postValue(RouteError.CANCELED);
        NavBleSender.sendSessionCtrl(2);
        sendEndSummary(RouteError.CANCELED);
        if (navSession != null) navSession.dispose();
        stopMock();
        cancelEvent.postValue(true);
    }

    /**
     * Synchronized so that reading the old state, computing the next one, updating timing and
     * writing state happen as one step across threads. setValue is allowed only on the main
     * thread, so other threads use postValue. Any failure of the Looper check falls back to
     * postValue.
     */
    public final synchronized void dispatch(BindingAdapters event) {
        RouteState oldState = state;
        RouteState newState = AppUtils.nextNavigationState(state, event);

        if (newState != state) {
            // Gets both the old and the new state, because updateTiming tells a resume from a
            // first start by the old state.
            updateTiming(oldState, newState);
            state = newState;
            boolean onMainThread;
            try {
                onMainThread = Looper.myLooper() == Looper.getMainLooper();
            } catch (Throwable e) {
                onMainThread = false;
            }
            if (onMainThread) {
                stateLive.setValue(newState);
            } else {
                stateLive.postValue(newState);
            }
            AppLog.logInfoDefault("navCoord, dispatch " + event.getClass().getSimpleName() + ": " + oldState + " -> " + newState);
        } else {
            AppLog.logInfoDefault("navCoord, dispatch " + event.getClass().getSimpleName() + ": " + oldState + " (no transition)");
        }
    }

    /**
     * Builds a NavEndSummary from the cause and from the distance and duration measured so far. It
     * writes the summary as a packet over GATT only while BleSessionHolder reports a connection;
     * otherwise it is only logged.
     */
    public final void sendEndSummary(RouteError cause) {
        int distance_m = distanceM();
        int duration_s = durationS();

        NavEndSummary.Builder builder = NavEndSummary.newBuilder();
        // 按 RouteError 序号映射结束结果
        int ordinal = cause.ordinal();
        // Ordinal 6 maps to Cancelled, 7 to Finished and any other ordinal to Failed; for example,
        // ordinal 2 gives Failed. The mapping depends on the declaration order of RouteError.
        NavEndSummary summary = builder.setResult(ordinal != 6
                ? ordinal != 7 ? NavEndSummary.NavResult.Failed : NavEndSummary.NavResult.Finished
                : NavEndSummary.NavResult.Cancelled).setTotalDistanceM(distance_m).setTotalDurationS(duration_s).build();
        AppLog.logInfoDefault("NavBleSender sendEndSummary: terminal=" + cause + "; summary = " + summary);
        AiModule module = BtConnectionRegistry.module;
        if (BleSessionHolder.INSTANCE.isConnected()) {
            module.gatt.write(PacketBuilder.build(6, 28, summary.toByteArray()));
        }
    }

    /**
     * Returns the idx-th route among those of the chosen travel mode, counting from 0. If fewer
     * match, it falls back to the first route of that mode, and it returns null when no mode is
     * set or nothing matches. For example, with routes [DRIVE a, WALK b, DRIVE c] and mode DRIVE,
     * routeIndex 1 gives c and routeIndex 5 gives a.
     */
    public final Route currentRoute() {
        if (travelMode == null) return null;

        int idx = Math.max(routeIndex, 0);
        int c = 0;
        for (Route r : routes) {
            if (r.mode == travelMode) {
                if (c == idx) return r;
                c++;
            }
        }
        for (Route r : routes) {
            if (r.mode == travelMode) return r;
        }
        return null;
    }

    public final int distanceM() {
        // Locked because the same timing object is handed to the location subscriber in
        // startNavigation. The value is rounded to whole meters and capped at Integer.MAX_VALUE.
        synchronized (timing) {
            double d = timing.distanceMeters;
            return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(d);
        }
    }

    /**
     * Returns whole seconds from startRealtime to endRealtime, or to now while navigation is still
     * running, and 0 if it never started. For example, start 10000 ms, end -1 and now 73500 ms
     * give 63. A negative span is clamped to 0.
     */
    public final int durationS() {
        long now = SystemClock.elapsedRealtime();
        synchronized (timing) {
            if (timing.startRealtime == -1L) return 0;
            long end = timing.endRealtime != -1L ? timing.endRealtime : now;
            long d_ms = Math.max(0L, end - timing.startRealtime);
            long d_s = d_ms / 1000L;
            return d_s > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) d_s;
        }
    }

    /**
     * NavProviderException carries its own code, IOException becomes NETWORK_UNAVAILABLE and
     * anything else PROVIDER_UNAVAILABLE. It posts the error and dispatches ActiveState, then
     * calls sendEndSummary in every case.
     */
    public final void onProviderError(Throwable e) {
        RouteError err;
        if (e instanceof NavProviderException) {
            err = ((NavProviderException) e).code;
        } else if (e instanceof IOException) {
            err = RouteError.NETWORK_UNAVAILABLE;
        } else {
            err = RouteError.PROVIDER_UNAVAILABLE;
        }
        AppLog.logTrace("navCoord, onProviderError code=" + err + ", err=" + e);
        terminalState.postValue(err);
        dispatch(new ActiveState());

        // Checked after dispatch, so this tests the state that the error event produced.
        if (state == RouteState.NAVIGATING || state == RouteState.PAUSED_BY_DISCONNECT
                || originType == 2) {
            NavBleSender.sendSessionCtrl(2);
        }
        sendEndSummary(err);
    }

    @Override public final void onCleared() {
        // Fields are nulled after disposing, so the session no longer holds references once the
        // model is cleared.
        if (routeSubscriptions != null) { routeSubscriptions.dispose(); routeSubscriptions = null; }
        // shutdownNow also interrupts tasks already running on the session executor.
        if (navSession != null) { navSession.dispose(); navSession.executor.shutdownNow(); navSession = null; }
        disposables.dispose();
        super.onCleared();
    }

    /**
     * Follows the same order as cancel, but with ROUTE_RECOVERY_FAILED and CompletedState, and it
     * does not post cancelEvent.
     */
    public final void onRouteRecoveryFailed() {
        RouteError err = RouteError.ROUTE_RECOVERY_FAILED;
        terminalState.postValue(err);
        dispatch(CompletedState.INSTANCE);
        NavBleSender.sendSessionCtrl(2);
        sendEndSummary(err);
        if (navSession != null) navSession.dispose();
        stopMock();
    }

    /**
     * 进入 NAVIGATING（不是从 PAUSED_BY_DISCONNECT 恢复）且尚未计时：初始化计时。
     * 从 NAVIGATING / PAUSED_BY_DISCONNECT 进入终态：冻结结束时间。
     * PAUSED_BY_DISCONNECT 不冻结，恢复时继续累计。
     */
    public final void updateTiming(RouteState old, RouteState next) {
        // A start time is recorded only while startRealtime is still -1. A later move into
        // NAVIGATING therefore keeps the earlier start unless searchPoi has reset timing first.
        if (next == RouteState.NAVIGATING && old != RouteState.PAUSED_BY_DISCONNECT) {
            // 首次启动：初始化计时字段
            long now = SystemClock.elapsedRealtime();
            synchronized (timing) {
                if (timing.startRealtime == -1L) {
                    timing.startRealtime = Math.max(0L, now);
                    timing.endRealtime = -1L;
                    timing.lastPoint = null;
                    timing.distanceMeters = 0.0;
                }
            }
            return;
        }
        if (old == RouteState.NAVIGATING || old == RouteState.PAUSED_BY_DISCONNECT) {
            boolean terminal = next == RouteState.ARRIVED
                    || next == RouteState.CANCELED
                    || next == RouteState.FAILED;
            if (!terminal) return;
            long now = SystemClock.elapsedRealtime();
            synchronized (timing) {
                if (timing.startRealtime == -1L) return;
                if (timing.endRealtime != -1L) return;
                // Clamped so the span never goes negative. The -1 checks above keep the first end
                // time if several terminal transitions follow.
                timing.endRealtime = Math.max(timing.startRealtime, now);
            }
        }
    }

    // ===== Public API =====

    public final void searchPoi(Destination destination, int origin) {
        // 搜索文本优先取 query，为空时退回 name，并做归一化
        final String addr = destination.query;
        final String poi = destination.name;
        // A null or blank query falls back to the name; for example, query "  " with name "Cafe"
        // searches for "Cafe".
        final String searchText = (addr == null || addr.trim().isEmpty()) ? poi : addr;
        // The caller's Destination is not stored; this normalized copy becomes this.destination,
        // and its query is what gets searched.
        final Destination mDestination = new Destination(poi, MediaUtils.normalizeText(searchText), 1);

        AppLog.logInfoDefault("navCoord, searchPoi enter, destination=" + destination
                + ", origin=" + MiscHelpers.navOriginName(origin)
                + ", currentState=" + state);

        // 从 FAILED / CANCELED / AWAITING_ROUTE_SELECTION 状态重搜时清理旧数据
        if (state == RouteState.FAILED
                || state == RouteState.CANCELED
                || state == RouteState.AWAITING_ROUTE_SELECTION) {
            this.destination = null;
            selectedWaypoint = null;
            poiList = Collections.emptyList();
            routes = Collections.emptyList();
            travelMode = null;
            routeIndex = -1;
            routeInfo = null;
            synchronized (timing) {
                timing.startRealtime = -1L;
                timing.endRealtime = -1L;
                timing.lastPoint = null;
                timing.distanceMeters = 0.0;
            }
            routeLive.postValue(Collections.emptyList());
        }
        // These are set even when the following dispatch leaves the state outside SEARCHING_POI,
        // in which case nothing is searched.
        originType = origin;
        this.destination = mDestination;
        // Captured locally, so the consumers get this search's number even if another search
        // starts before the result arrives.
        final long seq = ++searchSeq;

        dispatch(new PendingState());
        AppLog.logInfoDefault("navCoord, searchPoi after dispatch, currentState=" + state);

        if (state == RouteState.SEARCHING_POI) {
            Destination current = this.destination;
            String query = current != null ? current.query : null;
            // Until setOrigin has accepted a fix, the search is sent with origin (0, 0).
            double lat = located ? originLat : 0;
            double lng = located ? originLng : 0;
            AppLog.logInfoDefault("navCoord, searchPoiInternal enter, query=" + query
                    + ", origin=(" + lat + "," + lng + "), located=" + located);
            if (query != null && !query.isEmpty()) {
                // 通过静态工厂获取 POI provider（onProviderError 自动分类异常码）
                PointFactory poiProvider;
                try {
                    BondFlowManager registry = (BondFlowManager) NavProviderFactory.getInstance().providerRegistry;
                    MapProvider _provider = registry.getPreferredMapProvider();
                    // POI search providers live in registry.primary, route providers in
                    // registry.secondary.
                    poiProvider = (PointFactory) ((Map) registry.primary).get(_provider);
                    if (poiProvider == null)
                        throw new NavProviderException(RouteError.PROVIDER_UNAVAILABLE);
                    AppLog.logInfoDefault("navCoord, searchPoiInternal resolved provider=" + poiProvider);
                } catch (Throwable e) {
                    AppLog.logTrace("navCoord, searchPoiInternal resolve provider failed: " + e);
                    onProviderError(e);
                    return;
                }

                Single search = poiProvider.createPoint(query, lat, lng)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
                // Both consumers get seq; the first handles results and the second handles errors.
                ConsumerSingleObserver observer = new ConsumerSingleObserver(new PoiResultConsumer(this, seq, 0), new PoiResultConsumer(this, seq, 1));
                search.subscribe(observer);
                disposables.add(observer);
                AppLog.logInfoDefault("navCoord, searchPoiInternal subscribed");
            } else {
                AppLog.logWarnDefault("navCoord, searchPoiInternal abort, empty query");
                // An empty query ends the flow with NO_POI_FOUND instead of sending a request.
                terminalState.postValue(RouteError.NO_POI_FOUND);
                dispatch(new ActiveState());
            }
        } else {
            AppLog.logWarnDefault("navCoord, searchPoi skipped, state not SEARCHING_POI "
                    + "(state=" + state + "); state machine swallowed DestinationProvided");
        }
    }

    public final void selectRoute(int index) {
        // An out-of-range index is ignored without a state change.
        if (index < 0 || index >= poiList.size()) return;
        selectedWaypoint = poiList.get(index);
        dispatch(new WaitingState());
        // Routes are requested whatever state the dispatch produced.
        requestRoutes(selectedWaypoint);
    }

    /**
     * The mode and index are stored before dispatching, so currentRoute already sees the new
     * choice in any state this dispatch reaches.
     */
    public final void setTravelMode(TravelMode2 mode, int index) {
        this.travelMode = mode;
        this.routeIndex = index;
        dispatch(new DisabledState());
    }

    /**
     * Proceeds only if dispatching FailedState leads to NAVIGATING. It then rebuilds the session
     * on the active location source, subscribes to four session streams, resets the route fields
     * and starts the location loop; with a mock source it also starts replaying the route. If no
     * route matches or the provider lookup fails, the session step is skipped, but the BLE start
     * messages and navStarted still follow.
     */
    public final void startNavigation() {
        // Outside NAVIGATING or PAUSED_BY_DISCONNECT the flag becomes true. Otherwise it keeps its
        // current value, which is copied into navSession.active below.
        if (state != RouteState.NAVIGATING && state != RouteState.PAUSED_BY_DISCONNECT) {
            this.pendingRestart = true;
        }
        dispatch(FailedState.INSTANCE);

        if (state == RouteState.NAVIGATING) {
            // 从 currentRoute() 获取当前路线
            Route currentRoute = currentRoute();
            startSession:
            if (currentRoute != null) {
                // 获取活跃位置源
                LocationSource active;
                try {
                    active = NavProviderFactory.getInstance().getActiveProvider();
                } catch (Throwable e) {
                    onProviderError(e);
                    break startSession;
                }
                // 清理旧会话
                if (routeSubscriptions != null) routeSubscriptions.dispose();
                if (navSession != null) { navSession.dispose(); navSession.executor.shutdownNow(); }

                // 创建新会话，绑定位置源
                navSession = new NavigationSession(active);
                navSession.optionEnabled = optionEnabled;
                CompositeDisposable subs = routeSubscriptions = new CompositeDisposable();

                // 位置流订阅：更新计时
                Flowable locationStream = navSession.locationSubject;
                // Location values go to ResultDispatcher with the shared timing object. This
                // stream is not moved to the main thread, unlike the other three. Errors from all
                // four streams go to RouteEventConsumer with selector 1.
                LambdaSubscriber locationObserver = new LambdaSubscriber(new ResultDispatcher(this.timing, 0), new RouteEventConsumer(this, 1), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
                locationStream.subscribe(locationObserver);
                subs.add(locationObserver);
                // 导航信息流
                Flowable navInfoStream = navSession.infoSubject.observeOn(AndroidSchedulers.mainThread());
                LambdaSubscriber navInfoObserver = new LambdaSubscriber(new RouteEventConsumer(this, 2), new RouteEventConsumer(this, 1), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
                navInfoStream.subscribe(navInfoObserver);
                subs.add(navInfoObserver);
                // 轨迹更新流
                Flowable routeEventStream = navSession.routeEventSubject.observeOn(AndroidSchedulers.mainThread());
                LambdaSubscriber routeEventObserver = new LambdaSubscriber(new RouteEventConsumer(this, 3), new RouteEventConsumer(this, 1), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
                routeEventStream.subscribe(routeEventObserver);
                subs.add(routeEventObserver);
                // 语音播报流
                Flowable voiceStream = navSession.voiceSubject.observeOn(AndroidSchedulers.mainThread());
                LambdaSubscriber voiceObserver = new LambdaSubscriber(new RouteEventConsumer(this, 4), new RouteEventConsumer(this, 1), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
                voiceStream.subscribe(voiceObserver);
                subs.add(voiceObserver);

                // 重置会话状态后启动
                boolean wasRestart = pendingRestart;
                navSession.dispose();
                navSession.route = currentRoute;
                navSession.steps = ToastUtils.stepsFrom(currentRoute.summary);
                navSession.offRouteCount = 0;
                navSession.rerouteRequested = false;
                navSession.warned = false;
                navSession.active = wasRestart;

                // 启动位置监听
                Flowable locationFlow = navSession.host.getLocationFlow().toFlowable(BackpressureStrategy.BUFFER).observeOn(navSession.scheduler);
                LambdaSubscriber loopObserver = new LambdaSubscriber(new NavigationConsumer(navSession, 0), new NavigationConsumer(navSession, 1), Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
                locationFlow.subscribe(loopObserver);
                navSession.disposable = loopObserver;

                // 本地 mock：startNavigation 时启动
                try {
                    // Looked up again rather than reusing active. It is a MockLocationSource only
                    // when the debug mock preference is on.
                    LocationSource src = NavProviderFactory.getInstance().getActiveProvider();
                    if (src instanceof MockLocationSource) {
                        ((MockLocationSource) src).start(currentRoute);
                    }
                } catch (Throwable _ignored) {
                    // 忽略
                }
            }
            // Only for origin type 1, the field's default unless searchPoi changed it, is the
            // device told to start and sent the single current route.
            if (originType == 1) {
                NavBleSender.sendSessionCtrl(1);
                Route cur = currentRoute();
                if (cur != null) {
                    NavBleSender.sendRoutePlans(Collections.singletonList(cur), travelMode);
                }
            }
            navStarted.postValue(true);
        }
    }

    public final void setOrigin(double lat, double lng) {
        // Rejects out-of-range values and exactly (0, 0), and also NaN, because every comparison
        // with NaN is false. For example, (91, 10) and (0, 0) are ignored, while (0, 10) is
        // accepted.
        if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180 && (lat != 0 || lng != 0))) {
            AppLog.logWarnDefault("navCoord, ignore invalid origin=(" + lat + "," + lng + ")");
            return;
        }
        this.originLat = lat;
        this.originLng = lng;
        this.located = true;
    }
}
