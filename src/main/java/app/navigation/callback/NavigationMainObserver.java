/*
 * Routes LiveData updates to the navigation screen; the int kind fixed at construction decides how
 * onChanged reads its payload. Kind 0 groups a route list into travel-mode tabs, route options and
 * the planning layout. Kind 1 forwards a route state, and kind 2 fills the turn-by-turn banner
 * from a location update. Kind 3 closes the screen on a true flag, and any other kind records
 * network availability. Every branch writes directly into the activity's public fields, view
 * binding and coordinator, so these must be set up before a value arrives.
 */
package app.navigation.callback;

import android.view.View;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.aihistory.MixedItemAdapter;
import app.bridge.MultiTaskHandler;
import app.log.AppLog;
import app.navigation2.LocationUpdate;
import app.navigation2.Route;
import app.navigation2.RouteState;
import app.navigation2.TravelMode2;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.navigation.data.bean.RouteOption;
import com.dravelio.glasses.device.navigation.data.bean.TravelMode;
import com.dravelio.glasses.device.navigation.ui.NavigationMainActivity;

import enums.ActionKind;

import media.adapter.OptionAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance serves one payload type, and onChanged casts obj according to kind, so attaching an
 * instance to LiveData of a different type throws ClassCastException on the first update.
 */
public final class NavigationMainObserver implements Observer {
    public final NavigationMainActivity activity;

