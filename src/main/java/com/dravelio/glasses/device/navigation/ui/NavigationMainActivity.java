/*
 * Drives a navigation map screen: it chooses an AMap or Google map at setup, draws the selected
 * route, and switches its panels as the shared NavCoordinator's route state changes. onPreCreate
 * fetches the view models and the coordinator before onSetupContent runs, which builds the map,
 * requests location permission and registers observers on the coordinator's live data, the glasses
 * connection and the network state. While the state counts as navigating, a location flow and a
 * two-second timer feed the screen, and a 60-second countdown runs whenever the glasses or the
 * network are lost. Location permission and GPS checks can pause and later resume a mock location
 * source. On a finishing destroy outside navigation, the activity also resets the shared
 * coordinator.
 */
package com.dravelio.glasses.device.navigation.ui;

import app.base.activity.LoaderBaseActivity;
import app.base.activity.ActivityViewModel;
import app.callback.MultiCallback;

import app.binding.BleSessionHolder;

import app.navigation.NavTiming;

import app.device.ToastUtils;


import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Scheduler;

import app.util.AppUtils;

import androidx.core.widget.TextViewCompat;

import app.databinding.NavigationMainBindingBase;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.google.protobuf.MiscHelpers;
import com.dravelio.glasses.users.guide.GuideDismissListener;

import app.navigation2.TravelMode2;
import app.navigation2.GeoPoint;
import app.navigation2.Route;
import app.navigation2.RouteState;
import app.navigation2.Waypoint;
import app.navigation2.MapProvider;

import app.delegate.NavCoordinator;
import app.delegate.NavProviderFactory;
import app.delegate.DelegateHolder;
import app.delegate.RouteFallbackFunction;

import translation.dialogue.NetworkStateViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.db.dao.BondFlowManager;

import app.location.LocationSource;
import app.location.MockLocationSource;

import app.navigation.callback.MapController;
import app.navigation.callback.AMapController;
import app.navigation.callback.NavigationMainCallbacks;
import app.navigation.callback.NavigationMainObserver;
import app.navigation.callback.DispatchingHandler;

import app.observable.ObservableValue;

import app.log.AppLog;

import app.listeners.BackPressedCallback;

import app.dialog2.PrompterDialog;
import app.dialog2.DialogModel;

import prompter.SyncMarkClearTask;
import prompter.KeyParserDispatcher;


import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.functions.Functions;

import app.rx.CallbackObserver;


import androidx.core.content.ContextCompat;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import nav.Destination;

import gyroconfig.ConfigSyncHelper;

import layout.LayoutSpec;

public class NavigationMainActivity extends LoaderBaseActivity implements OnMapReadyCallback {
    public static final int DEFAULT_INDEX;
    public boolean permissionRequested;
    public boolean permissionPromptShown;
    public boolean gpsPromptShown;
    /**
     * Kept so handleLocationResult can dismiss the settings prompt once location becomes
     * available.
     */
    public PrompterDialog gpsDialog;
    /**
     * True only while this activity holds the mock location source paused for missing permission
     * or GPS, so handleLocationResult resumes only a pause it caused itself.
     */
    public boolean pausedForLocation;
    public NavigationViewModel viewModel;
    public NavCoordinator navigationCoordinator;
    public NetworkStateViewModel networkViewModel;
    public NavigationMainBindingBase binding;
    public MapController mapController;
    public MapView mapView;
    public Bundle savedState;
    public TravelMode2 travelMode;
    /**
     * Last known device position; moveCameraToDestination does nothing while it is null.
     */
    public GeoPoint lastLocation;
    /**
     * Disposed and nulled by clearRoute rather than through disposables, so every route teardown
     * must go through clearRoute.
     */
    public Disposable locationSubscription;
    /**
     * Map overlays typed as Object because they may come from either map SDK; removeOverlay
     * dispatches on the runtime type.
     */
    public Object positionMarker;
    public Object accuracyOverlay;
    public Object trackLine;
    public Disposable countdownSubscription;
    /**
     * Seconds left in the reroute countdown shown by updateRerouteHint; it is reset to 0 whenever
     * the countdown is stopped.
     */
    public int countdownSeconds;
    public long lastUpdateTime;
    public Disposable refreshSubscription;
    public boolean hasLocationPermission;
    public boolean returningFromSettings;
    public boolean gpsDialogShown;
    /**
     * Route polylines and start/end markers owned by this screen; clearOverlays removes each from
     * the map before emptying the lists.
     */
    public final ArrayList polylines = new ArrayList<>();
    public final ArrayList markers = new ArrayList<>();
    /**
     * Position among the routes whose mode equals travelMode, not an index into the full route
     * list; negative values are treated as 0 by getCurrentStep.
     */
    public int routeIndex = 0;
    /**
     * Collects the long-lived Rx subscriptions so onDestroy can end them all with one dispose
     * call.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    static {
        DEFAULT_INDEX = 0;
    }

    /**
     * The single test for an active navigation: both live navigating and paused-by-disconnect
     * count, so panels, timers and the coordinator reset treat the two alike.
     */
    public static boolean isNavigating(RouteState state) {
        return state == RouteState.NAVIGATING
                || state == RouteState.PAUSED_BY_DISCONNECT;
    }

