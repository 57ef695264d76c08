/*
 * Receives the streamed vision answer for one generation and ends that turn. Each answer handler
 * first drops events whose generation is no longer the VisionManager's current one. It then needs
 * the session binder's VisionCallbackGuard to grant this generation before it touches the shared
 * AI manager. Once the guard grants it, the result and complete paths call stopAiManager in
 * finally. Errors, including failed uploads, are handled by VisionManager.onVisionError.
 */
package vision.capture;

import app.memory.DaoHolder;

import app.avi.util.CommonHelpers;

import app.bridge2.BridgeAdapter;

import app.task.TaggedHolder;
import app.task.VisionCallbackGuard;
import app.task.VisionSessionBinder;

import android.text.TextUtils;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.llm.LLMResultInfo;

import java.io.IOException;

public final class VisionCallback {

    /**
     * Generation this callback was created for; every event compares it with the manager's current
     * one.
     */
    public final long generation;
    public final VisionManager manager;

    public VisionCallback(VisionManager manager, long generation) {
        this.manager = manager;
        this.generation = generation;
    }

    /**
     * Non-empty text is queued for speech and saved under the session's count. The finally block
     * still calls stopAiManager after the early return, and also when the result is null or its
     * text is empty, so every granted result event stops the AI session.
     */
    public void onLlmResult(LLMResultInfo result) {
        VisionManager vm = manager;
        long gen = generation;
        if (!vm.isCurrentGeneration(gen)) {
            return;
        }
        TaggedHolder session = vm.visionSession;
        if (session == null) {
            return;
        }
        VisionSessionBinder binder = (VisionSessionBinder) session.value;
        if (!binder.visionSource.tryAcquireVisionCallback(gen)) {
            return;
        }
        BridgeAdapter bridge = binder.aiSession;
        try {
            if (result != null) {
                String text = result.getText();
                if (!TextUtils.isEmpty(text)) {
                    CommonHelpers.logVerbose("llm result: " + text);
                    AIManager llmManager = binder.visionSource.manager;
                    // Spoken as a streamed answer part is: the response is marked suspended and
                    // its complete sentences go to TTS.
                    llmManager.responseController.markSuspended();
                    llmManager.responseController.appendSentence(text);
                    DaoHolder.dao.saveAnswer(session.count, text);
                    return;
                }
            }
        } finally {
            bridge.stopAiManager();
        }
    }

    /**
     * Finishes speech output and marks the session's record complete with success true;
     * stopAiManager runs even if either step throws.
     */
    public void onLlmComplete() {
        VisionManager vm = manager;
        long gen = generation;
        if (!vm.isCurrentGeneration(gen)) {
            return;
        }
        TaggedHolder session = vm.visionSession;
        if (session == null) {
            return;
        }

        VisionSessionBinder binder = (VisionSessionBinder) session.value;
        VisionCallbackGuard guard = binder.visionSource;
        BridgeAdapter bridge = binder.aiSession;
        if (!guard.tryAcquireVisionCallback(gen)) {
            return;
        }
        try {
            CommonHelpers.logVerbose("llm onComplete");
            guard.manager.responseController.ttsEngine.finish();
            DaoHolder.dao.markComplete(session.count, true);
        } finally {
            bridge.stopAiManager();
        }
    }

    public void onLlmError(int errorCode) {
        VisionManager.onVisionError(manager, generation, errorCode);
    }

    /**
     * A failure for a stale generation is logged and ignored. A current one is reported as error
     * 1001, which resets the manager's photo flags and marks the record as failed.
     */
    public void onUploadFailure(IOException exception) {
        VisionManager vm = manager;
        long gen = generation;
        if (!vm.isCurrentGeneration(gen)) {
            CommonHelpers.logVerbose("ignore stale vision upload failure: generation=" + gen);
            return;
        }
        CommonHelpers.logVerbose("vision upload failed");
        exception.printStackTrace();
        VisionManager.onVisionError(vm, gen, 1001);
    }
}
