/*
 * Routes navigation events to a NavCoordinator, using the selector fixed at construction to choose
 * how the argument is cast and handled. Selectors 0 and 1 forward a provider error, 2 stores and
 * broadcasts a location update, and 4 ends the session on arrival. Selector 3 reacts to an
 * off-route step by requesting a new route asynchronously, and it builds consumers with selectors
 * 5 and 6 to receive that request's success and failure. Any other selector receives a list of
 * routes. All handlers share state through the coordinator's fields, such as routes, navSession,
 * travelMode and selectedWaypoint.
 */
package app.delegate;

import app.device.ToastUtils;

import com.dravelio.glasses.R;
import prompter.KeyParserDispatcher;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import app.db.dao.BondFlowManager;

import app.state3.ActiveState;
import app.state3.CancelledState;
import app.state3.IdleState;
import app.state3.RetryItemsState;
import app.state3.SkippedState;

import app.navigation2.GeoPoint;
import app.navigation2.LocationUpdate;
import app.navigation2.MapProvider;
import app.navigation2.Route;
import app.navigation2.RouteError;
import app.navigation2.TravelMode2;

import navigation.NavigationSession;
import navigation.NavigationStep;

import app.location.LocationSource;
import app.location.MockLocationSource;

import app.bridge3.NavBleSender;

import app.util4.ImageBackupUtils;

import app.log.AppLog;

import app.func.Callback;

import app.voice.VoiceGuidanceController;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.rx.CallbackObserver;

import shapes.BoundsFactory;


/**
 * Handles the navigation coordinator's callbacks; the selector picks the event.
 */
public final class RouteEventConsumer implements Callback {
    private final int selector;
    private final NavCoordinator coordinator;

    public RouteEventConsumer(NavCoordinator coordinator, int selector) {
        this.selector = selector;
        this.coordinator = coordinator;
    }

