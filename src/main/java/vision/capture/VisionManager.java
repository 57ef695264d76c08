/*
 * Coordinates vision turns by registering with the shared PhotoCapture to receive photo streams
 * and finished photos, and by tracking the current generation in its queue. A photo is sent with a
 * system prompt and the configured language as a JSON POST to the vision endpoint, and the answer
 * is streamed through the assistant. Photos and errors are checked against the current generation,
 * so those of a stale one are dropped. Three synchronized flags record whether a photo is awaited,
 * pending or requested, and any of them makes a turn active. An error stops the LLM response,
 * sends a complete status and releases the AI manager.
 */
package vision.capture;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.memory.DaoHolder;

import app.assistant.AssistantHolder;
import app.assistant.AssistantSession;

import app.avi.util.CommonHelpers;

import app.binding.GenerationQueue;

import app.bridge2.BridgeAdapter;


import app.device.ToastUtils;

import json.JsonUtils;

import app.media2.TaggedDelegate;

import app.net.NetworkConfig;

import app.task.AiRuntime;
import app.task.AiSessionController;
import app.task.TaggedHolder;
import app.task.VisionCallbackGuard;
import app.task.VisionSessionBinder;

import android.text.TextUtils;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.llm.LlmStreamCallback;
import com.dravelio.glasses.ai.vision.VisionRequestInfo;
import com.dravelio.glasses.conn.protos.FlowStatus;


import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;


public final class VisionManager {

    /**
     * Guarded by its own monitor; its generation field holds the current generation that photos
     * and errors are matched against.
     */
    public final GenerationQueue generationQueue;
    public final TaggedDelegate photoCallback;
    public TaggedHolder visionSession;
    public String systemPrompt;
    public boolean waitingPhoto;
    public boolean photoPending;
    public boolean photoRequested;

    public VisionManager() {
        generationQueue = new GenerationQueue();
        photoCallback = new TaggedDelegate(this, 9);
        // The shared capture hands the glasses' photo streams and finished photos to this manager.
        PhotoHub.session.streamSession = photoCallback;
        PhotoHub.session.visionListener = photoCallback;
        NetworkConfig.initClient();
    }


    /**
     * Only requests that wait for a photo start a capture; pending is cleared and streaming set
     * under the capture's lock before the action runs, so a failed photo still gets its one retry.
     */
    public static void startWaitingPhoto(VisionManager visionManager, GenerationRequest request) {

        visionManager.getClass();
        if (request.waitForPhoto) {
            CommonHelpers.logVerbose("start waiting vision photo after generation=" + request.generation);
            PhotoCapture capture = PhotoHub.session;
            CommonHelpers.logVerbose("take photo");
            synchronized (capture) {
                capture.pending = false;
                capture.streaming = true;
            }
            capture.runPhotoAction();
        }
    }

    /**
     * Reads the newest record with peekLast under the queue lock; nothing is cancelled when the
     * queue is empty or no session is bound.
     */
    public final void cancelLatest() {
        GenerationQueue queue = this.generationQueue;
        Long latestGeneration;
        synchronized (queue) {
            GenerationRecord record = (GenerationRecord) ((ArrayDeque) queue.entries).peekLast();
            if (record == null) {
                latestGeneration = null;
            } else {
                latestGeneration = record.generation;
            }
        }
        TaggedHolder session = this.visionSession;
        if (session != null && latestGeneration != null) {

            session.cancelRequest(latestGeneration, "canceled");
        }
    }

