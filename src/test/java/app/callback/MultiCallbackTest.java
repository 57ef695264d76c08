package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.task.AiRuntime;

import gallalin.AppExecutors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import translation.server.TranslationServer;
import translation.server.CountingSpeech;

/** The text translation the memory reminders speak through (POST api/v3/asr-translation-only-translate). */
@RunWith(RobolectricTestRunner.class)
public class MultiCallbackTest {
    private TranslationServer server;

    @Before
    public void startServer() throws Exception {
        server = new TranslationServer(0).begin();
        server.speech = new CountingSpeech();
    }

    @After
    public void stopServer() {
        AiRuntime.controller.config.baseUrlOverride = null;
        server.stop();
    }

    @Test
    public void translatesTextOnTheServerAndTellsEmptyFromFailed() throws Exception {
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl();
        assertEquals("[zh-CN] good morning", AppExecutors.translator.translateText("good morning", "en-US", "zh-CN"));
        assertEquals("", AppExecutors.translator.translateText("", "en-US", "zh-CN"));

        // A server that answers no translation (here: the wrong path) gives null.
        AiRuntime.controller.config.baseUrlOverride = server.baseUrl() + "missing/";
        assertNull(AppExecutors.translator.translateText("good morning", "en-US", "zh-CN"));
    }
}
