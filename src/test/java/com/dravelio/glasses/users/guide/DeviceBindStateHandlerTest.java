package com.dravelio.glasses.users.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import app.ble.GlassesLink;
import app.binding.BindStatus;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.databinding.DeviceRecoveryBinding;
import app.task.AiRuntime;

import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The binding status of the glasses reaches the screen in front: confirm on the glasses, then recovery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindStateHandlerTest {
    @Before
    public void setUp() {
        // The binding session is the app's one; start from a fresh app's (no status, no exit taken).
        BindingSession.instance.stateNotifier.setValue(null);
        BindingSession.instance.reconnectAllowed = false;
    }

    /** Screens opened here are closed after the test, so they stop following the binding status. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        GlassesLink.disconnect();
        // The binding status is the app's one live value; the next test starts without one.
        BindingSession.instance.stateNotifier.setValue(null);
    }

    private static void post(int state, long attempt) {
        BindingSession.instance.stateNotifier.setValue(new BindStatus(state, GlassesLink.ADDRESS, attempt, false,
                BindingCtrl.BindingMode.PhysicalConfirm, false, false));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmOnTheGlassesShowsTheDialogAndRecoveryOpensItsScreen() throws Exception {
        AiRuntime.controller.config.baseUrlOverride = "http://127.0.0.1:9/";
        GlassesLink.connect();
        long attempt = BleSessionHolder.manager.currentSessionId;
        ScanDeviceBean device = new ScanDeviceBean("Cam Glasses", GlassesLink.ADDRESS, -50);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceBindActivity.class).putExtra("device", device);
        DeviceBindActivity activity = open(Robolectric.buildActivity(DeviceBindActivity.class, intent)).get();

        // A stale attempt changes nothing; the current one asks to confirm on the glasses.
        post(5, attempt + 100);
        assertEquals(null, ShadowDialog.getLatestDialog());
        post(5, attempt);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());

        // Recovery for the current attempt closes the dialog and opens the recovery screen.
        post(6, attempt);
        assertFalse(confirm.isShowing());
        assertEquals(DeviceRecoveryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recoveryScreenOffersTheCurrentAttemptsChoicesAndCancelEndsTheBinding() throws Exception {
        GlassesLink.connect();
        DeviceRecoveryActivity activity = open(Robolectric.buildActivity(DeviceRecoveryActivity.class)).get();
        // Posted once the screen is up: the link's own binding may publish its next step while a slow machine opens it.
        post(6, BleSessionHolder.manager.currentSessionId);
        assertEquals(Boolean.TRUE, activity.viewModel.primaryButtonVisible.mValue);
        assertEquals(Boolean.TRUE, activity.viewModel.secondaryButtonVisible.mValue);

        // Cancel ends the binding: CANCELED (12) for this attempt.
        ((DeviceRecoveryBinding) activity.loaderManager).onItemClicked(2);
        ShadowLooper.idleMainLooper();
        BindStatus status = (BindStatus) BindingSession.instance.stateNotifier.getValue();
        assertEquals(12, status.state);
        assertEquals(GlassesLink.ADDRESS, status.address);
    }
}