    public static void analyzePhoto(VisionManager visionManager, String photo, long generation) {
        if (!visionManager.isCurrentGeneration(generation)) {
            return;
        }
        CommonHelpers.logVerbose("vision analyze photo: " + photo);
        // A null or empty prompt falls back to a fixed default, which is stored and reused by
        // later calls.
        if (TextUtils.isEmpty(visionManager.systemPrompt)) {
            visionManager.systemPrompt = "你是一个专业的智能助手，你的任务是根据用户的问题和图片内容，提供准确、详细的回答。";
        }
        VisionRequestInfo visionRequestInfo = new VisionRequestInfo(visionManager.systemPrompt, photo);


        AiSessionController controller = AiRuntime.controller;
        String language = controller.config.getLanguage();
        visionRequestInfo.setLanguage(language);
        String json = JsonUtils.toJson(visionRequestInfo);
        String baseUrl = controller.config.getBaseUrl();
        // The base URL is joined as it stands, so it must end with a slash for the path to follow
        // it.
        String url = baseUrl.concat("api/v1/vision");


        AssistantSession assistant = AssistantHolder.instance;

        VisionCallback callback = new VisionCallback(visionManager, generation);


        assistant.getClass();
        CommonHelpers.logVerbose("llm request: " + json);
        Map map = new HashMap<>();
        map.put("Content-Type", "application/json");
        // Asking for text/event-stream makes the answer arrive as a stream, which
        // LlmStreamCallback consumes.
        map.put("Accept", "text/event-stream");

        // The assistant's text buffer is emptied before the new request is sent.
        assistant.textBuffer.setLength(0);
        OkHttpClient client = NetworkConfig.client;
        RequestBody body = ToastUtils.createRequestBody(json, MediaType.parse("application/json"));

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("POST", body);
        for (Object item : map.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            builder.header((String) entry.getKey(), (String) entry.getValue());
        }
        Request request = builder.build();
        client.getClass();

        okhttp3.internal.connection.RealCall call = new okhttp3.internal.connection.RealCall(client, request, false);
        // The call is stored under the assistant's lock before it is enqueued, so it is already
        // set when the asynchronous callback runs with the VisionCallback bound to this
        // generation.
        synchronized (assistant) {
            assistant.activeCall = call;
        }
        call.enqueue(new LlmStreamCallback(assistant, callback));
    }

    /**
     * Errors of a stale generation are ignored; otherwise the photo flags are cleared, and only if
     * a session is bound and its guard grants this generation's callback are the response stopped,
     * a complete status sent and markComplete called with false.
     */
    public static void onVisionError(VisionManager visionManager, long generation, int code) {
        if (!visionManager.isCurrentGeneration(generation)) {
            return;
        }
        visionManager.resetState();
        TaggedHolder session = visionManager.visionSession;
        if (session == null) {
            return;
        }

        VisionSessionBinder binder = (VisionSessionBinder) session.value;
        VisionCallbackGuard guard = binder.visionSource;
        AIManager llmManager = guard.manager;
        BridgeAdapter bridge = binder.aiSession;
        if (!guard.tryAcquireVisionCallback(generation)) {
            return;
        }
        // The AI manager's generation is captured first so the finally block finishes that same
        // generation and stops the manager even if a step throws.
        long token = ((AIManager) bridge.target).currentGeneration();

        try {
            CommonHelpers.logVerbose("llm onError: " + code);
            llmManager.stopCurrentResponse();
            llmManager.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusComplete);
            DaoHolder.dao.markComplete(session.count, false);
        } finally {
            AIManager.finishGeneration(llmManager, token);
            bridge.stopAiManager();
        }
    }

    /**
     * Keeps photoRequested, so a turn can stay active after this; deactivate clears that flag too.
     */
    public final synchronized void resetState() {
        waitingPhoto = false;
        photoPending = false;
    }

    /** A vision turn is running: its photo is asked for, awaited or being sent. */
    public final synchronized boolean getActive() {
        return waitingPhoto || photoPending || photoRequested;
    }

    /** A new AI session ends the running vision turn. */
    public final synchronized void deactivate() {
        resetState();
        photoRequested = false;
    }

    /** The request of the ended turn is cancelled, so its upload's answer is not analyzed. */
    public final void cancelUploads() {
        cancelLatest();
    }

    /**
     * Only a non-negative value equal to the queue's generation matches, read under the queue
     * lock; -1, for example, is never current.
     */
    public final boolean isCurrentGeneration(long generation) {
        GenerationQueue queue = this.generationQueue;
        boolean current = false;
        synchronized (queue) {
            if (generation >= 0 && queue.generation == generation) {
                return true;
            }
        }
        return current;
    }
}
