package com.dravelio.glasses.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.server.AiServer;
import translation.server.CountingSpeech;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import app.ble.GlassesLink;
import app.memory.DaoHolder;
import app.prefs2.PrefsHolder;
import app.task.AiRuntime;
import auth.AuthParams;
import auth.SharedHolder;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.model.db.bean.AIEvent;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import java.util.Arrays;
import java.util.Collections;
import vision.capture.PhotoCapture;
import vision.capture.PhotoHub;
import vision.capture.VisionHolder;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** A question from the glasses: the AI service's sign-in, the talk socket and the stored answer. */
@RunWith(RobolectricTestRunner.class)
public class AiChatTest {
    private final AiServer server = new AiServer();
    {
        server.speech = new CountingSpeech();
    }

    @After
    public void tearDown() {
        AIManager.getInstance().parseAudioAction(AudioCtrl.newBuilder().setAction(AudioCtrl.AudioAction.AudioCancel).build());
        server.stop();
        AiRuntime.controller.config.baseUrlOverride = null;
        AiRuntime.controller.config.aesKey = null;
        DaoHolder.dao.eventsById.clear();
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.reset(true);
        }
    }

    @Test
    public void aQuestionGetsTheServersAnswerStored() throws Exception {
        ask();
        await(() -> DaoHolder.dao.eventsById.get(1) != null && DaoHolder.dao.eventsById.get(1).isCompleted());
        AIEvent event = DaoHolder.dao.eventsById.get(1);
        assertTrue(event.getUser().startsWith("I heard 3200 bytes of audio in "));
        assertEquals("You asked: " + event.getUser(), event.getAssistant());
    }

    /** BK glasses' ready link starts the app's AI init (its version round), which signs in; their question is answered. */
    @Test
    public void aQuestionFromBoundGlassesIsAnswered() throws Exception {
        online();
        AiRuntime.controller.config.aesKey = server.key();
        PrefsHolder.prefs.putString("device_name", "Cam Glasses");
        PrefsHolder.prefs.putString("device_id", "G1");
        GlassesLink glasses = GlassesLink.connectReady();
        await(() -> server.requests.contains("/api/v3/oauth/token") && SharedHolder.instance.hasCredentials());
        // The AI button, then the wearer's question: a tone in 20 ms Opus frames on EA07.
        glasses.notify(63, 0, "{\"ctrl\":1,\"aud_type\":\"opus\",\"intention\":0}");
        ShadowLooper.idleMainLooper();
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        short[] tone = new short[320];
        byte[] frame = new byte[400];
        for (int i = 0; i < 50; i++) {
            for (int j = 0; j < 320; j++) tone[j] = (short) (3000 * Math.sin(2 * Math.PI * 300 * (i * 320 + j) / 16000.0));
            glasses.notifyRaw("EA07", Arrays.copyOf(frame, encoder.encode(tone, 0, 320, frame, 0, frame.length)));
        }
        await(() -> DaoHolder.dao.eventsById.get(1) != null && DaoHolder.dao.eventsById.get(1).isCompleted());
        assertTrue(DaoHolder.dao.eventsById.get(1).getAssistant().startsWith("You asked: I heard "));
    }

    /** The phone online: its network reaches the internet, as the AI's network check asks; the AI stand-in behind the server address. */
    private void online() throws Exception {
        server.begin();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The glasses' AI session: signed in, the talk socket open, a question's audio sent. */
    private void ask() throws Exception {
        online();
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "G1"), server.baseUrl(), server.key());
        }

        AIManager manager = AIManager.getInstance();
        manager.parseAudioAction(AudioCtrl.newBuilder().setAction(AudioCtrl.AudioAction.AudioDnsStreamStart).build());
        long generation = manager.currentGeneration();
        // The first audio of the session opens its decode stream and the ASR connection.
        assertTrue(manager.audioPipeline.startDecodeStream2(null));
        // The sign-in hands out a token and the talk socket opens with it.
        await(() -> manager.audioPipeline.asrSession.isAiReady());
        assertTrue(server.requests.contains("/api/v3/oauth/token"));
        assertTrue(manager.audioPipeline.sendAudioToAsr(new byte[3200], generation, null));
    }

    @Test
    public void aPhotoQuestionIsAnsweredFromTheGlassesPhoto() throws Exception {
        server.command("IMAGE", null);
        ask();
        // The answer, a photo command, queues a vision request and asks the glasses for a photo.
        await(() -> !VisionHolder.visionManager.generationQueue.entries.isEmpty());
        PhotoCapture capture = PhotoHub.session;
        capture.onPhotoStreamStart(false);
        assertTrue(capture.writeChunk(new byte[5000]));
        capture.onPhotoEnd();

        await(() -> DaoHolder.dao.eventsById.get(100_000) != null && DaoHolder.dao.eventsById.get(100_000).isCompleted());
        assertTrue(server.requests.contains("/api/v1/upload"));
        assertTrue(DaoHolder.dao.eventsById.get(100_000).getAssistant().startsWith("A photo of 5000 bytes, asked in "));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
