package com.dravelio.glasses.users.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import app.ble.GlassesLink;
import app.binding.BindStatus;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import app.task.AiRuntime;

import com.dravelio.glasses.conn.protos.BindingCtrl;
import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The binding status of the glasses reaches the screen in front: confirm on the glasses, then recovery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindStateHandlerTest {
    @After
    public void tearDown() {
        GlassesLink.disconnect();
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
        DeviceBindActivity activity = Robolectric.buildActivity(DeviceBindActivity.class, intent).setup().get();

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
}
