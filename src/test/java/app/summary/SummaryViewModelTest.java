package app.summary;

import static org.junit.Assert.assertEquals;

import app.task.AiRuntime;
import auth.SharedHolder;
import com.dravelio.base.db.bean.SimultaneousChunk;
import transcription.server.TranscriptionServer;
import translation.server.CountingSpeech;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The interpretation's summary: its translated text summarized on the transcription server in a scene. */
@RunWith(RobolectricTestRunner.class)
public class SummaryViewModelTest {
    private TranscriptionServer server;

    @Before
    public void setUp() throws Exception {
        server = new TranscriptionServer().begin();
        server.speech = new CountingSpeech();
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        SharedHolder.instance.authStore.update(Collections.singletonMap("device_id", "G1"), server.baseUrl(), null);
    }

    @After
    public void tearDown() {
        server.stop();
        SharedHolder.instance.authStore.reset(true);
        AiRuntime.controller.config.baseUrlOverride = null;
    }

    @Test
    public void summarizesTheTranslatedTextInTheScene() throws Exception {
        SummaryViewModel model = new SummaryViewModel();
        model.sessionId = "meeting";
        model.language = "en-US";
        model.pendingScenes = Arrays.asList(
                new SimultaneousChunk(0, 7, 0L, "Bonjour", "Hello"),
                new SimultaneousChunk(1, 7, 2000L, "Au revoir", "Goodbye"));
        model.requestSummary(1);
        for (int i = 0; i < 200 && !Integer.valueOf(14).equals(model.statusData.getValue())
                && !Integer.valueOf(13).equals(model.statusData.getValue()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(14, model.statusData.getValue());
        assertEquals("Stand-in meeting summary: Hello Goodbye", model.summaryText.getValue());
        assertEquals("task-1", model.accountId);
        model.disposables.shutdownServices();
    }
}
