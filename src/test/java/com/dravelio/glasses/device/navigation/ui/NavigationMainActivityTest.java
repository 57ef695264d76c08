/*
 * Checks the route screen against a NavCoordinator that the test drives by hand. The shared
 * coordinator is pushed through the states of a finished search, and two routes are delivered to
 * it before NavigationMainActivity opens. The test then reads the walk option's minutes and
 * kilometres, taps GO to reach NAVIGATING, and confirms stop to reach CANCELED and close the
 * screen. The coordinator sits in the process-wide DelegateHolder, so @After cancels it and drops
 * the glasses link.
 */
package com.dravelio.glasses.device.navigation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ble.GlassesLink;
import app.delegate.DelegateHolder;
import app.delegate.NavCoordinator;
import app.delegate.RouteEventConsumer;
import app.navigation2.MapProvider;
import app.navigation2.Route;
import app.navigation2.RouteState;
import app.navigation2.TravelMode2;
import app.navigation2.Waypoint;
import app.prefs2.PrefsHolder;
import app.state3.PendingState;
import app.state3.QueuedItemsState;
import app.state3.WaitingState;

import com.dravelio.glasses.device.navigation.data.bean.RouteOption;

import java.util.List;

import media.adapter.OptionAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** The navigation screen: the routes to the picked place by mode, with their time and distance; GO starts guidance, stop ends it. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMainActivityTest {
    @After
    public void glassesGone() {
        // The same coordinator instance serves every test in the process, so it is cancelled here
        // to leave no navigation running into the next test.
        NavCoordinator coordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
        coordinator.cancel("test");
        GlassesLink.disconnect();
    }

    @Test
    public void routesAreOfferedWithTimeAndDistanceGoStartsAndStopEndsGuidance() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().putBoolean("nav_debug_mock_navigation", true).commit();
        // Location permissions plus an enabled GPS provider give the screen a phone whose location
        // it can use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // A place was picked and its routes came back: a 12-minute, 1.5 km walk and a 4-minute drive.
        NavCoordinator coordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
        // The origin lies near the museum (31.235, 121.475), a few hundred metres apart.
        coordinator.setOrigin(31.23, 121.47);
        Waypoint museum = new Waypoint("p1", "Museum", null, 31.235, 121.475, 0, MapProvider.GOOGLE);
        // poiList is set before QueuedItemsState, which receives that list, and selectedWaypoint
        // is set before WaitingState, so each state finds the data it carries already in place.
        coordinator.dispatch(new PendingState());
        coordinator.poiList = List.of(museum);
        coordinator.dispatch(new QueuedItemsState(coordinator.poiList));
        coordinator.selectedWaypoint = museum;
        coordinator.dispatch(new WaitingState());
        // Each Route gives distance in metres and then time in seconds: the walk is 1500 m and 720
        // s, the drive is 2100 m and 240 s.
        new RouteEventConsumer(coordinator, 7).accept(List.of(
                new Route("w", MapProvider.GOOGLE, TravelMode2.WALK, List.of(), "", 1500, 720),
                new Route("d", MapProvider.GOOGLE, TravelMode2.DRIVE, List.of(), "", 2100, 240)));

        NavigationMainActivity activity = Robolectric.buildActivity(NavigationMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The option adapter's data is read back as a list; the walk route is first, matching the
        // order the routes were delivered.
        OptionAdapter options = (OptionAdapter) activity.binding.routeOptionList.getAdapter();
        RouteOption walk = (RouteOption) ((List<?>) options.data).get(0);
        // The screen starts on WALK, the mode of the first route delivered.
        assertEquals(TravelMode2.WALK, activity.travelMode);
        // 720 seconds / 60 = 12 minutes.
        assertEquals(12, walk.duration);
        // 1500 metres / 1000 = 1.5, followed by the kilometre unit string from resources.
        assertEquals("1.5" + activity.getString(com.dravelio.glasses.R.string.distance_unit_km), walk.distance);

        activity.binding.startButton.performClick();
        // Runs the start action posted by the click before the state is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(RouteState.NAVIGATING, coordinator.state);

        // Stop, confirmed: guidance ends and the screen closes.
        activity.binding.stopButton.performClick();
        // The stop dialog's OK button is found by its label text anywhere in the dialog's view
        // tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(com.dravelio.glasses.R.string.action_ok)).performClick();
        assertEquals(RouteState.CANCELED, coordinator.state);
        assertTrue(activity.isFinishing());
    }

    /** The shown view with this text. */
    private static View find(View view, String text) {
        // Searches depth-first in child order. A view that is not VISIBLE is skipped together with
        // its whole subtree, and the first match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of any CharSequence, so styled text matches the
        // plain label.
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
        // Reached when neither this view nor any visible child has the text.
        return null;
    }
}
