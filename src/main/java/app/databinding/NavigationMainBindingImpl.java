/*
 * Binds the navigation screen. It resolves the layout's views into the base fields and pushes the
 * view model's title, poiName and signalLevel into two text views, icon4 and five level
 * indicators. It also routes ten click listeners into one onItemClicked switch. Changes arrive
 * through dirtyFlags: setVariable and onFieldChange set bits under the object's lock, and
 * executeBindings takes a snapshot, clears it and updates only the views whose mask matches. Click
 * cases act on handler.activity: opening the guide or search screen, confirming exit, starting
 * navigation, fitting the map to the route, pausing the simulator, toggling sound and fetching the
 * current position.
 */
package app.databinding;

import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogAction;
import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import app.navigation.callback.DispatchingHandler;
import app.navigation.callback.NavMainCallback;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.util3.AlertDialogBuilder;
import com.dravelio.glasses.R;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.enhance.StateNames;
import app.avi.util.CommonHelpers;
import app.log.AppLog;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.delegate.NavProviderFactory;
import androidx.navigation.NavController;
import app.delegate.RouteFallbackFunction;
import app.observable.ObservableValue;
import app.rx.CallbackObserver;
import app.location.LocationSource;
import app.location.MockLocationSource;
import io.reactivex.rxjava3.core.Single;
import app.navigation2.Route;
import io.reactivex.rxjava3.schedulers.Schedulers;
import navigation.NavigationSession;
import app.util.AppUtils;
import app.device.ToastUtils;

import com.dravelio.glasses.device.navigation.ui.NavigationGuideActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationMainRef;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.ArrayList;

public class NavigationMainBindingImpl extends NavigationMainBindingBase implements ItemClickCallback {
    /**
     * Maps layout ids to slots 19 to 46 of the 47-slot array that mapBindings fills. These views
     * carry no bound values, while slots 0 to 18 hold the root and the views this binding updates
     * or wires.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.bottomRow, 19);
        sViewsWithIds.put(R.id.contentFrame, 20);
        sViewsWithIds.put(R.id.dividerBottom, 21);
        sViewsWithIds.put(R.id.bottomDivider, 22);
        sViewsWithIds.put(R.id.dividerTop, 23);
        sViewsWithIds.put(R.id.valueText, 24);
        sViewsWithIds.put(R.id.distanceRow, 25);
        sViewsWithIds.put(R.id.icon3, 26);
        sViewsWithIds.put(R.id.distanceText, 27);
        sViewsWithIds.put(R.id.etaText, 28);
        sViewsWithIds.put(R.id.navigation_main_time_text, 29);
        sViewsWithIds.put(R.id.tollText, 30);
        sViewsWithIds.put(R.id.sideRow, 31);
        sViewsWithIds.put(R.id.navigation_main_view32, 32);
        sViewsWithIds.put(R.id.actionRow, 33);
        sViewsWithIds.put(R.id.suggestionList, 34);
        sViewsWithIds.put(R.id.historyList, 35);
        sViewsWithIds.put(R.id.summaryText, 36);
        sViewsWithIds.put(R.id.optionsRow, 37);
        sViewsWithIds.put(R.id.costText, 38);
        sViewsWithIds.put(R.id.guideText, 39);
        sViewsWithIds.put(R.id.timeRow, 40);
        sViewsWithIds.put(R.id.navigation_main_title_text, 41);
        sViewsWithIds.put(R.id.navigation_main_subtitle_text, 42);
        sViewsWithIds.put(R.id.icon1, 43);
        sViewsWithIds.put(R.id.icon2, 44);
        sViewsWithIds.put(R.id.statusText, 45);
        sViewsWithIds.put(R.id.hintText, 46);
    }

    /**
     * The five level indicators exist only here, not in the base, and come from slots 10 and 6 to
     * 9; modeIndicatorN is passed index N in setTintForLevel.
     */
    public final View modeIndicator4;
    public final View modeIndicator0;
    public final View modeIndicator1;
    public final View modeIndicator2;
    public final View modeIndicator3;