    /**
     * Returns the active location provider only when it is a MockLocationSource; any other
     * provider, or any throwable while resolving it, yields null, which callers take as nothing to
     * pause or resume.
     */
    public static MockLocationSource getNavigationService() {
        try {
            LocationSource provider = NavProviderFactory.getInstance().getActiveProvider();
            if (provider instanceof MockLocationSource) {
                return (MockLocationSource) provider;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Null and unknown types are ignored, so callers may pass any overlay field without checking
     * it first.
     */
    public static void removeOverlay(Object item) {
        if (item == null) return;
        // Google's remove rethrows a RemoteException from the map service unchecked
        // (RuntimeRemoteException), so removal failures are not silently swallowed here.
        if (item instanceof com.google.android.gms.maps.model.Polyline) {
            ((com.google.android.gms.maps.model.Polyline) item).remove();
        } else if (item instanceof com.google.android.gms.maps.model.Marker) {
            ((com.google.android.gms.maps.model.Marker) item).remove();
        } else if (item instanceof Marker) {
            ((Marker) item).remove();
        } else if (item instanceof Polyline) {
            ((Polyline) item).remove();
        }
    }

    /**
     * The start control is enabled only from the connected flag, and the route state only decides
     * whether the disconnected hint shows. For example, disconnected while navigating hides the
     * hint but still greys the control.
     */
    public final void updateStartButton() {
        RouteState state = navigationCoordinator.stateLive.getValue();
        // A null state, before the coordinator has published one, counts as idle.
        boolean isIdle = state == null
                || state == RouteState.IDLE
                || state == RouteState.SEARCHING_POI
                || state == RouteState.AWAITING_POI_SELECTION
                || state == RouteState.BUILDING_ROUTE
                || state == RouteState.AWAITING_ROUTE_SELECTION
                || state == RouteState.CANCELED
                || state == RouteState.FAILED;
        boolean canStart = Boolean.TRUE.equals(viewModel.connected.mValue);
        if (canStart || !isIdle) {
            binding.disconnectedHint.setVisibility(View.GONE);
        } else {
            binding.disconnectedHint.setVisibility(View.VISIBLE);
        }
        boolean enabled = Boolean.TRUE.equals(viewModel.connected.mValue);
        binding.startButton.setBackgroundResource(enabled ? R.drawable.bg_nav_start_enabled : R.drawable.bg_nav_start_disabled);
        binding.startText.setEnabled(enabled);
        if (enabled) {
            binding.startText.setTextColor(ContextCompat.getColor(this, R.color.nav_start_text));
            TextView startBtn = binding.startText;
            startBtn.getClass();
            // A null tint list drops any grey tint left from an earlier disabled pass.
            TextViewCompat.setCompoundDrawableTintList(startBtn, null);
        } else {
            int grey = ContextCompat.getColor(this, R.color.text_main);
            binding.startText.setTextColor(grey);
            TextView startBtn = binding.startText;
            ColorStateList colorStateList = ColorStateList.valueOf(grey);
            startBtn.getClass();
            TextViewCompat.setCompoundDrawableTintList(startBtn, colorStateList);
        }
    }

    /**
     * Skipped during navigation so the planned route is not drawn over live tracking, and skipped
     * until a map controller reports ready.
     */
    public final void drawRoute() {
        if (!isMapReady()) return;
        if (isNavigating(navigationCoordinator.stateLive.getValue())) return;
        // Old overlays are removed first, so repeated calls never stack route lines.
        clearOverlays();
        Route route = getCurrentStep();
        if (route == null) return;
        // The route summary is decoded to a list of double[] points where index 0 is passed as the
        // first marker coordinate and index 1 as the second.
        ArrayList path = ToastUtils.decodePath(route.summary);
        // At least two points are needed for a line plus separate start and end markers; a shorter
        // path leaves the map empty after the clear above.
        if (path.size() < 2) return;
        Object line = mapController.addPolyline(Color.parseColor("#1A73E8"), path);
        polylines.add(line);
        Object start = mapController.addMarker(((double[]) path.get(0))[0], ((double[]) path.get(0))[1]);
        Object end = mapController.addMarker(((double[]) MiscHelpers.nthFromEndOfArrayList(1, path))[0], ((double[]) MiscHelpers.nthFromEndOfArrayList(1, path))[1]);
        // Null markers are not stored, so clearOverlays only receives real overlays.
        if (start != null) markers.add(start);
        if (end != null) markers.add(end);
        try {
            // Failing to fit the camera leaves the route drawn and the camera where it was.
            mapController.fitBounds(path);
        } catch (Exception ignored) {
        }
    }

    public final void requestLocationPermission() {
        // Asks at most once per activity instance; permissionRequested is never reset here.
        if (permissionRequested || isFinishing()) return;
        permissionRequested = true;
        MultiCallback callback = new MultiCallback(this, 24);
        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        app.keepalive.AppUtils.requestPermissions(
                this,
                permissions,
                getString(R.string.location_permission_title),
                getString(R.string.location_permission_reason),
                callback);
    }

    /**
     * Toggles the SDK's built-in my-location layer; a SecurityException, as when permission is
     * missing, is only logged at info level, other failures as warnings.
     */
    public final void enableMyLocation(boolean show) {
        if (!isMapReady()) return;
        try {
            mapController.setMyLocationEnabled(show);
        } catch (SecurityException e) {
            AppLog.logInfoDefault("navMain, setMyLocationEnabled failed: " + e.getMessage());
        } catch (Throwable e) {
            AppLog.logWarnDefault("navMain, setMyLocationEnabled failed: " + e);
        }
    }

    /**
     * Shows only the search panel and locate button, then recomputes the start control from the
     * connection state.
     */
    public final void showIdleState() {
        binding.searchPanel.setVisibility(View.VISIBLE);
        binding.routePanel.setVisibility(View.GONE);
        binding.navigationPanel.setVisibility(View.GONE);
        binding.navigationControls.setVisibility(View.GONE);
        binding.arrivalPanel.setVisibility(View.GONE);
        binding.stopButton.setVisibility(View.GONE);
        binding.locateButton.setVisibility(View.VISIBLE);
        binding.statusBar.setVisibility(View.GONE);
        updateStartButton();
    }

    /**
     * gpsDialogShown keeps a second call from stacking another dialog; handleLocationResult clears
     * it once location services are on.
     */
    public final void showGuideDialog() {
        if (gpsDialogShown || isFinishing()) return;
        gpsDialogShown = true;
        // The mock source is paused just once, and only if it is running, so pausedForLocation
        // records a pause owned by this screen.
        if (!pausedForLocation) {
            MockLocationSource nav = getNavigationService();
            if (nav != null && !nav.paused) {
                nav.pause();
                pausedForLocation = true;
                updateRecenterButton();
            }
        }
        String title = getString(R.string.navigation_location_title);
        String text = getString(R.string.navigation_location_message);
        String confirm = getString(R.string.navigation_go_settings);
        String cancel = getString(R.string.dialog_cancel);
        NavigationMainCallbacks onConfirm =
                new NavigationMainCallbacks(this, 0);
        DispatchingHandler onCancel = new DispatchingHandler(0);
        PrompterDialog dialog = new PrompterDialog(this);
        DialogModel model = (DialogModel) dialog.model;
        model.title.set(title);
        model.message.set(text);
        model.confirmText.set(confirm);
        model.cancelText.set(cancel);
        Boolean showCancel = Boolean.TRUE;
        model.visible.set(showCancel);
        // The binding runs extraData on confirm and extraState on cancel.
        dialog.extraData = onConfirm;
        dialog.extraState = onCancel;
        dialog.show();
        gpsDialog = dialog;
        // Registered after show(); the listener runs only when the dialog is dismissed.
        dialog.setOnDismissListener(new GuideDismissListener(this, 2));
    }

    /**
     * Ends the live-tracking side of navigation: stops both the location and timer subscriptions,
     * zeroes signal and update time, removes the tracking overlays and turns the built-in location
     * layer back on.
     */
    public final void clearRoute() {
        if (locationSubscription != null && !locationSubscription.isDisposed()) {
            Disposable d = locationSubscription;
            d.getClass();
            d.dispose();
        }
        locationSubscription = null;
        if (refreshSubscription != null && !refreshSubscription.isDisposed()) {
            Disposable d = refreshSubscription;
            d.getClass();
            d.dispose();
        }
        refreshSubscription = null;
        viewModel.signalLevel.set(0);
        lastUpdateTime = 0L;
        removeOverlay(positionMarker);
        positionMarker = null;
        removeOverlay(accuracyOverlay);
        accuracyOverlay = null;
        removeOverlay(trackLine);
        trackLine = null;
        enableMyLocation(true);
    }

    /**
     * When the requested value differs from the stored one, the method only stores it and returns;
     * the icon and selected state change only on a call where the stored value already matches.
     */
    public final void updateSoundToggle(boolean soundOn) {
        if (!Boolean.valueOf(soundOn).equals(viewModel.soundEnabled.mValue)) {
            viewModel.soundEnabled.set(soundOn);
            return;
        }
        binding.soundIcon.setImageResource(soundOn ? R.drawable.ic_nav_sound_on : R.drawable.ic_nav_sound_off);
        binding.soundButton.setSelected(soundOn);
    }

    /**
     * The pause control shows only when a mock source exists and navigation is active; its icon
     * follows the source's paused flag.
     */
    public final void updateRecenterButton() {
        MockLocationSource nav = getNavigationService();
        boolean active = isNavigating(navigationCoordinator.stateLive.getValue());
        if (nav == null || !active) {
            binding.pauseButton.setVisibility(View.GONE);
            return;
        }
        binding.pauseButton.setVisibility(View.VISIBLE);
        binding.pauseIcon.setImageResource(nav.paused ? R.drawable.bg_video_button_off : R.drawable.bg_video_button_on);
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        // Binds the navigation layout to this activity's view model.
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.navigation_main_binding_base), viewModel);
        NavigationMainRef ref = new NavigationMainRef(this);
        SparseArray params = spec.bindingParams;
        // The activity reference is put under binding key 7 only when that slot is empty, so an
        // earlier value is kept.
        if (params.get(7) == null) {
            params.put(7, ref);
        }
        return spec;
    }

    @Override
    public final void onSetupContent() {
        // The loader manager is the inflated binding for the layout given by getLoaderConfig.
        binding = (NavigationMainBindingBase) loaderManager;
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 13));
        NavigationViewModel model = viewModel;
        // titleSet survives with the view model, so the default title is written once and a later
        // destination name is not overwritten on re-setup.
        if (!model.titleSet) {
            String initial = getString(R.string.navigation_my_location);
            model.title.set(initial);
            viewModel.titleSet = true;
        }
        MapProvider mapType;
        try {
            // Any failure resolving the preferred provider falls back to Google maps instead of
            // aborting setup.
            mapType = ((BondFlowManager) NavProviderFactory
                    .getInstance()
                    .providerRegistry)
                    .getPreferredMapProvider();
        } catch (Throwable ignored) {
            AppLog.logWarnDefault("navMain, resolve map provider failed, fallback google: " + ignored);
            mapType = MapProvider.GOOGLE;
        }
        // Clears the container so a repeated setup does not leave a second map view in it.
        binding.mapContainer.removeAllViews();
        if (mapType == MapProvider.AMAP) {
            mapView = new MapView(this);
            binding.mapContainer.addView(
                    mapView,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            // The AMap view needs its lifecycle calls forwarded by hand; onPause, onResume,
            // onLowMemory, onSaveInstanceState and onDestroy below forward them while mapView is
            // set.
            mapView.onCreate(savedState);
            // With AMap the controller exists at once, so location, route and camera are set up
            // here rather than in onMapReady.
            mapController = new AMapController(mapView.getMap());
            hasLocationPermission = hasLocationPermissions();
            if (hasLocationPermission && AppUtils.isLocationEnabled(this)) {
                enableMyLocation(true);
            }
            drawRoute();
            moveCameraToDestination();
        } else {
            SupportMapFragment mapFragment = new SupportMapFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The fragment is added synchronously and never onto the back stack. This way its map
            // delegate can exist before the map is requested below; getMapAsync (main thread only)
            // queues this activity if the delegate is not created yet.
            fragmentManager.beginTransaction().add(R.id.contentFrame, mapFragment, null).commitNow();
            mapFragment.getMapAsync(this);
        }
        requestLocationPermission();
        // The sound callback is registered before updateSoundToggle, so the first property change
        // it causes is already observed.
        viewModel.soundEnabled.addOnPropertyChangedCallback(new NavActiveCallback(this));
        updateSoundToggle(navigationCoordinator.pendingRestart);
        navigationCoordinator.routeLive.observe(this, new NavigationMainObserver(this, 0));
        navigationCoordinator.stateLive.observe(this, new NavigationMainObserver(this, 1));
        navigationCoordinator.poiEvents.observe(this, new NavigationMainObserver(this, 2));
        navigationCoordinator.cancelEvent.observe(this, new NavigationMainObserver(this, 3));
        // Connection changes from the glasses session are observed for the lifetime of this
        // activity.
        BleSessionHolder.manager
                .connectionState
                .observe(this, new NavRunningObserver(this));
        networkViewModel.internetState.observe(this, new NavigationMainObserver(this, 4));
        // These refreshes apply the current connection, network and route state at once, without
        // waiting for the first observer callbacks.
        updateRouteRefresh();
        updateHintVisibility();
        updateStartButton();
        boolean isActive = isNavigationActive();
        binding.topBar.setVisibility(isActive ? View.GONE : View.VISIBLE);
    }

