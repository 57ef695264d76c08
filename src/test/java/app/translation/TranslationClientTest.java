package app.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import app.task.AiRuntime;
import app.task.TtsCallback;
import auth.AuthParams;
import auth.SharedHolder;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import translation.server.TranslationServer;
import translation.server.CountingSpeech;

/** The speech translation socket (api/v3/asr-translation) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TranslationClientTest {
    private TranslationServer server;
    private final List<Object> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<>());

    private final TranslationCallback callback = new TranslationCallback() {
        @Override public void onTranslationStart(TranslationStartResponse response) { reports.add(response); }
        @Override public void onTranslationChunk(TranslationChunkResponse response) { reports.add(response); }
        @Override public void onTranslationEnd(TranslationEndResponse response) { reports.add(response); }
        @Override public void onTranslationError(TranslationErrorResponse response) { reports.add(response); }
        @Override public void onConnectionClosed() { reports.add("closed"); }
    };

    @Before
    public void startServer() throws Exception {
        server = new TranslationServer(0).begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
    }

    @After
    public void stopServer() {
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.reset(true);
        }
        AiRuntime.controller.config.baseUrlOverride = null;
        server.stop();
    }

    /** The app's server credentials with a fetched token, as the AI start leaves them. */
    static void signIn(String baseUrl, boolean withToken) {
        synchronized (AuthParams.lock) {
            SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "test"), baseUrl, null);
            if (withToken) {
                SharedHolder.instance.authStore.token = new TtsCallback("token", SystemClock.elapsedRealtime() + 3_600_000L, 360_000L);
            }
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectsSendsAudioAndReceivesTheSentence() throws Exception {
        signIn(server.baseUrl(), true);
        TranslationClient client = new TranslationClient();
        TranslationConfig config = new TranslationConfig();
        config.sourceLanguage = "zh";
        config.targetLanguage = "en";
        client.connect(config, callback, states::add);
        await(() -> client.state == 3 && reports.size() >= 1);
        TranslationStartResponse start = (TranslationStartResponse) reports.get(0);
        assertEquals(Integer.valueOf(3), states.get(states.size() - 1));

        client.sendAudio(new byte[640]);
        await(() -> reports.size() >= 3);
        TranslationChunkResponse heard = (TranslationChunkResponse) reports.get(1);
        TranslationChunkResponse translated = (TranslationChunkResponse) reports.get(2);
        assertEquals(true, heard.isTranscription());
        assertEquals("640 bytes of audio in zh", heard.getContent());
        assertEquals("[en] 640 bytes of audio in zh", translated.getContent());
        assertEquals(start.getSessionId(), translated.getSessionId());

        client.disconnect();
        assertEquals(1, client.state);
        assertNull(client.webSocket);
    }

    @Test
    public void withoutATokenTheConnectionEndsInAnAuthError() throws Exception {
        signIn(server.baseUrl(), false);
        TranslationClient client = new TranslationClient();
        client.connect(new TranslationConfig(), callback, states::add);
        await(() -> client.state == 5 && !reports.isEmpty());
        assertEquals(5, client.state);
        assertEquals("AUTH_UNAVAILABLE", ((TranslationErrorResponse) reports.get(0)).getErrorCode());
    }

    private TranslationClient connected() throws Exception {
        signIn(server.baseUrl(), true);
        TranslationClient client = new TranslationClient();
        client.connect(new TranslationConfig(), callback, states::add);
        await(() -> client.state == 3 && !reports.isEmpty());
        reports.clear();
        return client;
    }

    @Test
    public void unreadableOrStaleFramesAreReportedOrDropped() throws Exception {
        TranslationClient client = connected();
        TranslationSocketListener current = new TranslationSocketListener(client, client.generation.get(), client.config, callback);
        TranslationSocketListener stale = new TranslationSocketListener(client, client.generation.get() - 1, client.config, callback);

        stale.onMessage(client.webSocket, "{\"type\":\"translation_chunk\",\"content\":\"old\"}");
        current.onMessage(client.webSocket, "{\"type\":\"translation_heartbeat\"}");
        assertEquals(0, reports.size());

        current.onMessage(client.webSocket, "not json");
        assertEquals("PARSE_ERROR", ((TranslationErrorResponse) reports.get(0)).getErrorCode());
        client.disconnect();
    }

    @Test
    public void aLostSocketReconnectsUntilRefusedOrOutOfAttempts() throws Exception {
        TranslationClient lost = connected();
        TranslationSocketListener listener = new TranslationSocketListener(lost, lost.generation.get(), lost.config, callback);
        listener.onClosed(lost.webSocket, 1006, "gone");
        assertEquals(4, lost.state);
        assertEquals(1, lost.reconnectAttempts);
        assertEquals(0, reports.size());
        // The reconnect's handshake refused as unauthorised ends the session in an auth error.
        listener.onFailure(lost.webSocket, new java.io.IOException("refused"), new okhttp3.Response.Builder()
                .request(new okhttp3.Request.Builder().url(server.baseUrl()).build())
                .protocol(okhttp3.Protocol.HTTP_1_1).code(401).message("Unauthorized").build());
        assertEquals(5, lost.state);
        assertEquals("AUTH_UNAVAILABLE", ((TranslationErrorResponse) reports.get(0)).getErrorCode());

        reports.clear();
        TranslationClient spent = connected();
        spent.reconnectAttempts = 5;
        new TranslationSocketListener(spent, spent.generation.get(), spent.config, callback).onClosed(spent.webSocket, 1006, "gone");
        assertEquals(1, spent.state);
        assertEquals("closed", reports.get(0));
        spent.disconnect();
    }
}
