/*
 * Tests the guide's preflight before scanning. RxJava's computation scheduler is swapped for a
 * virtual clock, so the screen's timed step runs only when the test advances it. Location is on in
 * every test. One test grants Bluetooth and permissions and follows power-on through to the
 * scanned screen. The other two withhold Bluetooth or the permissions, answer the system's
 * requests by hand with refusals, and check that the screen finishes.
 */
package com.dravelio.glasses.users.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import app.databinding.GuideBinding2;
import app.keepalive.AppUtils;

import com.dravelio.glasses.R;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The guide's first steps: power-on, then the scan preflight (Bluetooth, location, permissions). */
@RunWith(RobolectricTestRunner.class)
public class GuideScanningActivityTest {
    /**
     * Nothing scheduled on the computation scheduler runs until advanceTimeBy is called on this
     * clock.
     */
    private final TestScheduler time = new TestScheduler();
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every computation scheduler the code asks for is this clock; tearDown resets the plugins
        // so later tests get real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        // Location is always on here, so only Bluetooth and permissions vary between tests.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void powerOnThroughPreflightOpensScannedScreen() {
        // Grants exactly the set the screen asks for, taken from its own scanPermissions, so the
        // test follows any change to that list.
        shadowOf(context).grantPermissions(GuideScanningActivity.scanPermissions().toArray(new String[0]));
        BluetoothAdapter.getDefaultAdapter().enable();
        GuidePowerOnActivity powerOn = Robolectric.buildActivity(GuidePowerOnActivity.class).setup().get();
        powerOn.findViewById(R.id.primaryButton).performClick();
        Intent scanning = shadowOf(powerOn).getNextStartedActivity();
        assertEquals(GuideScanningActivity.class.getName(), scanning.getComponent().getClassName());

        GuideScanningActivity activity = Robolectric.buildActivity(GuideScanningActivity.class, scanning).setup().get();
        // Nothing starts yet, so moving on to the scanned screen waits on the computation
        // scheduler.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // One second of virtual time fires the delayed step; idling the looper then delivers its
        // main-thread work.
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(GuideScannedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffAsksToEnableAndARefusalLeaves() {
        BluetoothAdapter.getDefaultAdapter().disable();
        GuideScanningActivity activity = Robolectric.buildActivity(GuideScanningActivity.class).setup().get();
        // With Bluetooth off, the screen's first request for a result is the system's enable
        // dialog.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // Answering that request with CANCELED, as the system would after a refusal, makes the
        // screen finish.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsShowTheLocationGuideAndARefusalOffersSettingsOrExit() {
        BluetoothAdapter.getDefaultAdapter().enable();
        GuideScanningActivity activity = Robolectric.buildActivity(GuideScanningActivity.class).setup().get();
        // Bluetooth is on but nothing is granted, so the screen first opens the explanation screen
        // for a result.
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocationPermissionGuideActivity.class.getName(), guide.getComponent().getClassName());

        LocationPermissionGuideActivity explain = Robolectric.buildActivity(LocationPermissionGuideActivity.class, guide).setup().get();
        ((GuideBinding2) explain.loaderManager).executePendingBindings();
        ((GuideBinding2) explain.loaderManager).grantButton.performClick();
        // The grant button answers OK and closes the explanation; it does not ask the system for
        // anything itself.
        assertEquals(Activity.RESULT_OK, shadowOf(explain).getResultCode());
        assertTrue(explain.isFinishing());

        // Back with OK, the scan permissions are asked for; the system refuses them.
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // The flag shows that a permission request is now in flight.
        assertTrue(activity.permissionRequesting);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is refused; the array has one entry per permission, so names
        // and results line up.
        int[] refused = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Robolectric does not answer the request by itself, so the refusal goes to the fragment
        // stored under the app's permission-fragment tag.
        activity.getSupportFragmentManager().findFragmentByTag(AppUtils.TAG_PERMISSION_FRAGMENT)
                .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        ShadowLooper.idleMainLooper();
        // A refusal makes the screen show its dialog offering settings or exit.
        assertTrue(activity.enableDialogShown);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking this view of the latest dialog must leave the screen finishing.
        dialog.findViewById(2131429159).performClick();
        assertTrue(activity.isFinishing());
    }
}
