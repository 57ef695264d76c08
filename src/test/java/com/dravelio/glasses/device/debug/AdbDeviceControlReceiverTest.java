package com.dravelio.glasses.device.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ble.GlassesLink;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The debug control broadcast (adb) takes a photo on the glasses; a wrong token, or any while none is set, is refused. */
@RunWith(RobolectricTestRunner.class)
public class AdbDeviceControlReceiverTest {
    private final List<String> results = new ArrayList<>();

    @After
    public void glassesGone() {
        AdbDeviceControlReceiver.controlToken = null;
        GlassesLink.disconnect();
    }

    private void send(String token, String command) {
        Intent intent = new Intent("com.dravelio.glasses.action.DEVICE_CONTROL")
                .putExtra("token", token).putExtra("command", command);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(getResultCode() + " " + getResultData());
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTakePhotoCommandReachesTheGlassesAndAWrongTokenDoesNot() throws Exception {
        GlassesLink glasses = GlassesLink.connectReady();
        AdbDeviceControlReceiver.controlToken = "set-by-the-person";
        send("other", "take_photo");
        send("set-by-the-person", "take_photo");
        glasses.settle();
        assertEquals("0 invalid token", results.get(0));
        assertEquals("1 take_photo dispatched", results.get(1));
        assertNotNull(glasses.sent(55));
    }

    @Test
    public void noTokenSetRefusesTheBroadcast() throws Exception {
        GlassesLink.connectReady();
        send("YOUR_ADB_CONTROL_TOKEN", "take_photo");
        assertEquals("0 invalid token", results.get(0));
    }
}