    /**
     * Final and assigned once in the constructor; executeBindings attaches them only when bit 32
     * is set.
     */
    public final PositionClickListener backClickListener;
    public final PositionClickListener guideClickListener;
    public final PositionClickListener finishClickListener;
    public final PositionClickListener confirmDialogClickListener;
    public final PositionClickListener routeOverviewClickListener;
    public final PositionClickListener myPositionClickListener;
    public final PositionClickListener optionToggleClickListener;
    public final PositionClickListener goClickListener;
    public final PositionClickListener simulationClickListener;
    public final PositionClickListener searchClickListener;

    /**
     * Bits: 1 title, 2 poiName, 4 signalLevel (field slots 0 to 2), 8 state set, 16 handler set,
     * 32 invalidateAll. It starts at -1, with every bit set, but the constructor's invalidateAll
     * overwrites it with 32.
     */
    public long dirtyFlags = -1L;

    @Override
    public final void executeBindings() {
        long flags;
        // Snapshotting and clearing under the lock means a change that arrives mid-pass sets a
        // fresh bit for the next pass instead of being wiped by this one.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        NavigationMainActivity.NavigationViewModel model = this.state;
        int mode = 0;
        int visibility = View.VISIBLE;
        String label = null;
        String guideText = null;
        // 0x2f is every bit except 16, so it matches any model-side change or a full invalidate.
        // Each inner mask pairs one field bit with 8 and 32; for example, 0x29 = 1 + 8 + 32 for
        // the title.
        if ((flags & 0x2fL) != 0) {
            // updateRegistration points slot 0 at the current model's title, so replacing state
            // moves the observation to the new field. With no model, the slot is given null and
            // label stays null.
            if ((flags & 0x29L) != 0) { ObservableField labelField = null; if (model != null) { labelField = model.title; } this.updateRegistration(0, labelField); if (labelField != null) { label = (String) labelField.mValue; } }
            if ((flags & 0x2aL) != 0) { ObservableField guideField = null; if (model != null) { guideField = model.poiName; } this.updateRegistration(1, guideField); if (guideField != null) { guideText = (String) guideField.mValue; } }
            // Worked case: signalLevel holds 3, so mode = 3, isFirstMode = 0 and visibility =
            // GONE, and each indicator below is told level 3.
            if ((flags & 0x2cL) != 0) { ObservableField modeField = null; if (model != null) { modeField = model.signalLevel; } this.updateRegistration(2, modeField); Integer modeValue = null; if (modeField != null) { modeValue = (Integer) modeField.mValue; } mode = ViewDataBinding.safeUnbox(modeValue); int isFirstMode = 0; if (mode == 0) { isFirstMode = 1; }
                if ((flags & 0x2cL) != 0) { if (isFirstMode != 0) { flags |= 128; } else { flags |= 64; } }
                // Visibility: show only at mode 0
                visibility = (isFirstMode != 0) ? View.VISIBLE : View.GONE;
            }
        }

        // Only a full invalidate rewires clicks. Setting handler (bit 16) matches no mask here,
        // which works because each click reads this.handler when it happens.
        if ((flags & 0x20L) != 0) {
            this.closeButton.setOnClickListener(this.backClickListener);
            this.pauseButton.setOnClickListener(this.simulationClickListener);
            this.searchButton.setOnClickListener(this.guideClickListener);
            this.locateButton.setOnClickListener(this.myPositionClickListener);
            this.topBar.setOnClickListener(this.optionToggleClickListener);
            this.extraText.setOnClickListener(this.finishClickListener);
            this.stopButton.setOnClickListener(this.confirmDialogClickListener);
            this.modeRow.setOnClickListener(this.routeOverviewClickListener);
            this.startButton.setOnClickListener(this.goClickListener);
            this.searchPanel.setOnClickListener(this.searchClickListener);
        }

        // Each indicator gets the same mode and its own index, 0 to 4; CommonHelpers picks the
        // tint from that pair.
        if ((flags & 0x2cL) != 0) {
            this.icon4.setVisibility(visibility);
            CommonHelpers.setTintForLevel(this.modeIndicator4, mode, 4);
            CommonHelpers.setTintForLevel(this.modeIndicator0, mode, 0);
            CommonHelpers.setTintForLevel(this.modeIndicator1, mode, 1);
            CommonHelpers.setTintForLevel(this.modeIndicator2, mode, 2);
            CommonHelpers.setTintForLevel(this.modeIndicator3, mode, 3);
        }

        // After a lone title change, onFieldChange sets only bit 1, so flags = 1 matches 0x29 here
        // but misses 0x2a and 0x2c, and only labelText is rewritten.
        if ((flags & 0x29L) != 0) {
            MediaStabilizeUtils.setText(this.labelText, label);
        }
        if ((flags & 0x2aL) != 0) {
            MediaStabilizeUtils.setText(this.noteText, guideText);
        }
    }

