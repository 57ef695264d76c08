/*
 * Handles one of several observed navigation signals for a NavCoordinator, with the kind fixed at
 * construction choosing the branch. Kind 0 takes a destination text and resolves the current
 * origin asynchronously. Kind 1 cancels on a true stop flag, kind 2 starts on a true flag, and
 * kind 3 selects a route by index. Any other kind adopts the indexed route's travel mode and then
 * starts navigation. The value is cast per kind, so each instance must observe a source of the
 * matching type: String, Boolean or Integer.
 */
package app.bridge3;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.delegate.NavCoordinator;
import app.delegate.NavProviderFactory;
import app.delegate.OriginConfirmConsumer;
import app.delegate.RouteFallbackFunction;
import app.location.LocationSource;
import app.log.AppLog;
import app.navigation2.Route;
import app.rx.CallbackObserver;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;


import nav.Destination;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public final class NavObserver implements Observer {
    /**
     * Chooses the onChanged branch and therefore the type the observed value is cast to.
     */
    public final int kind;
    public final NavCoordinator coordinator;

    public NavObserver(NavCoordinator nav, int what) {
        this.kind = what;
        this.coordinator = nav;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.kind) {
            case 0: {
                NavCoordinator nav = this.coordinator;
                String text = (String) object;
                AppLog.logInfoDefault("navBleBridge, destinationConfirmedObserver fired, text = " + text);
                // Null and empty text are both skipped.
                if (TextUtils.isEmpty(text)) {
                    AppLog.logWarnDefault("navBleBridge, destinationConfirmed text empty, skip");
                } else {
                    // The same text fills both string arguments of Destination.
                    Destination destination = new Destination(text, text, 1);
                    AppLog.logInfoDefault("navCoord, onGlassesDestinationConfirmed, destination=" + destination + ", currentState=" + nav.state);
                    LocationSource locationSource;
                    try {
                        // If the provider lookup throws, the code searches for the destination
                        // without an origin, using searchPoi with 2, and returns before any
                        // subscription.
                        locationSource = NavProviderFactory.getInstance().getActiveProvider();
                    } catch (Throwable e) {
                        AppLog.logWarnDefault("navCoord, onGlassesDestinationConfirmed locationProvider unavailable: " + e);
                        nav.searchPoi(destination, 2);
                        return;
                    }
                    CompositeDisposable disposables = nav.disposables;
                    Single location = locationSource.getLocationStream();
                    RouteFallbackFunction fallback = new RouteFallbackFunction(locationSource, 0);
                    // resolve the origin off the main thread, deliver the result on it
                    Single scheduled = location.onErrorResumeNext(fallback).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    OriginConfirmConsumer onSuccess = new OriginConfirmConsumer(nav, destination, 0);
                    OriginConfirmConsumer onError = new OriginConfirmConsumer(nav, destination, 1);
                    // The success and error consumers share the coordinator and destination and
                    // differ only in their kind, 0 or 1.
                    CallbackObserver observer = new CallbackObserver(onSuccess, onError, 1);
                    scheduled.subscribe(observer);
                    // The observer is added to the coordinator's CompositeDisposable so it is
                    // disposed together with the coordinator's other subscriptions.
                    disposables.add(observer);
                }
                return;
            }
            case 1: {
                Boolean requested = (Boolean) object;
                // Boolean.TRUE.equals treats both null and false as no request.
                if (Boolean.TRUE.equals(requested)) {
                    AppLog.logInfoDefault("navBleBridge, navigationStopRequestedObserver fired");
                    NavCoordinator nav = this.coordinator;
                    AppLog.logInfoDefault("navCoord, onGlassesCanceled");
                    nav.cancel("GLASSES_STOP");
                }
                return;
            }
            case 2: {
                Boolean started = (Boolean) object;
                if (Boolean.TRUE.equals(started)) {
                    this.coordinator.startNavigation();
                }
                return;
            }
            case 3: {
                Integer selected = (Integer) object;
                // A null index is ignored. This branch passes the index on without a range check,
                // unlike the default branch.
                if (selected != null) {
                    int index = selected;
                    this.coordinator.selectRoute(index);
                }
                return;
            }
            default: {
                NavCoordinator nav = this.coordinator;
                Integer selected = (Integer) object;
                if (selected != null) {
                    int index = selected;
                    List routes = nav.routes;
                    // Out-of-range indexes are ignored. With two routes, index 2 does nothing.
                    if (index >= 0 && index < routes.size()) {
                        // The travel mode is set from the chosen route before navigation starts.
                        nav.setTravelMode(((Route) routes.get(index)).mode, 0);
                        nav.startNavigation();
                    }
                }
                return;
            }
        }
    }
}
