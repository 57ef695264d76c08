package com.dravelio.glasses.audio.zalvalix.ui.activity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The prompting page shows the script, and its reading line follows the recognised speech. */
@RunWith(RobolectricTestRunner.class)
public class PrompterActivityTest {
    private static final String SCRIPT = "Good morning everyone. Thank you all for coming today.";

    @Test
    public void readingLineFollowsRecognisedSpeech() throws Exception {
        PrompterActivity page = Robolectric.buildActivity(PrompterActivity.class,
                PrompterActivity.createIntent(RuntimeEnvironment.getApplication(), SCRIPT, "Opening", "en-US")).setup().get();
        assertEquals(SCRIPT, page.binding.highlightText.getText().toString());
        assertEquals(-1, page.binding.highlightText.readingPosition);

        // Following runs (the ASR socket's session), and the socket hands in what was said.
        page.viewModel.requester.session.startConnecting();
        page.viewModel.requester.asrClient.errorHandler = page.viewModel.requester.asrCallback;
        page.viewModel.requester.asrClient.handleTranslationChunk(new JSONObject()
                .put("content", "Good morning everyone").put("sentence_id", 0).put("sentence_end", true));
        ShadowLooper.idleMainLooper();
        assertEquals(SCRIPT.indexOf("."), page.binding.highlightText.readingPosition);
    }

    @Test
    public void aFullRebindKeepsTheTitleInItsView() {
        PrompterActivity page = Robolectric.buildActivity(PrompterActivity.class,
                PrompterActivity.createIntent(RuntimeEnvironment.getApplication(), SCRIPT, "Opening", "en-US")).setup().get();
        page.binding.invalidateAll();
        page.binding.executePendingBindings();
        assertEquals("Opening", page.binding.durationView.getText().toString());
    }
}
