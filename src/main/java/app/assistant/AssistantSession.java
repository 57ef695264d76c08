/*
 * Tracks the assistant's in-flight network call and its streaming response body so both can be
 * stopped together, alongside a shared text buffer. The shown methods touch the two fields only
 * while holding the session's monitor. cancelAll takes both out under that lock, then cancels and
 * closes them after releasing it. clearStream and clearListener drop a field only if it still
 * points at the object passed in. toLlmResult turns one vision streaming chunk into a plain LLM
 * result.
 */
package app.assistant;

import androidx.annotation.Nullable;

import com.dravelio.glasses.ai.llm.LLMResultInfo;
import com.dravelio.glasses.ai.vision.LLMVisionResultInfo;

import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import java.util.List;

public final class AssistantSession {
    @Nullable
    public RealCall activeCall;
    @Nullable
    public ResponseBody activeStream;
    public final StringBuilder textBuffer = new StringBuilder();

    /**
     * The identity check means a finished stream clears the field only if no newer stream has
     * replaced it; a newer stream stays recorded.
     */
    public static void clearStream(AssistantSession session, ResponseBody stream) {
        synchronized (session) {
            if (session.activeStream == stream) {
                session.activeStream = null;
            }
        }
    }

    public final void cancelAll() {
        final RealCall callToCancel;
        final ResponseBody streamToClose;
        // Both fields are read and nulled in one locked step, so a concurrent clear or cancel
        // cannot see one reset and the other not; the cancel and close calls then run without
        // holding the monitor.
        synchronized (this) {
            callToCancel = activeCall;
            streamToClose = activeStream;
            activeCall = null;
            activeStream = null;
        }

        if (callToCancel != null) {
            callToCancel.cancel();
        }
        if (streamToClose != null) {
            streamToClose.close();
        }
    }

    public static LLMResultInfo toLlmResult(
            AssistantSession session,
            final LLMVisionResultInfo visionResult
    ) {
        // Null input gives null, but any non-null input gives a result object.
        if (visionResult == null) {
            return null;
        }

        // With no choices, a null first choice or a null delta, the result is returned with its
        // text never set.
        final LLMResultInfo llmResult = new LLMResultInfo();
        final List<LLMVisionResultInfo.ChoicesBean> choices = visionResult.getChoices();
        if (choices != null && !choices.isEmpty()) {
            // Only the first choice is read; any further choices in the chunk are ignored.
            final LLMVisionResultInfo.ChoicesBean choice = choices.get(0);
            if (choice != null) {
                final LLMVisionResultInfo.ChoicesBean.DeltaBean delta = choice.getDelta();
                if (delta != null) {
                    llmResult.setText(delta.getText());
                }
            }
        }
        return llmResult;
    }

    /**
     * Same identity rule as clearStream, applied to activeCall: only the call passed in is
     * cleared, never a newer one.
     */
    public static void clearListener(AssistantSession session, RealCall listener) {
        synchronized (session) {
            if (session.activeCall == listener) {
                session.activeCall = null;
            }
        }
    }
}
