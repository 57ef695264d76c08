package app.task;

import app.memory.DaoHolder;
import app.avi.util.CommonHelpers;
import app.binding2.BkCommandSender;
import app.bridge2.BridgeAdapter;
import app.callback.DeviceCallbacks;
import app.log.AppLog;
import app.reminder.StateNames;
import app.command.Condition;
import app.translation.TranslationCallback;
import app.translation.TranslationManager;
import app.translation2.TranslationController;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;
import com.dravelio.glasses.conn.protos.FlowStatus;

import translation.dialogue.DeviceCallbackTask;
import translation.dialogue.DialogueRequester;

/**
 * A value tagged with a number; kind picks the role. Kind 0 is the AI vision session: value the
 * VisionSessionBinder, count the id of the answer the vision result goes to. Kind 5 is one
 * request of a translation manager: value the app.translation.TranslationManager, count the
 * request id; the client's callbacks reach the manager's pending listener only while that request
 * is current. Kind 11 is a BK command's condition: value the BkCommandSender, count the
 * connection generation the command was made for. Kinds 1 (glasses) and 2 (phone), the device
 * side, are a translation manager's client in the dialogue screen: value the
 * TranslationController, count the dialogue gate's generation it was made for.
 */
public final class TaggedHolder implements Condition, TranslationCallback {
    public final Object value;
    public final int kind;
    public int count;

    public TaggedHolder(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public TaggedHolder(int count, int kind, Object value) {
        this.count = count;
        this.kind = kind;
        this.value = value;
    }

    /** Kind 11: the command still belongs to the live connection. */
    @Override
    public boolean isSatisfied() {
        return ((BkCommandSender) value).connection.isActiveGeneration(count);
    }

    /**
     * Kind 0: the vision request of this generation ends without a result ("canceled", "failed"),
     * as a vision error would end it; a request the session no longer holds is left alone.
     */
    public void cancelRequest(long requestGeneration, String reason) {
        VisionSessionBinder binder = (VisionSessionBinder) value;
        VisionCallbackGuard guard = binder.visionSource;
        BridgeAdapter bridge = binder.aiSession;
        if (!guard.tryAcquireVisionCallback(requestGeneration)) {
            return;
        }
        long token = ((AIManager) bridge.target).currentGeneration();
        try {
            CommonHelpers.logVerbose("vision request " + reason + ": generation=" + requestGeneration);
            guard.manager.stopCurrentResponse();
            guard.manager.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusComplete);
            DaoHolder.dao.markComplete(count, false);
        } finally {
            AIManager.finishGeneration(guard.manager, token);
            bridge.stopAiManager();
        }
    }

    /**
     * Kind 0: a photo the glasses took on their own (the fixed upload id) starts its vision
     * exchange: the request is bound to the AI manager's current generation, owned by vision, so
     * the analysis callbacks pass the vision guard.
     */
    public void start(long requestGeneration) {
        VisionSessionBinder binder = (VisionSessionBinder) value;
        long aiGeneration = ((AIManager) binder.aiSession.target).currentGeneration();
        if (!binder.bindVision(aiGeneration, requestGeneration, true)) {
            CommonHelpers.logVerbose("vision session not started: generation=" + requestGeneration);
        }
    }

    /**
     * Kind 0: the photo of a streaming vision request arrived, so the audio protection kept up
     * for that request while it waited ends with the given reason.
     */
    public void notifyReady(long requestGeneration, String reason) {
        AiAudioPipeline pipeline = ((VisionSessionBinder) value).visionSource.manager.audioPipeline;
        pipeline.lock.lock();
        try {
            VisionAudioProtection protection = pipeline.protectionState;
            if (protection != null && protection.request == requestGeneration) {
                pipeline.endVisionProtection(reason);
            }
        } finally {
            pipeline.lock.unlock();
        }
    }

    /** Kind 5: the manager's pending listener, while this request is its current one; else null. */
    private TranslationCallback currentListener() {
        TranslationManager manager = (TranslationManager) value;
        synchronized (manager) {
            if (!TranslationManager.isCurrentRequest(manager, count)) {
                return null;
            }
            return (TranslationCallback) (Object) manager.pending;
        }
    }

