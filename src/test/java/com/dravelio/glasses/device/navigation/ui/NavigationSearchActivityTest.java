package com.dravelio.glasses.device.navigation.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.delegate.NavCoordinator;
import app.navigation2.MapProvider;
import app.navigation2.Route;
import app.navigation2.RoutePoint;
import app.navigation2.TravelMode2;
import app.navigation3.GoogleRouteProvider;
import app.navigation2.RouteState;
import app.navigation2.Waypoint;
import app.prefs2.PrefsHolder;

import com.dravelio.base.db.AppDatabase;
import com.dravelio.glasses.device.navigation.data.bean.NavigationHistoryBean;

import db.migrations.MigrationConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import routes.server.RoutesServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The destination search: typed text lists the places found near the phone; a picked place goes into the history. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavigationSearchActivityTest.PlaceBook.class)
public class NavigationSearchActivityTest {
    /** The phone's geocoder, answering from the places a test puts in its book (the name holds the query). */
    @Implements(Geocoder.class)
    public static class PlaceBook {
        public static final List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : places) {
                if (address.getFeatureName().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)) && found.size() < maxResults) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    private static Address place(String name, double lat, double lng) {
        Address address = new Address(Locale.US);
        address.setFeatureName(name);
        address.setAddressLine(0, name + " street");
        address.setLatitude(lat);
        address.setLongitude(lng);
        return address;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** A new fix of the phone's GPS, as the location service hands it to the listeners waiting for one. */
    static void fix(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
    }

    @Before
    public void phoneAtItsPlace() {
        Context context = RuntimeEnvironment.getApplication();
        // The AMap engines, as the navigation test settings pick them (their stand-ins run on this phone's services).
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().clear().putString("nav_debug_provider_override", "AMAP").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PlaceBook.places.clear();
        PlaceBook.places.add(place("Far Cafe", 31.3000, 121.5500));
        PlaceBook.places.add(place("Near Cafe", 31.2310, 121.4710));
        PlaceBook.places.add(place("Museum", 31.2400, 121.4800));
    }

    @Test
    public void typedPlaceIsListedNearestFirstAndPickIsStoredInHistory() throws Exception {
        NavigationSearchActivity activity = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
        NavCoordinator coordinator = activity.coordinator;
        activity.binding.historyInput.setText("cafe");
        // The search waits for the input delay, then for the phone's position.
        waitFor(() -> activity.searchInFlight);
        fix(31.2300, 121.4700);
        waitFor(() -> activity.binding.list.getAdapter() == activity.searchAdapter && activity.searchAdapter.getItemCount() > 0);

        RecyclerView list = activity.binding.list;
        assertEquals(RouteState.AWAITING_POI_SELECTION, coordinator.state);
        assertEquals(2, list.getAdapter().getItemCount());
        // Nearest first.
        assertEquals("Near Cafe", coordinator.poiList.get(0).address);

        // Tapping the first row picks it: it goes into the history, and routes to it are asked for.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDatabase db = (AppDatabase) MigrationConstants.DEFAULT_SPEC.target;
        waitFor(() -> historyNames(db).contains("Near Cafe") && coordinator.state != RouteState.BUILDING_ROUTE);
        assertEquals(true, historyNames(db).contains("Near Cafe"));
        // AMap's route planning is a stand-in that plans no route, so the search ends there.
        assertEquals(RouteState.FAILED, coordinator.state);

        // The next search screen lists the pick under the history.
        NavigationSearchActivity next = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
        waitFor(() -> !((List<?>) next.viewModel.historyList.mValue).isEmpty());
        List<?> history = (List<?>) next.viewModel.historyList.mValue;
        // Newest first.
        assertEquals("Near Cafe", ((NavigationHistoryBean) history.get(0)).getName());
        assertEquals(next.historyAdapter, next.binding.list.getAdapter());
    }

    @Test
    public void pickedPlaceGetsItsRoutesFromTheRoutesServer() throws Exception {
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().putString("nav_debug_provider_override", "GOOGLE").commit();
        RoutesServer server = new RoutesServer(0).begin();
        GoogleRouteProvider.baseUrl = server.baseUrl();
        try {
            NavigationSearchActivity activity = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
            NavCoordinator coordinator = activity.coordinator;
            activity.binding.historyInput.setText("museum");
            waitFor(() -> activity.searchInFlight);
            fix(31.2300, 121.4700);
            waitFor(() -> activity.searchAdapter.getItemCount() > 0);
            activity.binding.list.measure(0, 0);
            activity.binding.list.layout(0, 0, 1080, 1920);
            activity.binding.list.findViewHolderForAdapterPosition(0).itemView.performClick();
            waitFor(() -> coordinator.state != RouteState.BUILDING_ROUTE && coordinator.state != RouteState.AWAITING_POI_SELECTION);
            assertEquals(RouteState.AWAITING_ROUTE_SELECTION, coordinator.state);
            // 1.1 km north, then 0.95 km east: a right turn.
            Route walk = coordinator.routes.stream().filter(route -> route.mode == TravelMode2.WALK).findFirst().get();
            assertEquals(2063.0, walk.distanceMeters, 5.0);
            assertEquals(3, ((RoutePoint) walk.steps.get(1)).action);
        } finally {
            GoogleRouteProvider.baseUrl = "https://routes.googleapis.com/";
            server.stop();
        }
    }

    @Test
    public void placeNotFoundIsToldAndNothingListed() throws Exception {
        NavigationSearchActivity activity = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
        activity.binding.historyInput.setText("zoo");
        waitFor(() -> activity.searchInFlight);
        fix(31.2300, 121.4700);
        waitFor(() -> !activity.searchInFlight);
        assertEquals(activity.getString(com.dravelio.glasses.R.string.navigation_no_place_found), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, activity.viewModel.progressVisible.mValue);
        assertEquals(0, activity.coordinator.poiList.size());
    }

    @Test
    public void clearingTheHistoryEmptiesItAfterConfirming() throws Exception {
        NavigationSearchActivity first = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
        AppDatabase db = (AppDatabase) MigrationConstants.DEFAULT_SPEC.target;
        first.saveHistory(new Waypoint("31.240000,121.480000", "Museum", "Museum street", 31.24, 121.48, 1200, MapProvider.AMAP));
        waitFor(() -> historyNames(db).size() == 1);

        NavigationSearchActivity activity = Robolectric.buildActivity(NavigationSearchActivity.class).setup().get();
        waitFor(() -> !((List<?>) activity.viewModel.historyList.mValue).isEmpty());
        activity.binding.historyContainer.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(true, confirm.isShowing());
        find(confirm.getWindow().getDecorView(), activity.getString(com.dravelio.glasses.R.string.action_ok)).performClick();
        waitFor(() -> historyNames(db).isEmpty());
        assertEquals(List.of(), historyNames(db));
        assertEquals(0, ((List<?>) activity.viewModel.historyList.mValue).size());
        assertEquals(0, activity.historyAdapter.getItemCount());
    }

    /** The shown view with this text. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> historyNames(AppDatabase db) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.getOpenHelper().getReadableDatabase().query("SELECT name FROM NavPoiHistory")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
