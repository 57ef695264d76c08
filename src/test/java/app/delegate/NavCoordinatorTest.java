package app.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.ble.GlassesLink;
import app.device.ToastUtils;
import app.navigation2.LocationUpdate;
import app.navigation2.MapProvider;
import app.navigation2.RouteError;
import app.navigation2.Route;
import app.navigation2.RoutePoint;
import app.navigation2.RouteState;
import app.navigation2.TravelMode2;
import app.navigation2.Waypoint;
import app.prefs2.PrefsHolder;
import app.state3.WaitingState;

import com.dravelio.glasses.conn.protos.NavEndSummary;
import com.dravelio.glasses.conn.protos.NavGuidanceInfo;
import com.dravelio.glasses.conn.protos.NavRouteOptionList;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Navigating a chosen route: guidance for each fix, arrival at the end, the run's distance and time. */
@RunWith(RobolectricTestRunner.class)
public class NavCoordinatorTest {
    /** Google's encoded polyline of the given points (latitude, longitude pairs). */
    static String polyline(double... latLng) {
        StringBuilder out = new StringBuilder();
        long last = 0;
        long[] previous = new long[2];
        for (int i = 0; i < latLng.length; i++) {
            long value = Math.round(latLng[i] * 1e5);
            long delta = value - previous[i % 2];
            previous[i % 2] = value;
            long bits = delta < 0 ? ~(delta << 1) : delta << 1;
            while (bits >= 0x20) {
                out.append((char) ((0x20 | (bits & 0x1f)) + 63));
                bits >>= 5;
            }
            out.append((char) (bits + 63));
        }
        return out.toString();
    }

    /** The payloads of the navigation frames ('M' 'Y' length[2] 6 feature payload) with this feature that the app wrote to the glasses. */
    static List<byte[]> navFrames(GlassesLink glasses, int feature) {
        byte[] all = glasses.writes.toByteArray();
        List<byte[]> found = new ArrayList<>();
        for (int at = 0; at + 6 <= all.length; at++) {
            int length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            if (all[at] == 'M' && all[at + 1] == 'Y' && all[at + 4] == 6 && all[at + 5] == feature && at + 6 + length <= all.length) {
                found.add(Arrays.copyOfRange(all, at + 6, at + 6 + length));
                at += 5 + length;
            }
        }
        return found;
    }

    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    @Before
    public void mockNavigationOn() {
        // The navigation test settings: fixes replayed along the route, one every 50 ms.
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().clear()
                .putBoolean("nav_debug_mock_navigation", true).putLong("mock_nav_fix_interval_ms", 50L).commit();
    }