    @Override
    public void onTranslationStart(TranslationStartResponse response) {
        if (kind != 5) {
            logDialogue("translation start");
            return;
        }
        TranslationCallback listener = currentListener();
        if (listener != null) {
            listener.onTranslationStart(response);
        }
    }

    @Override
    public void onTranslationChunk(TranslationChunkResponse response) {
        if (kind != 5) {
            dispatchChunk(response);
            return;
        }
        TranslationCallback listener = currentListener();
        if (listener != null) {
            listener.onTranslationChunk(response);
        }
    }

    @Override
    public void onTranslationEnd(TranslationEndResponse response) {
        if (kind != 5) {
            logDialogue("translation end");
            return;
        }
        TranslationCallback listener = currentListener();
        if (listener != null) {
            listener.onTranslationEnd(response);
        }
    }

    @Override
    public void onTranslationError(TranslationErrorResponse response) {
        if (kind != 5) {
            reportDialogueError(response.getErrorMessage());
            return;
        }
        TranslationCallback listener = currentListener();
        if (listener != null) {
            listener.onTranslationError(response);
        }
    }

    @Override
    public void onConnectionClosed() {
        if (kind != 5) {
            dispatchDialogue(3);
            return;
        }
        TranslationCallback listener = currentListener();
        if (listener != null) {
            listener.onConnectionClosed();
        }
    }

    /**
     * Kinds 1 and 2: the dialogue's listener hears the event (DeviceCallbackTask's kinds: 0 stopped,
     * 1 started, 3 connection closed) only while the gate generation this client was made for is
     * current.
     */
    private void dispatchDialogue(int event) {
        DeviceCallbacks callback = TranslationController.getCallbackIfCurrent((TranslationController) value, count);
        if (callback != null) {
            DialogueRequester.runForDevice((DialogueRequester) callback.source, callback.generation, new DeviceCallbackTask(callback, kind, event));
        }
    }

    private void reportDialogueError(String reason) {
        DeviceCallbacks callback = TranslationController.getCallbackIfCurrent((TranslationController) value, count);
        if (callback != null) {
            callback.onDialogueError(kind, reason);
        }
    }

    private void logDialogue(String event) {
        AppLog.logDebug("DialogueRequester", event + ": device=" + StateNames.deviceSideName(kind));
    }

    /** Kinds 1 and 2: the translation started. */
    public void execute() {
        dispatchDialogue(1);
    }

    /** Kinds 1 and 2: the translation stopped. */
    public void onDialogueEvent() {
        dispatchDialogue(0);
    }

    /** Kinds 1 and 2: another task took the audio over and the translation stopped. */
    public void onStopped() {
        dispatchDialogue(0);
    }

    public void onInterrupted() {
        logDialogue("interrupted");
    }

    /** Kinds 1 and 2: another task holds the audio, so the start was refused. */
    public void onDialogueBusy() {
        reportDialogueError("busy");
    }

    public void notifyText(String message) {
        reportDialogueError(message);
    }

    public void onTranslationError(String message) {
        reportDialogueError(message);
    }

    public void onReconnecting(int attempt) {
        logDialogue("reconnecting, attempt " + attempt);
    }

    public void onConnectionState(int state) {
        logDialogue("connection state " + state);
    }

    public void onDialogueChunk(int step, TranslationChunkResponse response) {
        dispatchChunk(response);
    }

    /**
     * Kinds 1 and 2: a recognised or translated chunk becomes this side's result in the dialogue
     * (app.callback.TaskRunnable's dialogue kind, with the dialogue's phone and glasses languages).
     */
    private void dispatchChunk(TranslationChunkResponse response) {
        DeviceCallbacks callback = TranslationController.getCallbackIfCurrent((TranslationController) value, count);
        if (callback != null) {
            DialogueRequester.runForDevice((DialogueRequester) callback.source, callback.generation,
                    new app.callback.TaskRunnable(callback, kind, response, callback.state, callback.pending, 0));
        }
    }

    public void notifyReady() {
        logDialogue("translation end");
    }

    public void notifyIdle() {
        logDialogue("idle");
    }

    public void releaseAudio() {
        logDialogue("audio released");
    }

    public void completeSentence(String message) {
        logDialogue("sentence ended: " + message);
    }
}
