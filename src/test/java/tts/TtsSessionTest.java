package tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ai.server.AiServer;
import translation.server.CountingSpeech;
import auth.AuthParams;
import auth.SharedHolder;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Speech: the session sends its text to the AI server's TTS and hands back each audio file. */
@RunWith(RobolectricTestRunner.class)
public class TtsSessionTest {
    private AiServer server;
    // The callbacks come on the HTTP client's threads.
    private final List<File> files = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final AtomicInteger completions = new AtomicInteger();
    private final TtsCallback callback = new TtsCallback() {
        @Override public void onFileReady(File file) { files.add(file); }
        @Override public void onComplete() { completions.incrementAndGet(); }
        @Override public void onError(int errorCode) { errors.add(errorCode); }
    };

    @Before
    public void setUp() throws Exception {
        server = new AiServer().begin();
        server.speech = new CountingSpeech();
    }

    @After
    public void tearDown() {
        server.stop();
        signIn(null);
    }

    /** The AI service's sign-in credentials (set once the glasses are bound), with their server. */
    private static void signIn(String baseUrl) {
        synchronized (AuthParams.lock) {
            if (baseUrl == null) {
                SharedHolder.instance.authStore.reset(true);
            } else {
                SharedHolder.instance.authStore.update(Collections.emptyMap(), baseUrl, null);
            }
        }
    }

    @Test
    public void speaksTextThroughTheServer() {
        signIn(server.baseUrl());
        TtsSession session = new TtsSession();
        session.start(callback);
        session.sendText("Hello there, this is the assistant.");
        await(() -> completions.get() == 1);
        assertEquals(1, files.size());
        // 100 ms a character of 16 kHz 16-bit audio, after the 44-byte header.
        assertEquals(44 + 35 * 3200, files.get(0).length());
        assertEquals(Collections.singletonList("/api/v3/tts"), server.requests);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void failedRequestIsTriedThreeTimesThenReported() {
        signIn(server.baseUrl() + "missing/");
        TtsSession session = new TtsSession();
        session.start(callback);
        session.sendText("Hello there.");
        await(() -> !errors.isEmpty());
        assertEquals(Collections.singletonList(1001), errors);
        assertEquals(3, server.requests.size());
        assertTrue(files.isEmpty());
        assertEquals(0, completions.get());
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }
}