    @Test
    public void chosenRouteIsGuidedToArrivalWithDistanceAndTime() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        NavCoordinator coordinator = new NavCoordinator();
        List<LocationUpdate> guidance = new ArrayList<>();
        coordinator.poiEvents.observeForever(update -> guidance.add((LocationUpdate) update));
        // 556 m north, then 475 m east: about 1031 m, walked in 12 minutes.
        String path = polyline(31.23, 121.47, 31.235, 121.47, 31.235, 121.475);
        double length = 0;
        List<double[]> points = ToastUtils.parsePolyline(path);
        for (int i = 1; i < points.size(); i++) {
            length += ToastUtils.distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        List<RoutePoint> steps = new ArrayList<>();
        steps.add(new RoutePoint(0, 556, 1, "Head north"));
        steps.add(new RoutePoint(556, (int) length, 3, "Turn right"));
        Route walk = new Route("r0", MapProvider.GOOGLE, TravelMode2.WALK, steps, path, (int) Math.round(length), 720);

        coordinator.setOrigin(31.23, 121.47);
        coordinator.selectedWaypoint = new Waypoint("p1", "Museum", null, 31.235, 121.475, 0, MapProvider.GOOGLE);
        coordinator.dispatch(new WaitingState());
        // The route provider's answer.
        new RouteEventConsumer(coordinator, 7).accept(List.of(walk));
        assertEquals(RouteState.AWAITING_ROUTE_SELECTION, coordinator.state);
        coordinator.setTravelMode(TravelMode2.WALK, 0);
        assertEquals(0, coordinator.durationS());
        coordinator.startNavigation();
        assertEquals(RouteState.NAVIGATING, coordinator.state);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));

        for (int i = 0; i < 250 && coordinator.state == RouteState.NAVIGATING; i++) {
            ShadowLooper.idleMainLooper();
            // The glasses acknowledge each frame, so the link sends the next.
            glasses.notifyMy(0xFF, 0, new byte[0]);
            Thread.sleep(20);
        }
        for (int i = 0; i < 5; i++) {
            glasses.notifyMy(0xFF, 0, new byte[0]);
        }
        assertEquals(RouteState.ARRIVED, coordinator.state);

        // The glasses got the session start, the chosen route (its distance and time), guidance, and the end.
        assertEquals(NavSessionCtrl.NavAction.Start, NavSessionCtrl.parseFrom(navFrames(glasses, 24).get(0)).getAction());
        NavRouteOptionList.Item plan = NavRouteOptionList.parseFrom(navFrames(glasses, 26).get(0)).getItems(0);
        assertEquals(Math.round(length), plan.getDistanceM());
        assertEquals(720, plan.getDurationS());
        List<byte[]> guided = navFrames(glasses, 27);
        assertEquals(NavGuidanceInfo.TurnType.TurnType_Straight, NavGuidanceInfo.parseFrom(guided.get(0)).getTurnType());
        assertEquals("Head north", NavGuidanceInfo.parseFrom(guided.get(0)).getRouteName());
        NavEndSummary end = NavEndSummary.parseFrom(navFrames(glasses, 28).get(0));
        assertEquals(NavEndSummary.NavResult.Finished, end.getResult());

        // The first fix is at the start: the whole route ahead, in meters and in seconds.
        LocationUpdate first = guidance.get(0);
        assertFalse(first.arrived);
        assertEquals(length, first.remainingDistance, 30);
        assertEquals(720, first.remainingSeconds, 30);
        assertEquals(556, first.stepDistance, 30);
        LocationUpdate last = guidance.get(guidance.size() - 1);
        assertTrue(last.arrived);
        assertEquals(100, last.progressPercent);
        assertEquals(0, last.remainingSeconds);
        // The run's distance follows the fixes; its time is frozen at arrival.
        assertEquals(length, coordinator.distanceM(), 30);
        assertEquals(30, coordinator.durationS());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertEquals(30, coordinator.durationS());
    }

    @Test
    public void originIsTakenOnlyForARealPosition() {
        NavCoordinator coordinator = new NavCoordinator();
        coordinator.setOrigin(0, 0);
        assertFalse(coordinator.located);
        coordinator.setOrigin(31.23, 121.47);
        for (double[] bad : new double[][] {{0, 0}, {91, 10}, {10, -181}, {Double.NaN, 10}}) {
            coordinator.setOrigin(bad[0], bad[1]);
        }
        assertTrue(coordinator.located);
        assertEquals(31.23, coordinator.originLat, 0);
        assertEquals(121.47, coordinator.originLng, 0);
    }

    @Test
    public void routeOfTheChosenModeAndIndexIsNavigated() {
        NavCoordinator coordinator = new NavCoordinator();
        Route driveA = new Route("a", MapProvider.GOOGLE, TravelMode2.DRIVE, List.of(), "", 100, 10);
        Route walk = new Route("b", MapProvider.GOOGLE, TravelMode2.WALK, List.of(), "", 100, 60);
        Route driveC = new Route("c", MapProvider.GOOGLE, TravelMode2.DRIVE, List.of(), "", 120, 12);
        coordinator.routes = List.of(driveA, walk, driveC);
        assertEquals(null, coordinator.currentRoute());
        coordinator.setTravelMode(TravelMode2.DRIVE, 1);
        assertEquals(driveC, coordinator.currentRoute());
        // An index past the mode's routes falls back to its first.
        coordinator.setTravelMode(TravelMode2.DRIVE, 5);
        assertEquals(driveA, coordinator.currentRoute());
        coordinator.setTravelMode(TravelMode2.BIKE, 0);
        assertEquals(null, coordinator.currentRoute());
    }

    @Test
    public void aNewNameSearchesAgainWhileTheLastPlacesAreListed() {
        NavCoordinator coordinator = new NavCoordinator();
        List<Object> states = new ArrayList<>();
        coordinator.stateLive.observeForever(states::add);
        coordinator.state = RouteState.AWAITING_POI_SELECTION;
        coordinator.searchPoi(new nav.Destination("Louvre Museum", "Louvre Museum", 1), 1);
        assertTrue(states.contains(RouteState.SEARCHING_POI));
    }

    @Test
    public void failuresEndTheSearchWithTheirReason() {
        NavCoordinator coordinator = new NavCoordinator();
        List<Object> ends = new ArrayList<>();
        coordinator.terminalState.observeForever(ends::add);
        // An empty destination asks no provider.
        coordinator.searchPoi(new nav.Destination(" ", "", 1), 1);
        ShadowLooper.idleMainLooper();
        assertEquals(RouteState.FAILED, coordinator.state);
        for (Throwable error : new Throwable[] {new NavProviderException(RouteError.ROUTE_CALCULATION_FAILED),
                new java.io.IOException("offline"), new IllegalStateException("no key")}) {
            coordinator.onProviderError(error);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(RouteError.NO_POI_FOUND, RouteError.ROUTE_CALCULATION_FAILED,
                RouteError.NETWORK_UNAVAILABLE, RouteError.PROVIDER_UNAVAILABLE), ends);
    }

    @Test
    public void timeWhilePausedCountsAndCancelFreezesIt() {
        NavCoordinator coordinator = new NavCoordinator();
        coordinator.updateTiming(RouteState.AWAITING_ROUTE_SELECTION, RouteState.NAVIGATING);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        coordinator.updateTiming(RouteState.NAVIGATING, RouteState.PAUSED_BY_DISCONNECT);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        coordinator.updateTiming(RouteState.PAUSED_BY_DISCONNECT, RouteState.NAVIGATING);
        assertEquals(15, coordinator.durationS());
        coordinator.updateTiming(RouteState.NAVIGATING, RouteState.CANCELED);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(15, coordinator.durationS());
    }
}