    @Override
    public void accept(Object obj) {
        switch (this.selector) {
            case 0:
                // Selectors 0 and 1 behave identically.
                this.coordinator.onProviderError((Throwable) obj);
                return;
            case 1:
                this.coordinator.onProviderError((Throwable) obj);
                return;
            case 2:
                this.coordinator.routeInfo = (LocationUpdate) obj;
                this.coordinator.poiEvents.postValue(this.coordinator.routeInfo);
                NavBleSender.sendGuidance(this.coordinator.routeInfo);
                return;
            case 3:
                NavigationStep step = (NavigationStep) obj;
                // Recovery needs both the travel mode and the destination; without either, the
                // step is ignored and no state changes.
                if (this.coordinator.travelMode == null || this.coordinator.selectedWaypoint == null) {
                    return;
                }
                // The state is dispatched before any notification, so it takes effect even if the
                // toast or speech fails.
                this.coordinator.dispatch(CancelledState.INSTANCE);
                // Notification failures, including an uninitialized voice controller, are caught
                // and logged so route recovery still goes ahead.
                try {
                    String string = ImageBackupUtils.appContext.getApplicationContext().getString(R.string.navigation_restarted);
                    ToastUtils.show(ImageBackupUtils.appContext.getApplicationContext(), string);
                    if (this.coordinator.pendingRestart) {
                        if (VoiceGuidanceController.instance == null) {
                            throw new IllegalStateException("VoiceGuidanceController not initialized; call initialize() in BaseApplication.onCreate()");
                        }
                        VoiceGuidanceController.instance.speak(string);
                    }
                } catch (Throwable th) {
                    AppLog.logWarnDefault("navCoord, notifyOffRouteDetected failed: " + th);
                }
                BondFlowManager providerRegistry;
                // If the provider registry cannot be obtained, recovery is reported as failed at
                // once and no route request is made.
                try {
                    providerRegistry = (BondFlowManager) NavProviderFactory.getInstance().providerRegistry;
                } catch (Throwable th) {
                    this.coordinator.onRouteRecoveryFailed();
                    return;
                }
                GeoPoint geoPoint = step.location;
                CompositeDisposable disposables = this.coordinator.disposables;
                MapProvider provider = step.route.provider;
                double originLatitude = geoPoint.latitude;
                double originLongitude = geoPoint.longitude;
                double targetLatitude = this.coordinator.selectedWaypoint.latitude;
                double targetLongitude = this.coordinator.selectedWaypoint.longitude;
                TravelMode2 travelMode = this.coordinator.travelMode;
                Single routeSource;
                // Whatever happens, routeSource ends up set, either to an error Single or to the
                // route pipeline. A missing factory becomes PROVIDER_UNAVAILABLE, wrapped as the
                // cause of ROUTE_RECOVERY_FAILED.
                findRoute: {
                    BoundsFactory boundsFactory;
                    try {
                        // Factories are looked up by the provider of the route being followed, so
                        // recovery asks the same map provider again.
                        boundsFactory = (BoundsFactory) ((Map) providerRegistry.secondary).get(provider);
                        if (boundsFactory == null) {
                            throw new NavProviderException(RouteError.PROVIDER_UNAVAILABLE);
                        }
                    } catch (Throwable th2) {
                        routeSource = Single.error(new NavProviderException(RouteError.ROUTE_RECOVERY_FAILED, th2));
                        break findRoute;
                    }
                    // Requests a route from the step's location to the selected waypoint for the
                    // current travel mode only.
                    Single bounds = boundsFactory.createBounds(originLatitude, originLongitude, targetLatitude, targetLongitude, EnumSet.of(travelMode));
                    Single firstStage = bounds.flatMap(new KeyParserDispatcher(19));
                    // onErrorResumeNext lets the dispatcher replace a failure from either earlier
                    // stage with another Single.
                    routeSource = firstStage.onErrorResumeNext(new KeyParserDispatcher(20));
                }
                // The request runs on the io scheduler, and its result is delivered on the Android
                // main thread.
                Single scheduled = routeSource.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                RouteEventConsumer routeEventConsumer = new RouteEventConsumer(this.coordinator, 5);
                RouteEventConsumer routeEventConsumer2 = new RouteEventConsumer(this.coordinator, 6);
                // The observer sends a new route to selector 5 and a failure to selector 6.
                CallbackObserver resultObserver = new CallbackObserver(routeEventConsumer, routeEventConsumer2, 1);
                scheduled.subscribe(resultObserver);
                // Adding the observer to the coordinator's CompositeDisposable lets this pending
                // request be cancelled together with the coordinator's other subscriptions.
                disposables.add(resultObserver);
                return;
            case 4:
                this.coordinator.dispatch(IdleState.INSTANCE);
                this.coordinator.terminalState.postValue(RouteError.ARRIVED);
                NavBleSender.sendSessionCtrl(2);
                this.coordinator.sendEndSummary(RouteError.ARRIVED);
                // navSession may be null here; the mock location source is stopped either way.
                if (this.coordinator.navSession != null) {
                    this.coordinator.navSession.dispose();
                }
                NavCoordinator.stopMock();
                return;
            case 5:
                Route route = (Route) obj;
                // The edit is made on a copy, so the list posted earlier is not changed in place.
                // Only the first route whose mode equals the current travel mode is replaced; if
                // no route matches, the list is reposted unchanged.
                ArrayList arrayList = new ArrayList(this.coordinator.routes);
                for (int i = 0; i < arrayList.size(); i++) {
                    if (((Route) arrayList.get(i)).mode == this.coordinator.travelMode) {
                        arrayList.set(i, route);
                        break;
                    }
                }
                this.coordinator.routes = arrayList;
                this.coordinator.routeLive.postValue(arrayList);
                // The live session switches to the new route with freshly parsed steps, and its
                // off-route counter and reroute flag are reset so that later deviations count from
                // zero.
                if (this.coordinator.navSession != null) {
                    NavigationSession navigationSession = this.coordinator.navSession;
                    navigationSession.route = route;
                    navigationSession.steps = ToastUtils.parseSteps(route.summary);
                    navigationSession.offRouteCount = 0;
                    navigationSession.rerouteRequested = false;
                }
                // Only a mock location source is restarted on the new route; errors are ignored
                // because the route has already been applied.
                try {
                    LocationSource locationSource = NavProviderFactory.getInstance().getActiveProvider();
                    if (locationSource instanceof MockLocationSource) {
                        ((MockLocationSource) locationSource).start(route);
                    }
                } catch (Throwable unused) {
                }
                SkippedState skippedState = new SkippedState();
                this.coordinator.dispatch(skippedState);
                return;
            case 6:
                this.coordinator.onRouteRecoveryFailed();
                return;
            default:
                List<Route> list = (List) obj;
                // An empty list ends the attempt with NO_ROUTE_AVAILABLE. The terminal state is
                // posted and ActiveState dispatched, session control 2 is sent only for originType
                // 2, and an end summary follows.
                if (list.isEmpty()) {
                    this.coordinator.terminalState.postValue(RouteError.NO_ROUTE_AVAILABLE);
                    ActiveState activeState = new ActiveState();
                    this.coordinator.dispatch(activeState);
                    if (this.coordinator.originType == 2) {
                        NavBleSender.sendSessionCtrl(2);
                    }
                    this.coordinator.sendEndSummary(RouteError.NO_ROUTE_AVAILABLE);
                    return;
                }
                this.coordinator.routes = list;
                this.coordinator.routeLive.postValue(list);
                RetryItemsState retryItemsState = new RetryItemsState(list);
                this.coordinator.dispatch(retryItemsState);
                // Route plans go over BLE only when originType is 2, the same check the POI result
                // path makes before sending.
                if (this.coordinator.originType == 2) {
                    NavBleSender.sendRoutePlans(list, null);
                    return;
                }
                return;
        }
    }
}
