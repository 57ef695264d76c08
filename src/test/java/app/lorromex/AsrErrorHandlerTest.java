/*
 * Drives PrompterRequester's ASR error path directly. setUp builds a connecting session on a
 * prompter text and points the ASR client's error handler at the requester's callback. Each test
 * then injects server errors as JSON and reads the requester's live data and flags.
 */
package app.lorromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** How the teleprompter's speech following takes the ASR socket's errors. */
@RunWith(RobolectricTestRunner.class)
public class AsrErrorHandlerTest {
    private PrompterRequester requester;

    @Before
    public void setUp() {
        requester = new PrompterRequester();
        requester.session = new PrompterSession(1, "Good morning everyone.", "en-US");
        requester.matchingEngine.load("Good morning everyone.", "en-US");
        requester.session.startConnecting();
        // Without this wiring, client errors would not reach the requester at all.
        requester.asrClient.errorHandler = requester.asrCallback;
    }

    private void serverError(String code, String message) throws Exception {
        requester.asrClient.handleTranslationError(new JSONObject().put("error_code", code).put("error_message", message));
        // The requester's reaction is posted to the main looper, so it is drained before anything
        // is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void networkInterruptPausesAndItsFollowUpIsSwallowed() throws Exception {
        serverError("CONNECTION_FAILED", "Software caused connection abort");
        // A connection abort pauses the session, which shows as progress TRUE.
        assertEquals(Boolean.TRUE, requester.progressLiveData.getValue());
        // The socket-closed error that follows the abort must be absorbed: the session stays
        // active and no error is published.
        serverError("SERVER_ERROR", "socket closed");
        assertTrue(requester.isSessionActive());
        assertNull(requester.errorLiveData.getValue());
    }

    @Test
    public void unclearConnectionFailureWaitsForTheGlassesLink() throws Exception {
        // With no message, the failure cannot be classified, so recovery is left pending instead
        // of ending the session.
        serverError("CONNECTION_FAILED", "");
        assertTrue(requester.recoveryPending);
        assertTrue(requester.isSessionActive());
        assertNull(requester.errorLiveData.getValue());
    }

    @Test
    public void otherErrorsEndTheSession() throws Exception {
        serverError("QUOTA", "no minutes left");
        assertEquals(PrompterSession.State.ERROR, requester.session.getState());
        assertEquals(PrompterSession.State.ERROR, requester.stateLiveData.getValue());
        // The published error text is the code and the message joined by ": ".
        assertEquals("QUOTA: no minutes left", requester.errorLiveData.getValue());
    }
}
