/*
 * Runs navigation started from the glasses against a Geocoder shadow and a simulated GPS fix.
 * Pushes go in through notifyMy. exchange repeatedly feeds a location, drains the main looper,
 * gathers what the app wrote, and acknowledges it, until a condition on NavCoordinator.state
 * holds. navFrames then cuts that byte stream into the payloads of one feature. Methods run in
 * name order, so the destination test precedes the stop test.
 */
package app.nav.callbacks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import app.ble.GlassesLink;
import app.delegate.DelegateHolder;
import app.delegate.NavCoordinator;
import app.navigation2.RouteState;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.protos.NavEndSummary;
import com.dravelio.glasses.conn.protos.NavSearchResult;
import com.dravelio.glasses.conn.protos.NavSessionCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

/** Navigation asked for on the glasses: their destination is searched, the places go back to them, their pick is routed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NavSessionCtrlReceiverTest.PlaceBook.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NavSessionCtrlReceiverTest {
    /** The phone's geocoder, answering from the places a test puts in its book (the name holds the query). */
    @Implements(Geocoder.class)
    public static class PlaceBook {
        /**
         * The list is static and shared across tests, so a test clears it before adding its
         * places.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder lets code that checks Geocoder.isPresent go on to search.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address address : places) {
                // Matching is a case-insensitive substring test on the feature name, so the query
                // "cafe" finds "Corner Cafe". Once maxResults places are found, later matches are
                // skipped.
                if (address.getFeatureName().toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT)) && found.size() < maxResults) {
                    found.add(address);
                }
            }
            return found;
        }
    }

    @After
    public void glassesGone() {
        GlassesLink.disconnect();
    }

    /** The payloads of the navigation frames ('M' 'Y' length[2] 6 feature payload) with this feature the app wrote to the glasses. */
    static List<byte[]> navFrames(byte[] all, int feature) {
        List<byte[]> found = new ArrayList<>();
        for (int at = 0; at + 6 <= all.length; at++) {
            // The length is little-endian across bytes 2 and 3. For example, 0x2C then 0x01 gives
            // 300.
            int length = (all[at + 2] & 0xFF) | (all[at + 3] & 0xFF) << 8;
            // A frame counts only when it lies wholly in the buffer, so a cut-off tail is not
            // parsed.
            if (all[at] == 'M' && all[at + 1] == 'Y' && all[at + 4] == 6 && all[at + 5] == feature && at + 6 + length <= all.length) {
                found.add(Arrays.copyOfRange(all, at + 6, at + 6 + length));
                // With the loop's own increment, this skips 6 + length bytes, to just past the
                // frame, so payload bytes are never rescanned as headers.
                at += 5 + length;
            }
        }
        return found;
    }

    /** Lets the app work, the glasses acknowledging each frame, and collects what they got. */
    static byte[] exchange(GlassesLink glasses, java.util.function.BooleanSupplier done, LocationManager manager) throws Exception {
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        // At most 250 rounds with 20 ms sleeps. The condition is checked before each round, so a
        // condition that is already true runs no rounds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(31.23);
            here.setLongitude(121.47);
            // A current timestamp keeps the simulated fix fresh for code that ignores stale
            // locations.
            here.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(here);
            ShadowLooper.idleMainLooper();
            glasses.settle();
            got.writeBytes(glasses.writes.toByteArray());
            glasses.writes.reset();
            // This push acknowledges the frames just collected, so the app can send its next ones.
            glasses.notifyMy(0xFF, 0, new byte[0]);
            Thread.sleep(20);
        }
        // This final collect picks up anything written during the last round, or everything when
        // no round ran.
        glasses.settle();
        got.writeBytes(glasses.writes.toByteArray());
        glasses.writes.reset();
        glasses.notifyMy(0xFF, 0, new byte[0]);
        return got.toByteArray();
    }

    @Test
    public void destinationConfirmedOnTheGlassesIsSearchedAndTheirPickRouted() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        // The AMap engines, as the navigation test settings pick them (their stand-ins run on this phone's services).
        ((SharedPreferences) PrefsHolder.prefs.preferences).edit().putString("nav_debug_provider_override", "AMAP").commit();
        // Location permissions are granted so that the simulated fixes are delivered to the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address cafe = new Address(Locale.US);
        cafe.setFeatureName("Corner Cafe");
        cafe.setAddressLine(0, "1 Corner street");
        cafe.setLatitude(31.231);
        // The cafe lies about 0.001 degrees from the simulated fix of 31.23, 121.47.
        cafe.setLongitude(121.471);
        PlaceBook.places.clear();
        PlaceBook.places.add(cafe);
        NavCoordinator coordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;

        // A Confirm action with the request text starts the search, which reaches PlaceBook
        // through the geocoder.
        glasses.notifyMy(6, 24, NavSessionCtrl.newBuilder().setAction(NavSessionCtrl.NavAction.Confirm).setRequestText("cafe").build().toByteArray());
        byte[] got = exchange(glasses, () -> coordinator.state == RouteState.AWAITING_POI_SELECTION, manager);
        assertEquals(RouteState.AWAITING_POI_SELECTION, coordinator.state);
        // The first frame with feature 25 carries the list of places sent back to the glasses.
        NavSearchResult places = NavSearchResult.parseFrom(navFrames(got, 25).get(0));
        assertEquals(1, places.getResultCount());
        assertEquals("Corner Cafe", places.getItems(0).getTitle());

        // The glasses pick it: routes are asked for; AMap's route planning is a stand-in that plans none.
        glasses.notifyMy(6, 25, NavSearchResult.newBuilder().addItems(places.getItems(0)).build().toByteArray());
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        all.writeBytes(exchange(glasses, () -> coordinator.state == RouteState.FAILED, manager));
        assertEquals(RouteState.FAILED, coordinator.state);
        // The stop and the summary go out on the app's worker after the state changes.
        for (int i = 0; i < 100 && (navFrames(all.toByteArray(), 24).isEmpty() || navFrames(all.toByteArray(), 28).isEmpty()); i++) {
            Thread.sleep(20);
            all.writeBytes(exchange(glasses, () -> true, manager));
        }
        got = all.toByteArray();
        // The feature 24 frame tells the glasses to stop.
        assertEquals(NavSessionCtrl.NavAction.Stop, NavSessionCtrl.parseFrom(navFrames(got, 24).get(0)).getAction());
        // The feature 28 frame is the end summary, which reports the failure.
        assertEquals(NavEndSummary.NavResult.Failed, NavEndSummary.parseFrom(navFrames(got, 28).get(0)).getResult());
    }

    @Test
    public void stopOnTheGlassesCancelsTheGuidance() throws Exception {
        GlassesLink glasses = GlassesLink.connectMyReady();
        NavCoordinator coordinator = (NavCoordinator) DelegateHolder.getInstance().delegate;
        // These four states are dispatched in this order before startNavigation, and the check
        // below confirms that the sequence ends in NAVIGATING.
        coordinator.dispatch(new app.state3.PendingState());
        coordinator.dispatch(new app.state3.QueuedItemsState(List.of()));
        coordinator.dispatch(new app.state3.WaitingState());
        coordinator.dispatch(new app.state3.RetryItemsState(List.of()));
        coordinator.startNavigation();
        assertEquals(RouteState.NAVIGATING, coordinator.state);

        glasses.notifyMy(6, 24, NavSessionCtrl.newBuilder().setAction(NavSessionCtrl.NavAction.Stop).build().toByteArray());
        // The Stop push is handled on the main looper, so it is drained before the state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(RouteState.CANCELED, coordinator.state);
    }
}
