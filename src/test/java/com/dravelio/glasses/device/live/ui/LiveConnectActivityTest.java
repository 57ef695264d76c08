/*
 * Runs a live stream against a LiveServer started for each test; its base URL overrides the app's
 * configured one. The connect screen gets a live token from the server, and the test plays the
 * glasses by calling the live session's listener directly. On a start report the flow passes to
 * the watch screen, whose share, copy and stop actions work on the viewer link. On a WiFi failure
 * report the connect screen flags the failure and starts nothing.
 */
package com.dravelio.glasses.device.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import app.databinding.LiveStreamBinding2;
import app.task.AiRuntime;

import com.dravelio.glasses.conn.protos.StaLiveState;

import java.util.function.BooleanSupplier;

import live.LiveSession;
import live.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A live stream: the server opens a session, the glasses report their stream, stopping ends the session. */
@RunWith(RobolectricTestRunner.class)
public class LiveConnectActivityTest {
    private LiveServer server;

    @Before
    public void liveServer() throws Exception {
        // The app's controller is pointed at this server, so every live request in the test
        // reaches it.
        server = new LiveServer(0).begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
    }

    @After
    public void stopServer() {
        // The override is cleared after each test, so other tests reach the configured URL again.
        AiRuntime.controller.config.baseUrlOverride = null;
        server.stop();
    }

    /**
     * Polls up to 250 times at 20 ms (about 5 s) and never fails by itself; the caller's next
     * assert reports a timeout. The last idle flushes work posted by the final step.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    static void glassesReport(StaLiveState.LiveState state) {
        // Delivers a state report as if it came from the glasses, then drains the main looper so
        // the UI reacts before the asserts.
        LiveSession.instance.listener.onLiveStateChanged(StaLiveState.newBuilder().setState(state).build());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startedLiveIsWatchedThenEndedOnTheServer() throws Exception {
        Intent connect = new Intent(RuntimeEnvironment.getApplication(), LiveConnectActivity.class)
                .putExtra("wifi_ssid", "Home").putExtra("wifi_password", "secret");
        LiveConnectActivity activity = Robolectric.buildActivity(LiveConnectActivity.class, connect).setup().get();
        // The token arrives from the server asynchronously.
        waitFor(() -> activity.liveModel.liveToken.getValue() != null);
        String token = (String) activity.liveModel.liveToken.getValue();
        assertTrue(server.sessions.containsKey(token));
        // The screen stores the link relative to the server; the watch screen prefixes it with the
        // base URL.
        assertEquals("live/view/" + token, activity.liveModel.liveUrl.getValue());

        // The glasses stream: the watch screen opens with the session.
        glassesReport(StaLiveState.LiveState.webrtc_start_success);
        // A start report closes the connect screen and hands the token to the watch screen.
        assertTrue(activity.isFinishing());
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveStreamActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(token, watch.getStringExtra("live_token"));

        LiveStreamActivity stream = Robolectric.buildActivity(LiveStreamActivity.class, watch).setup().get();
        // The watch screen's binding is read from its loaderManager field.
        LiveStreamBinding2 binding = (LiveStreamBinding2) stream.loaderManager;
        String viewer = server.baseUrl() + "live/view/" + token;
        assertEquals(viewer, binding.tvTitle.getText().toString());
        // The viewer link is shared or copied.
        binding.tvShare.performClick();
        // Sharing starts a chooser; the link is in the text extra of the wrapped intent.
        Intent share = shadowOf(stream).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(viewer, share.getStringExtra(Intent.EXTRA_TEXT));
        binding.tvCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) stream.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(viewer, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Stop must remove the session on the server and mark the view model stopped.
        binding.ivIconRight.performClick();
        waitFor(() -> server.sessions.isEmpty());
        assertFalse(server.sessions.containsKey(token));
        assertEquals(Boolean.TRUE, stream.viewModel.stopped.mValue);
    }

    @Test
    public void glassesThatCannotJoinTheWifiShowTheFailure() throws Exception {
        Intent connect = new Intent(RuntimeEnvironment.getApplication(), LiveConnectActivity.class)
                .putExtra("wifi_ssid", "Home").putExtra("wifi_password", "wrong");
        LiveConnectActivity activity = Robolectric.buildActivity(LiveConnectActivity.class, connect).setup().get();
        waitFor(() -> activity.liveModel.liveToken.getValue() != null);
        // Before any report the failure flag is false rather than unset.
        assertEquals(Boolean.FALSE, activity.viewModel.connectFailed.mValue);
        glassesReport(StaLiveState.LiveState.wifi_connect_fail);
        assertEquals(Boolean.TRUE, activity.viewModel.connectFailed.mValue);
        // A failed WiFi join keeps the user on this screen: no activity is started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