    @Override
    public final boolean hasPendingBindings() { synchronized (this) { if (this.dirtyFlags == 0L) { return false; } } return true; }

    @Override
    public final void invalidateAll() { synchronized (this) { this.dirtyFlags = 32; } this.requestRebind(); }

    /**
     * mapBindings walks the view tree from root and fills 47 slots, placing views found by id
     * according to sViewsWithIds.
     */
    public NavigationMainBindingImpl(View root) { this(root, ViewDataBinding.mapBindings(root, 47, null, sViewsWithIds)); }

    private NavigationMainBindingImpl(View rootView, Object[] bindings) {
        // Field names and layout ids differ, so trace views by slot. For example, routeOptionList
        // takes slot 35 (the historyList id) and travelModeList takes slot 34 (suggestionList).
        super(null, rootView, ((Button) bindings[1]), ((FrameLayout) bindings[16]),
                ((Button) bindings[2]), ((FrameLayout) bindings[18]), ((LinearLayout) bindings[17]),
                ((TextView) bindings[15]), ((LinearLayout) bindings[13]), ((LinearLayout) bindings[14]),
                ((FrameLayout) bindings[12]), ((LinearLayout) bindings[3]), ((LinearLayout) bindings[37]),
                ((LinearLayout) bindings[40]), ((LinearLayout) bindings[25]), ((LinearLayout) bindings[33]),
                ((View) bindings[23]), ((View) bindings[21]), ((LinearLayout) bindings[31]),
                ((ImageView) bindings[43]), ((ImageView) bindings[44]), ((ImageView) bindings[26]),
                ((ImageView) bindings[11]), ((LinearLayout) bindings[19]), ((View) bindings[22]),
                ((FrameLayout) bindings[20]), ((RecyclerView) bindings[35]), ((RecyclerView) bindings[34]),
                ((TextView) bindings[41]), ((TextView) bindings[42]), ((TextView) bindings[46]),
                ((TextView) bindings[5]), ((TextView) bindings[24]), ((TextView) bindings[45]),
                ((TextView) bindings[29]), ((TextView) bindings[27]), ((TextView) bindings[28]),
                ((TextView) bindings[38]), ((TextView) bindings[30]), ((TextView) bindings[39]),
                ((TextView) bindings[4]), ((TextView) bindings[36]));
        // Every view in slots 0 to 18, the root included, has its tag set to null after mapping.
        this.closeButton.setTag(null);
        this.pauseButton.setTag(null);
        this.searchButton.setTag(null);
        this.locateButton.setTag(null);
        this.topBar.setTag(null);
        this.extraText.setTag(null);
        this.stopButton.setTag(null);
        this.modeRow.setTag(null);
        this.startButton.setTag(null);
        this.searchPanel.setTag(null);
        this.icon4.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.modeIndicator4 = (View) bindings[10];
        this.modeIndicator4.setTag(null);
        this.modeIndicator0 = (View) bindings[6];
        this.modeIndicator0.setTag(null);
        this.modeIndicator1 = (View) bindings[7];
        this.modeIndicator1.setTag(null);
        this.modeIndicator2 = (View) bindings[8];
        this.modeIndicator2.setTag(null);
        this.modeIndicator3 = (View) bindings[9];
        this.modeIndicator3.setTag(null);
        this.labelText.setTag(null);
        this.noteText.setTag(null);
        setRootTag(rootView);
        // The ids here are the case labels in onClick. Going by the wiring: closeButton 1,
        // searchButton 2, searchPanel 3, startButton 4, stopButton 5, modeRow 6, extraText 7,
        // pauseButton 8, topBar 9, locateButton 10.
        this.searchClickListener = new PositionClickListener(this, 3);
        this.routeOverviewClickListener = new PositionClickListener(this, 6);
        this.finishClickListener = new PositionClickListener(this, 7);
        this.backClickListener = new PositionClickListener(this, 1);
        this.optionToggleClickListener = new PositionClickListener(this, 9);
        this.simulationClickListener = new PositionClickListener(this, 8);
        this.goClickListener = new PositionClickListener(this, 4);
        this.guideClickListener = new PositionClickListener(this, 2);
        this.myPositionClickListener = new PositionClickListener(this, 10);
        this.confirmDialogClickListener = new PositionClickListener(this, 5);
        // Runs after all ten listeners are assigned, so the first pass under bit 32 never attaches
        // a null listener.
        invalidateAll();
    }