    public NavigationMainObserver(NavigationMainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    /**
     * Values 0 to 3 select the explicit cases; any other value, not just 4, reaches the default
     * branch that treats obj as a network-availability Boolean.
     */
    public final int kind;

    @Override
    public final void onChanged(Object obj) {
        NavigationMainActivity activity = this.activity;
        switch (kind) {
            case 0:
                // A null or empty list skips all grouping and falls through to showIdleState
                // below.
                List list = (List) obj;
                int i = NavigationMainActivity.DEFAULT_INDEX;
                if (list != null) {
                    activity.getClass();
                    if (!list.isEmpty()) {
                        // The LinkedHashMap's insertion order (walk, bike, drive) fixes the tab
                        // order and numbering. A route whose mode is not one of these three keys
                        // gets null from get and is dropped.
                        LinkedHashMap routesByMode = new LinkedHashMap();
                        routesByMode.put(TravelMode2.WALK, new ArrayList());
                        routesByMode.put(TravelMode2.BIKE, new ArrayList());
                        routesByMode.put(TravelMode2.DRIVE, new ArrayList());
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            Route route = (Route) it.next();
                            List modeRoutes = (List) routesByMode.get(route.mode);
                            if (modeRoutes != null) {
                                modeRoutes.add(route);
                            }
                        }
                        ArrayList<TravelMode> travelModes = new ArrayList<>();
                        // Running 1-based id for travel modes, advanced only for modes that have
                        // routes; with no walk routes, two bike routes and one drive route, bike
                        // gets id 1 and drive id 2.
                        int i2 = 1;
                        for (Map.Entry entry : (Iterable<Map.Entry>) routesByMode.entrySet()) {
                            List modeRouteList = (List) entry.getValue();
                            if (!modeRouteList.isEmpty()) {
                                ArrayList<RouteOption> routeOptions = new ArrayList<>();
                                // 1-based id of each route option within its mode, restarting at 1
                                // for every mode.
                                int i3 = 1;
                                for (int i4 = 0; i4 < modeRouteList.size(); i4++) {
                                    Route route2 = (Route) modeRouteList.get(i4);
                                    // The first route of a mode gets the default title; later ones
                                    // pass their zero-based position, so the second route is
                                    // labelled with index 1 and the third with 2.
                                    String title = i4 == 0 ? activity.getString(R.string.route_option_default) : activity.getString(R.string.route_option_index, Integer.valueOf(i4));
                                    // Integer division truncates, so 359 seconds shows as 5
                                    // minutes and anything under 60 seconds as 0.
                                    int minutes = route2.durationSeconds / 60;
                                    int i6 = route2.distanceMeters;
                                    // Distances of 1000 m or more become kilometres with one
                                    // decimal, so 1500 gives "1.5" plus the km unit, while 999
                                    // stays "999" plus the metre unit; the default locale may
                                    // print a comma as the decimal separator.
                                    routeOptions.add(new RouteOption(i3, title, minutes, i6 >= 1000 ? String.format(Locale.getDefault(), "%.1f%s", Double.valueOf(i6 / 1000.0d), activity.getString(R.string.distance_unit_km)) : i6 + activity.getString(R.string.distance_unit_meter)));
                                    i3++;
                                }
                                // The next id is computed first because the current value of i2 is
                                // still needed as this mode's id below.
                                int i7 = i2 + 1;
                                TravelMode2 modeKey = (TravelMode2) entry.getKey();
                                TravelMode2 modeType = (TravelMode2) entry.getKey();
                                // The label follows the mode: drive, walk, bike. Any other mode
                                // uses the enum's own label.
                                travelModes.add(new TravelMode(i2, modeKey, modeType != TravelMode2.DRIVE ? modeType != TravelMode2.WALK ? modeType != TravelMode2.BIKE ? modeType.label : activity.getString(R.string.travel_mode_bike) : activity.getString(R.string.travel_mode_walk) : activity.getString(R.string.travel_mode_drive), routeOptions));
                                i2 = i7;
                            }
                        }
                        if (!travelModes.isEmpty()) {
                            // Keep the chosen mode if it is still offered, else fall back to the first one
                            boolean found = false;
                            // With no earlier choice, found stays false and the first offered mode
                            // is chosen.
                            if (activity.travelMode != null) {
                                for (TravelMode mode : travelModes) {
                                    if (mode.type == activity.travelMode) {
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            if (!found) {
                                // A fallback mode always starts at its first route.
                                activity.travelMode = travelModes.get(0).type;
                                activity.routeIndex = 0;
                            }
                            TravelMode selectedMode = null;
                            for (TravelMode mode : travelModes) {
                                // Map keys are unique, so at most one mode matches and is marked
                                // selected; the others are cleared.
                                boolean selected = mode.type == activity.travelMode;
                                mode.selected = selected;
                                if (selected) {
                                    selectedMode = mode;
                                }
                            }
                            if (selectedMode != null) {
                                // The route index returns to 0 even when the earlier mode is kept,
                                // so each new route list re-selects that mode's first option.
                                activity.routeIndex = 0;
                                // Modes are only added when they have routes, so this list is
                                // non-empty here; the check still guards the get.
                                if (!selectedMode.routes.isEmpty()) {
                                    selectedMode.routes.get(0).selected = true;
                                }
                                List<RouteOption> routes = selectedMode.routes;
                                OptionAdapter optionAdapter = new OptionAdapter();
                                optionAdapter.data = routes;
                                ArrayList items = OptionAdapter.limitToThree(routes);
                                optionAdapter.items = items;
                                optionAdapter.selectedKey = new NavigationMainCallbacks(activity, 4);
                                // The grid gets one column per displayed option, so the options
                                // fill a single row.
                                activity.binding.routeOptionList.setLayoutManager(new GridLayoutManager(activity, items.size()));
                                activity.binding.routeOptionList.setAdapter(optionAdapter);
                                // The handler is given both the option adapter and the full mode
                                // list, so it can reach the route grid as well as the mode tabs.
                                MixedItemAdapter mixedItemAdapter = new MixedItemAdapter(travelModes, new MultiTaskHandler(activity, optionAdapter, travelModes, 15), 2);
                                // Orientation 0 is horizontal and not reversed, so the mode tabs
                                // form one scrolling row.
                                activity.binding.travelModeList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
                                activity.binding.travelModeList.setAdapter(mixedItemAdapter);
                                // The coordinator receives the chosen mode and route index before
                                // drawRoute is called.
                                activity.navigationCoordinator.setTravelMode(activity.travelMode, activity.routeIndex);
                                activity.drawRoute();
                            }
                        }
                        // While navigating or paused by a disconnect, the planning panels are left
                        // alone and only the recenter button updates. Otherwise the planning
                        // layout is shown.
                        RouteState routeState = activity.navigationCoordinator.stateLive.getValue();
                        if (routeState == RouteState.NAVIGATING || routeState == RouteState.PAUSED_BY_DISCONNECT) {
                            activity.updateRecenterButton();
                            return;
                        }
                        // Planning layout: the route panel and start button are shown, and all
                        // navigation and paused views plus the locate button are hidden.
                        activity.binding.routePanel.setVisibility(View.VISIBLE);
                        activity.binding.startButton.setVisibility(View.VISIBLE);
                        activity.binding.navigationPanel.setVisibility(View.GONE);
                        activity.binding.navigationPanel.setVisibility(View.GONE);
                        activity.binding.navigationControls.setVisibility(View.GONE);
                        activity.binding.pausedCard.setVisibility(View.GONE);
                        activity.binding.pausedFooter.setVisibility(View.GONE);
                        activity.binding.locateButton.setVisibility(View.GONE);
                        activity.updateStartButton();
                        return;
                    }
                }
                // Reached only for a null or empty route list.
                activity.showIdleState();
                return;
            case 1:
                RouteState newState = (RouteState) obj;
                int i8 = NavigationMainActivity.DEFAULT_INDEX;
                // The state is passed on as received, including null.
                activity.updateNavigationState(newState);
                return;
            case 2:
                LocationUpdate locationUpdate = (LocationUpdate) obj;
                int i9 = NavigationMainActivity.DEFAULT_INDEX;
                activity.getClass();
                // A null update leaves the banner unchanged.
                if (locationUpdate != null) {
                    activity.updateSoundToggle(locationUpdate.voiceEnabled);
                    int maneuverType = locationUpdate.maneuverType;
                    int iconRes = R.drawable.ic_maneuver_straight;
                    // Icons follow the ActionKind position of the raw maneuver type. Positions 3
                    // and 11 keep the straight icon set above, 4 and 12 share the slight icon, and
                    // any unlisted position, 0 and 13 included, gets the generic other icon.
                    switch (ActionKind.ordinalOf(maneuverType)) {
                        case 1:
                            iconRes = R.drawable.ic_maneuver_turn_left;
                            break;
                        case 2:
                            iconRes = R.drawable.ic_maneuver_turn_right;
                            break;
                        case 3:
                        case 11:
                            break;
                        case 4:
                        case 12:
                            iconRes = R.drawable.ic_maneuver_slight;
                            break;
                        case 5:
                            iconRes = R.drawable.ic_maneuver_sharp_left;
                            break;
                        case 6:
                            iconRes = R.drawable.ic_maneuver_sharp_right;
                            break;
                        case 7:
                            iconRes = R.drawable.ic_maneuver_u_turn;
                            break;
                        case 8:
                            iconRes = R.drawable.ic_maneuver_keep_left;
                            break;
                        case 9:
                            iconRes = R.drawable.ic_maneuver_keep_right;
                            break;
                        case 10:
                            iconRes = R.drawable.ic_maneuver_roundabout;
                            break;
                        case 14:
                            iconRes = R.drawable.ic_maneuver_arrive;
                            break;
                        default:
                            iconRes = R.drawable.ic_maneuver_other;
                            break;
                    }
                    activity.binding.maneuverIcon.setImageResource(iconRes);
                    int titleRes;
                    // The text uses the same positions, but 3 and 11 read as slight left, 4 and 12
                    // as slight right, and unlisted positions fall back to the straight text
                    // rather than a generic one.
                    switch (ActionKind.ordinalOf(maneuverType)) {
                        case 1:
                            titleRes = R.string.maneuver_turn_left;
                            break;
                        case 2:
                            titleRes = R.string.maneuver_turn_right;
                            break;
                        case 3:
                        case 11:
                            titleRes = R.string.maneuver_slight_left;
                            break;
                        case 4:
                        case 12:
                            titleRes = R.string.maneuver_slight_right;
                            break;
                        case 5:
                            titleRes = R.string.maneuver_sharp_left;
                            break;
                        case 6:
                            titleRes = R.string.maneuver_sharp_right;
                            break;
                        case 7:
                            titleRes = R.string.maneuver_u_turn;
                            break;
                        case 8:
                            titleRes = R.string.maneuver_keep_left;
                            break;
                        case 9:
                            titleRes = R.string.maneuver_keep_right;
                            break;
                        case 10:
                            titleRes = R.string.maneuver_roundabout;
                            break;
                        case 14:
                            titleRes = R.string.maneuver_arrive;
                            break;
                        default:
                            titleRes = R.string.maneuver_straight;
                            break;
                    }
                    activity.binding.maneuverText.setText(titleRes);
                    int i10 = locationUpdate.stepDistance;
                    // Step distance is split into a number view and a unit view: 2300 shows "2.3"
                    // with the km unit, and 800 shows "800" with the metre unit.
                    if (i10 >= 1000) {
                        activity.binding.stepDistance.setText(String.format(Locale.getDefault(), "%.1f", Double.valueOf(i10 / 1000.0d)));
                        activity.binding.stepDistanceUnit.setText(R.string.distance_unit_km);
                    } else {
                        activity.binding.stepDistance.setText(String.valueOf(i10));
                        activity.binding.stepDistanceUnit.setText(R.string.distance_unit_meter);
                    }
                    activity.binding.roadName.setText(locationUpdate.roadName);
                    activity.binding.remainingTime.setText(activity.formatRemainingTime(locationUpdate.remainingSeconds));
                    int i11 = locationUpdate.remainingDistance;
                    // Remaining distance uses the same combined rule as the route options, so
                    // 12000 shows "12.0" followed by the km unit in one view.
                    activity.binding.remainingDistance.setText(i11 >= 1000 ? String.format(Locale.getDefault(), "%.1f%s", Double.valueOf(i11 / 1000.0d), activity.getString(R.string.distance_unit_km)) : i11 + activity.getString(R.string.distance_unit_meter));
                    return;
                }
                return;
            case 3:
                Boolean finished = (Boolean) obj;
                int i12 = NavigationMainActivity.DEFAULT_INDEX;
                activity.getClass();
                // Boolean.TRUE.equals treats both null and false as not finished, so only an
                // explicit true closes the screen.
                if (Boolean.TRUE.equals(finished)) {
                    activity.finish();
                    return;
                }
                return;
            default:
                // The flag is stored in the view model first, so the hint and route refresh
                // updates that follow read the new value; it may be null.
                Boolean networkAvailable = (Boolean) obj;
                activity.viewModel.networkAvailable.set(networkAvailable);
                activity.updateHintVisibility();
                AppLog.logInfoDefault("navMain, networkAvailable=" + networkAvailable);
                activity.updateRouteRefresh();
                return;
        }
    }
}
