package license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import app.binding2.CharacteristicHolder;
import app.glasses.log.Packet;
import app.task.AiRuntime;
import auth.SharedHolder;

import com.dravelio.glasses.conn.license.LicenseCallback;
import com.dravelio.glasses.conn.protos.SlaveLicense;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import license.server.ActivationServer;
import packet.PacketBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Activation: glasses without a valid licence ask for a code; the licence server refuses it. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeApiTest {
    private ActivationServer server;

    @Before
    public void pointTheAppAtTheLicenceServer() throws Exception {
        server = new ActivationServer(0).begin();
        AiRuntime.controller.config.licenseUrlOverride = server.baseUrl();
        // The credentials the AI sign-in stores (app.auth.AuthManager.startAuth), for the AI server.
        SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "G1"),
                AiRuntime.controller.config.getBaseUrl(), null);
    }

    @After
    public void stop() {
        server.stop();
        AiRuntime.controller.config.licenseUrlOverride = null;
        SharedHolder.instance.authStore.reset(true);
    }

    @Test
    public void glassesWithoutLicenceAskForACodeAndTheRefusalIsLogged() throws Exception {
        byte[] payload = SlaveLicense.newBuilder().setDeviceId("SN-001").setLicenseStatus(false).build().toByteArray();
        byte[] frame = PacketBuilder.build(2, 31, payload);
        new CharacteristicHolder().handlePacket(new Packet(frame[4], frame[5], payload, frame), null);

        String refusal = null;
        for (int i = 0; i < 250 && refusal == null; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LicenseHelper")) {
                if (item.type == Log.ERROR && item.msg.contains("getActivationCode failed")) refusal = item.msg;
            }
            Thread.sleep(20);
        }
        assertEquals("getActivationCode failed: deviceId=SN-001, server error: 403, message: activation refused", refusal);
    }

    @Test
    public void theActivationCodeRequestIsRefused() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> code = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        ActivationCodeApi.getActivationCode("SN-002", new LicenseCallback() {
            @Override public void onSuccess(String response) { code.set(response); done.countDown(); }
            @Override public void onFailure(String message) { failure.set(message); done.countDown(); }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNull(code.get());
        assertEquals("server error: 403, message: activation refused", failure.get());
    }

    @Test
    public void serverErrorsWithoutAMessageGiveTheCodeOnly() {
        assertEquals("server error: 500", ActivationCodeApi.formatServerError(500, "<html>"));
        assertEquals("server error: 500", ActivationCodeApi.formatServerError(500, "{\"message\":null}"));
        assertEquals("server error: 500", ActivationCodeApi.formatServerError(500, "{\"message\":\"\"}"));
    }
}