    @Override
    public final void onItemClicked(int sourceId) {
        switch (sourceId) {
            case 1: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    NavigationMainActivity activity = handler.activity;
                    // Back is held while navigation is active (as the back callback holds it). Otherwise it
                    // finishes.
                    if (activity.isNavigationActive()) {
                        break;
                    }
                    activity.finish();
                }
                break;
            }
            case 2: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    Context context = handler.activity;
                    context.startActivity(new Intent(context, NavigationGuideActivity.class));
                    return;
                }
                break;
            }
            case 3: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    NavigationMainActivity activity = handler.activity;
                    // handleLocationResult(true) gates the search screen; when it returns false,
                    // nothing more happens here.
                    if (!activity.handleLocationResult(true)) {
                        break;
                    }
                    activity.startActivity(new Intent(activity, NavigationSearchActivity.class));
                    return;
                }
                break;
            }
            case 4: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    NavigationMainActivity activity = handler.activity;
                    // Boolean.TRUE.equals treats a null connected value as disconnected, so GO
                    // stays blocked until the model holds true.
                    boolean connected = Boolean.TRUE.equals(activity.viewModel.connected.mValue);
                    // The log is written before any check, so blocked attempts still record the
                    // state, permission, location service, mode and route index.
                    AppLog.logInfoDefault("navMain, GO clicked, state=" + activity.navigationCoordinator.stateLive.getValue() + ", deviceConnected=" + connected
                            + ", locationPermission=" + activity.hasLocationPermissions() + ", locationService=" + AppUtils.isLocationEnabled(activity)
                            + ", selectedMode=" + activity.travelMode + ", selectedRouteIndex=" + activity.routeIndex);
                    if (!connected) {
                        AppLog.logWarnDefault("navMain, GO blocked, device disconnected");
                        ToastUtils.showToast(activity, R.string.navigation_connect_glasses);
                        // Runs only on the disconnected path, refreshing the start button after
                        // the toast.
                        activity.updateStartButton();
                        return;
                    }
                    if (!activity.handleLocationResult(true)) {
                        AppLog.logWarnDefault("navMain, GO blocked, location unavailable");
                        return;
                    }
                    // Reached only when both the connection check and the location check pass; the
                    // following log shows the coordinator state right after dispatch.
                    activity.navigationCoordinator.startNavigation();
                    AppLog.logInfoDefault("navMain, GO startNavigation dispatched, state=" + activity.navigationCoordinator.stateLive.getValue());
                    return;
                }
                break;
            }
            case 5: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    Context context = handler.activity;
                    // Shows a cancelable exit dialog. The negative button gets DialogAction(1) and
                    // the positive button gets a NavMainCallback wrapping the handler, so what OK
                    // does is decided by that callback.
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.message = context.getString(R.string.navigation_exit_message);
                    builder.cancelable = true;
                    builder.setNegativeButton(R.string.action_cancel_delete, new DialogAction(1));
                    builder.setPositiveButton(R.string.action_ok, new NavMainCallback(handler));
                    builder.show();
                    return;
                }
                break;
            }
            case 6: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    NavigationMainActivity activity = handler.activity;
                    // Needs both a current step and a ready map; if either is missing, the click
                    // does nothing.
                    Route route = activity.getCurrentStep();
                    if (route != null && activity.isMapReady()) {
                        // The route's points are its encoded path, as the screen draws it.
                        ArrayList list = ToastUtils.decodePath(route.summary);
                        // Bounds need at least two points, so routes with zero or one point are
                        // skipped. Exceptions from fitBounds are swallowed so the click cannot
                        // crash.
                        if (list.size() < 2) {
                            break;
                        }
                        try {
                            activity.mapController.fitBounds(list);
                        } catch (Exception ignored) {}
                    }
                }
                break;
            }
            case 7: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    // Unlike case 1, this finishes without checking isNavigationActive.
                    handler.activity.finish();
                    return;
                }
                break;
            }
            case 8: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    // The simulator comes from a static getter on the activity class; when it
                    // returns null, the click does nothing.
                    MockLocationSource simulator = NavigationMainActivity.getNavigationService();
                    if (simulator == null) {
                        break;
                    }
                    // A paused simulator resumes only if location is available. updateRecenterButton
                    // runs on every path, so the UI matches the simulator state.
                    if (simulator.paused) {
                        if (!handler.activity.handleLocationResult(true)) {
                            handler.activity.updateRecenterButton();
                            return;
                        }
                        simulator.resume();
                    } else {
                        simulator.pause();
                    }
                    handler.activity.updateRecenterButton();
                    return;
                }
                break;
            }
            case 9: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    // Boolean.TRUE.equals reads null as off, so the first click on an unset value
                    // turns sound on: null, then false, then enabled = true.
                    boolean enabled = !Boolean.TRUE.equals(handler.activity.viewModel.soundEnabled.mValue);
                    handler.activity.viewModel.soundEnabled.set(enabled);
                    // The same value goes to the coordinator and, when one exists, to the live
                    // session. Without a session, only the model and the coordinator change.
                    app.delegate.NavCoordinator controller = handler.activity.navigationCoordinator;
                    controller.optionEnabled = enabled;
                    NavigationSession session = controller.navSession;
                    if (session != null) {
                        session.optionEnabled = enabled;
                        return;
                    }
                }
                break;
            }
            case 10: {
                NavigationMainRef handler = this.handler;
                if (handler != null) {
                    NavigationMainActivity activity = handler.activity;
                    // The map check comes first, so handleLocationResult is not called while the
                    // map is not ready.
                    if (!activity.isMapReady() || !activity.handleLocationResult(true)) {
                        break;
                    }
                    LocationSource provider;
                    try {
                        // Any Throwable from getActiveProvider is logged with a prefix and ends
                        // the click.
                        provider = NavProviderFactory.getInstance().getActiveProvider();
                    } catch (Throwable e) {
                        StateNames.logError(e, new StringBuilder("navMain, onMyPositionClick failed: "));
                        break;
                    }
                    CompositeDisposable disposables = activity.disposables;
                    Single location = provider.getLocationStream();
                    RouteFallbackFunction fallback = new RouteFallbackFunction(provider, 2);
                    // A failed location stream falls back to RouteFallbackFunction(provider, 2).
                    // The work is subscribed on the io scheduler and its result is delivered on
                    // the main thread.
                    Single single = location.onErrorResumeNext(fallback).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    CallbackObserver observer = new CallbackObserver(new NavMainCallback(handler), new DispatchingHandler(3), 1);
                    single.subscribe(observer);
                    // Adding the observer to activity.disposables ties the subscription to that
                    // composite, so disposing the composite cancels a lookup still in flight.
                    disposables.add(observer);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        switch (localFieldId) {
            case 0: { ObservableValue observable = (ObservableValue) object; if (fieldId == 0) { synchronized (this) { dirtyFlags |= 1; } return true; } break; }
            case 1: { ObservableValue observable = (ObservableValue) object; if (fieldId == 0) { synchronized (this) { dirtyFlags |= 2; } return true; } break; }
            case 2: { ObservableValue observable = (ObservableValue) object; if (fieldId == 0) { synchronized (this) { dirtyFlags |= 4; } return true; } break; }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object value) { boolean handled = false; switch (variableId) { case 7: { this.handler = (NavigationMainRef) value; synchronized (this) { dirtyFlags |= 16; } notifyPropertyChanged(7); this.requestRebind(); handled = true; break; } case 36: { this.state = (NavigationMainActivity.NavigationViewModel) value; synchronized (this) { dirtyFlags |= 8; } notifyPropertyChanged(36); this.requestRebind(); handled = true; break; } } return handled; }
}