    /**
     * The Google branch of onSetupContent: the map fragment hands over its map, and the same
     * drawing and camera moves as the AMap branch follow.
     */
    @Override
    public final void onMapReady(GoogleMap map) {
        mapController = new GoogleMapController(map);
        hasLocationPermission = hasLocationPermissions();
        if (hasLocationPermission && AppUtils.isLocationEnabled(this)) {
            enableMyLocation(true);
        }
        drawRoute();
        moveCameraToDestination();
    }

    @Override
    public final void onPreCreate() {
        // View models and the coordinator are fetched here, before content setup, because
        // onSetupContent and getLoaderConfig read them.
        ConfigSyncHelper vmStore = this.taskQueue;
        viewModel = vmStore.getViewModel(this, NavigationViewModel.class);
        // The coordinator is a process-wide delegate, so its state outlives this activity and is
        // shared with other screens.
        navigationCoordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
        networkViewModel = vmStore.getViewModel(this, NetworkStateViewModel.class);
        // The network view model follows this activity's lifecycle as an observer.
        getLifecycle().addObserver(networkViewModel);
    }

    /**
     * Subscribes a single location request on the IO scheduler, with errors routed to the
     * provider-based fallback, and delivers the result on the main thread.
     */
    public final void requestLocationUpdates() {
        LocationSource provider;
        try {
            provider = NavProviderFactory.getInstance().getActiveProvider();
        } catch (Throwable e) {
            AppLog.logWarnDefault("navMain, locationProvider unavailable: " + e);
            return;
        }
        Single stream = provider.getLocationStream();
        RouteFallbackFunction transformer =
                new RouteFallbackFunction(provider, 1);
        stream.getClass();
        Single mapped = stream.onErrorResumeNext(transformer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        NavigationMainCallbacks onData =
                new NavigationMainCallbacks(this, 5);
        DispatchingHandler onError = new DispatchingHandler(1);
        CallbackObserver observer = new CallbackObserver(onData, onError, 1);
        mapped.subscribe(observer);
        // Added to disposables so onDestroy cancels a request still in flight.
        disposables.add(observer);
    }

    /**
     * Centers on the last known position at zoom 15, and only while no routes exist; once routes
     * are present drawRoute's bounds fit frames the map instead.
     */
    public final void moveCameraToDestination() {
        if (!isMapReady() || lastLocation == null) return;
        List routes = (List) navigationCoordinator.routeLive.getValue();
        if (routes == null || routes.isEmpty()) {
            try {
                MapController controller = mapController;
                GeoPoint point = lastLocation;
                controller.animateToZoom(point.latitude, point.longitude, 15.0F);
            } catch (Exception ignored) {
            }
        }
    }

    public final void clearOverlays() {
        for (Object line : polylines) removeOverlay(line);
        polylines.clear();
        for (Object marker : markers) removeOverlay(marker);
        markers.clear();
        removeOverlay(accuracyOverlay);
        accuracyOverlay = null;
        removeOverlay(trackLine);
        trackLine = null;
        removeOverlay(positionMarker);
        positionMarker = null;
    }

    /**
     * Returns true only when location permission is granted and location services are on. The
     * force flag re-raises a prompt already shown; without it each prompt appears once until the
     * matching condition clears.
     */
    public final boolean handleLocationResult(boolean force) {
        boolean granted = hasLocationPermissions();
        // Signal level is zeroed whenever either check fails.
        Integer zero = 0;
        if (!granted) {
            hasLocationPermission = false;
            viewModel.signalLevel.set(zero);
            // Example: with force false and permissionPromptShown already true, shouldAsk is
            // false, so the method returns without asking again.
            boolean shouldAsk = force || !permissionPromptShown;
            if (!shouldAsk) return false;
            permissionPromptShown = true;
            if (!pausedForLocation) {
                MockLocationSource nav = getNavigationService();
                if (nav != null && !nav.paused) {
                    nav.pause();
                    pausedForLocation = true;
                    updateRecenterButton();
                }
            }
            requestLocationPermission();
            return false;
        }
        hasLocationPermission = true;
        // A granted permission re-arms the permission prompt for any later loss.
        permissionPromptShown = false;
        if (!AppUtils.isLocationEnabled(this)) {
            viewModel.signalLevel.set(zero);
            boolean shouldAsk = force || !gpsPromptShown;
            if (!shouldAsk) return false;
            gpsPromptShown = true;
            showGuideDialog();
            return false;
        }
        // Location is fully available, so the GPS prompt state is cleared and an open settings
        // dialog is closed.
        gpsPromptShown = false;
        Dialog dialog = gpsDialog;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        gpsDialog = null;
        gpsDialogShown = false;
        // Only a pause taken by showGuideDialog or the branch above is undone here; a pause the
        // user made is left alone.
        if (!pausedForLocation) return true;
        pausedForLocation = false;
        MockLocationSource nav = getNavigationService();
        if (nav != null) nav.resume();
        updateRecenterButton();
        return true;
    }

    /**
     * Stops the countdown when navigation is inactive or both glasses and network are fine;
     * otherwise starts it unless one is already running, so a repeated call never restarts the 60
     * seconds.
     */
    public final void updateRouteRefresh() {
        boolean isActive = isNavigating(navigationCoordinator.stateLive.getValue());
        Boolean yes = Boolean.TRUE;
        boolean connected = yes.equals(viewModel.connected.mValue);
        boolean networkOk = yes.equals(viewModel.networkAvailable.mValue);
        if (!isActive || (connected && networkOk)) {
            Disposable countdown = countdownSubscription;
            if (countdown != null) {
                countdown.dispose();
                countdownSubscription = null;
            }
            countdownSeconds = 0;
            updateRerouteHint();
            return;
        }
        Disposable running = countdownSubscription;
        if (running != null && !running.isDisposed()) {
            updateRerouteHint();
            return;
        }
        // intervalRange(0, 60, 1, 1 s) emits 60 ticks, the first after one second, then completes;
        // countdownSeconds starts at 60 for the hint.
        countdownSeconds = 60;
        TimeUnit unit = TimeUnit.SECONDS;
        Scheduler scheduler = Schedulers.computation();
        int bufferSize = Observable.bufferSize();
        Objects.requireNonNull(unit, "unit is null");
        Objects.requireNonNull(scheduler, "scheduler is null");
        Observable ticks = Observable.intervalRange(0L, 60L, Math.max(0L, 1L), Math.max(0L, 1L), unit, scheduler);
        DispatchingHandler mapper = new DispatchingHandler(2);
        Observable p = ticks.map(mapper).observeOn(AndroidSchedulers.mainThread());
        NavigationMainCallbacks onNext =
                new NavigationMainCallbacks(this, 6);
        NavigationMainCallbacks onError =
                new NavigationMainCallbacks(this, 7);
        SyncMarkClearTask onComplete =
                new SyncMarkClearTask(this, 1);
        LambdaObserver subscription = new LambdaObserver(onNext, onError, onComplete, Functions.emptyConsumer());
        p.subscribe(subscription);
        // The reference is kept so the next call can see a running countdown and onDestroy can
        // dispose it.
        countdownSubscription = subscription;
        disposables.add(subscription);
        updateRerouteHint();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Stored before the superclass call, so mapView.onCreate in onSetupContent has the bundle
        // should setup run during onCreate.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        // The countdown and tracking are stopped before the composite is disposed, so their fields
        // are null after destroy.
        Disposable countdown = countdownSubscription;
        if (countdown != null) {
            countdown.dispose();
            countdownSubscription = null;
        }
        countdownSeconds = 0;
        clearRoute();
        disposables.dispose();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        // A destroy for a configuration change, or during an active navigation, leaves the shared
        // coordinator untouched so the route can go on.
        if (isFinishing()) {
            RouteState state = navigationCoordinator.stateLive.getValue();
            boolean keepKeep = state == RouteState.NAVIGATING
                    || state == RouteState.PAUSED_BY_DISCONNECT;
            if (!keepKeep) {
                NavCoordinator coordinator = navigationCoordinator;
                // Reset the shared coordinator when leaving without an active navigation.
                synchronized (coordinator) {
                    CompositeDisposable request = coordinator.routeSubscriptions;
                    if (request != null) {
                        request.dispose();
                    }
                    NavCoordinator.stopMock();
                    if (coordinator.navSession != null) {
                        coordinator.navSession.dispose();
                    }
                    coordinator.located = false;
                    coordinator.selectedWaypoint = null;
                    coordinator.destination = null;
                    List empty = Collections.EMPTY_LIST;
                    coordinator.poiList = empty;
                    coordinator.routes = empty;
                    coordinator.routeInfo = null;
                    // -1 means no route is selected. The -1 times on NavTiming likewise mark "not
                    // started".
                    coordinator.routeIndex = -1;
                    NavTiming timing = coordinator.timing;
                    synchronized (timing) {
                        timing.startRealtime = -1L;
                        timing.endRealtime = -1L;
                        timing.lastPoint = null;
                        timing.distanceMeters = 0.0;
                    }
                    // The live values are published last, so observers see IDLE and empty lists
                    // only after the fields are cleared.
                    coordinator.pendingRestart = true;
                    RouteState idle = coordinator.state = RouteState.IDLE;
                    coordinator.stateLive.setValue(idle);
                    coordinator.poiLive.setValue(empty);
                    coordinator.routeLive.setValue(empty);
                    AppLog.logInfoDefault("navCoord, reset");
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public final void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
        boolean granted = hasLocationPermissions();
        hasLocationPermission = granted;
        // After returning from system settings, location is started when now available; with
        // permission but GPS off the settings dialog is shown again.
        if (returningFromSettings) {
            returningFromSettings = false;
            if (granted && AppUtils.isLocationEnabled(this)) {
                gpsPromptShown = false;
                enableMyLocation(true);
                requestLocationUpdates();
            } else if (hasLocationPermission) {
                showGuideDialog();
            }
        }
        Destination destination = navigationCoordinator.destination;
        // Restores title and place name from the shared coordinator, which may have changed while
        // this screen was hidden.
        if (destination != null && destination.name != null) {
            viewModel.title.set(destination.name);
        }
        Waypoint poi = navigationCoordinator.selectedWaypoint;
        if (poi != null) {
            // Waypoint's creators put the place name in its address field.
            viewModel.poiName.set(poi.address);
        }
        RouteState state = navigationCoordinator.stateLive.getValue();
        if (isNavigating(state)) {
            // Rechecks permission and GPS without forcing prompts already shown.
            handleLocationResult(false);
        }
        if (state != null) updateNavigationState(state);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    /**
     * Returns the routeIndex-th route whose mode equals travelMode, else the first route of that
     * mode. Example: modes [walk, drive, walk], travelMode walk, routeIndex 1 gives the third
     * route; routeIndex 5 finds no match and falls back to the first.
     */
    public final Route getCurrentStep() {
        List routes = (List) navigationCoordinator.routeLive.getValue();
        // Without a chosen travel mode no route is selected.
        if (routes == null || travelMode == null) return null;
        int target = Math.max(routeIndex, 0);
        int matchIndex = 0;
        for (Object item : routes) {
            Route route = (Route) item;
            if (route.mode == travelMode) {
                if (matchIndex == target) return route;
                matchIndex++;
            }
        }
        for (Object item : routes) {
            Route route = (Route) item;
            if (route.mode == travelMode) return route;
        }
        return null;
    }

    /**
     * Formats whole hours and leftover minutes; seconds are dropped. Example: 3725 gives hours 1
     * and minutes 2, so "1" + hour unit + "2" + minute unit; 59 gives "0" + minute unit.
     */
    public final String formatRemainingTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        String hourUnit = getString(R.string.time_unit_hour);
        String minUnit = getString(R.string.time_unit_minute);
        if (hours > 0) {
            return hours + hourUnit + minutes + minUnit;
        }
        return minutes + minUnit;
    }

    /**
     * Either fine or coarse location is enough; 0 is the platform's granted result.
     */
    public final boolean hasLocationPermissions() {
        int fine = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        if (fine == 0) return true;
        int coarse = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        return coarse == 0;
    }

    public final boolean isNavigationActive() {
        return isNavigating(navigationCoordinator.stateLive.getValue());
    }

    public final boolean isMapReady() {
        MapController controller = mapController;
        return controller != null && controller.isReady();
    }

    /**
     * Starts or stops live tracking for the new state, then sets the panels by the state's
     * ordinal, so reordering RouteState constants changes which layout each state gets.
     */
    public final void updateNavigationState(RouteState state) {
        if (state == null) return;
        boolean active = isNavigating(state);
        binding.topBar.setVisibility(active ? View.GONE : View.VISIBLE);
        subscribe:
        {
            // Entering navigation first tears down earlier tracking and the planned route, then
            // turns off the built-in location layer.
            if (active) {
                clearRoute();
                clearOverlays();
                enableMyLocation(false);
                handleLocationResult(false);
                LocationSource provider;
                try {
                    provider = NavProviderFactory.getInstance().getActiveProvider();
                } catch (Throwable ignored) {
                    // If no provider can be resolved, tracking is skipped but the panels below are
                    // still updated.
                    break subscribe;
                }
                Observable locationFlow = provider.getLocationFlow();
                Scheduler ioScheduler = Schedulers.io();
                Objects.requireNonNull(ioScheduler, "scheduler is null");
                Observable mappedFlow = locationFlow.subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread());
                NavigationMainCallbacks onNextFlow =
                        new NavigationMainCallbacks(this, 1);
                NavigationMainCallbacks onErrorFlow =
                        new NavigationMainCallbacks(this, 2);
                Action onCompleteFlow = Functions.EMPTY_ACTION;
                LambdaObserver flowSub = new LambdaObserver(onNextFlow, onErrorFlow, onCompleteFlow, Functions.emptyConsumer());
                mappedFlow.subscribe(flowSub);
                locationSubscription = flowSub;
                TimeUnit unit = TimeUnit.MILLISECONDS;
                Scheduler timerScheduler = Schedulers.computation();
                Objects.requireNonNull(unit, "unit is null");
                Objects.requireNonNull(timerScheduler, "scheduler is null");
                // Ticks every 2000 ms on the computation scheduler and is delivered on the main
                // thread; the subscription is held in refreshSubscription and in disposables.
                Observable soundTimer = Observable.interval(Math.max(0L, 2000L), Math.max(0L, 2000L), unit, timerScheduler)
                        .observeOn(AndroidSchedulers.mainThread());
                NavigationMainCallbacks onNextSound =
                        new NavigationMainCallbacks(this, 3);
                KeyParserDispatcher onErrorSound =
                        new KeyParserDispatcher(29);
                LambdaObserver soundSub = new LambdaObserver(onNextSound, onErrorSound, onCompleteFlow, Functions.emptyConsumer());
                soundTimer.subscribe(soundSub);
                refreshSubscription = soundSub;
                disposables.add(soundSub);
            } else {
                clearRoute();
            }
        }
        int ordinal = state.ordinal();
        // Ordinal 0, like 8 and 9, falls through to the empty-route check, which shows the idle
        // layout when there is no route.
        if (ordinal != 0) {
            switch (ordinal) {
                case 5:
                case 6:
                    binding.searchPanel.setVisibility(View.GONE);
                    binding.routePanel.setVisibility(View.GONE);
                    binding.navigationPanel.setVisibility(View.VISIBLE);
                    binding.navigationControls.setVisibility(View.VISIBLE);
                    binding.arrivalPanel.setVisibility(View.GONE);
                    binding.stopButton.setVisibility(View.VISIBLE);
                    binding.locateButton.setVisibility(View.VISIBLE);
                    binding.statusBar.setVisibility(View.VISIBLE);
                    updateStartButton();
                    updateSoundToggle(navigationCoordinator.pendingRestart);
                    updateRecenterButton();
                    updateHintVisibility();
                    updateRouteRefresh();
                    return;
                case 7:
                    binding.searchPanel.setVisibility(View.GONE);
                    binding.routePanel.setVisibility(View.GONE);
                    binding.navigationPanel.setVisibility(View.GONE);
                    binding.navigationControls.setVisibility(View.GONE);
                    binding.arrivalPanel.setVisibility(View.VISIBLE);
                    binding.stopButton.setVisibility(View.GONE);
                    binding.locateButton.setVisibility(View.GONE);
                    binding.statusBar.setVisibility(View.GONE);
                    updateStartButton();
                    // The arrival panel shows the coordinator's duration and distance; distance is
                    // given in kilometres to one decimal, e.g. 2345 m shows as 2.3 in the default
                    // locale's format.
                    binding.arrivalTimeText.setText(formatRemainingTime(navigationCoordinator.durationS()));
                    NavigationMainBindingBase views = binding;
                    double km = navigationCoordinator.distanceM() / 1000.0;
                    views.arrivalDistanceText.setText(String.format(Locale.getDefault(), "%.1f", Double.valueOf(km)));
                    updateRecenterButton();
                    updateHintVisibility();
                    updateRouteRefresh();
                    return;
                case 8:
                case 9:
                    break;
                default:
                    updateRecenterButton();
                    updateHintVisibility();
                    updateRouteRefresh();
                    return;
            }
        }
        List routes = (List) navigationCoordinator.routeLive.getValue();
        if (routes == null || routes.isEmpty()) {
            showIdleState();
        }
        updateRecenterButton();
        updateHintVisibility();
        updateRouteRefresh();
    }

    /**
     * The warning lists each missing link, glasses then network, and appends the countdown only
     * while it runs; it is hidden outside navigation or when both links are up.
     */
    public final void updateRerouteHint() {
        if (!isNavigating(navigationCoordinator.stateLive.getValue())) {
            binding.warningText.setVisibility(View.GONE);
            return;
        }
        Boolean yes = Boolean.TRUE;
        boolean connected = yes.equals(viewModel.connected.mValue);
        boolean networkOk = yes.equals(viewModel.networkAvailable.mValue);
        if (connected && networkOk) {
            binding.warningText.setVisibility(View.GONE);
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!connected) {
            text.append(getString(R.string.navigation_glasses_disconnected));
        }
        if (!networkOk) {
            text.append(getString(R.string.navigation_network_unavailable));
        }
        Disposable countdown = countdownSubscription;
        if (countdown != null && !countdown.isDisposed()) {
            text.append(getString(R.string.navigation_cancel_countdown, Integer.valueOf(countdownSeconds)));
        }
        binding.warningText.setText(text.toString());
        binding.warningText.setVisibility(View.VISIBLE);
    }

    /**
     * The network hint shows only outside navigation when the network is down; during navigation
     * the warning text reports it instead.
     */
    public final void updateHintVisibility() {
        boolean isActive = isNavigating(navigationCoordinator.stateLive.getValue());
        boolean networkOk = Boolean.TRUE.equals(viewModel.networkAvailable.mValue);
        binding.networkHint.setVisibility(networkOk || isActive ? View.GONE : View.VISIBLE);
    }


    /**
     * Screen state kept across configuration changes; the observable fields feed the bound layout
     * and the checks in the activity.
     */
    public static class NavigationViewModel extends ActivityViewModel {
        public final ObservableValue title = new ObservableValue("");
        public boolean titleSet = false;
        public final ObservableValue poiName = new ObservableValue("");
        /**
         * Seeded from the glasses session's connection state when the view model is created.
         */
        public final ObservableValue connected =
                new ObservableValue(
                        BleSessionHolder.manager.isConnected());
        /**
         * Starts as available, so the network hints stay hidden until a real state is set.
         */
        public final ObservableValue networkAvailable = new ObservableValue(Boolean.TRUE);
        public final ObservableValue signalLevel = new ObservableValue(0);
        public final ObservableValue soundEnabled = new ObservableValue(Boolean.FALSE);
    }
}
