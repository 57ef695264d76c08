/*
 * Receives the events of one OkHttp WebSocket connection attempt for speech recognition and feeds
 * them into the shared AsrClient and the AI manager reachable through its connection callback.
 * Each callback first checks that the socket is still client.engine, so events from a replaced
 * socket are dropped. onOpen sends a JSON setup message built from AiRuntime.controller.config,
 * and onMessage sorts parsed results into server errors, the init handshake, user questions and
 * answers. onClosed and onFailure clear the connection state under the client lock, notify the
 * callback, and then either schedule a reconnect or, on HTTP 401, refresh authentication once.
 * Question and answer work runs only while AIManager.acquireForGeneration succeeds for the
 * callback's generation, and it is released in finally.
 */
package app.asr;

import app.avi.util.CommonHelpers;
import app.db.dao.BindingResult;

import auth.AuthRequest;
import auth.SharedHolder;

import android.text.TextUtils;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.asr.bean.ASRConfigInfo;
import com.dravelio.glasses.ai.asr.bean.ASRResultInfo;
import com.dravelio.glasses.ai.asr.bean.ASRResultType;
import com.dravelio.glasses.conn.listener.CRPAIListeningStateListener;
import com.dravelio.glasses.conn.protos.FlowStatus;
import com.dravelio.glasses.model.db.bean.AIEvent;

import app.memory.DaoHolder;

import okhttp3.Response;
import okhttp3.Headers;

import json.JsonUtils;

import com.dravelio.glasses.conn.listener.CRPAIEventChangeListener;

import okhttp3.WebSocket;

import app.task.AdmissionEpochs;
import app.task.AiAudioPipeline;
import app.task.AiConfig;
import app.task.AiRuntime;
import app.task.AiSessionController;
import app.task.AsrConnectionCallback;
import app.task.AsrSessionManager;
import app.task.ResponsePlaybackController;
import app.task.TaskRunnable;


public final class AsrSocketListener extends okhttp3.WebSocketListener {

    public final AsrClient client;
    /**
     * Identifies this attempt; client.requestIds.matchesCurrentValue(requestId) tells whether a
     * newer attempt has replaced it. It is handed on unchanged to reconnects and token refreshes.
     */
    public final int requestId;
    /**
     * Passed back to scheduleReconnect and to authenticateAsync so that a retry reuses the same
     * request.
     */
    public final AuthRequest request;

    public AsrSocketListener(AsrClient client, int requestId, AuthRequest request) {
        this.client = client;
        this.requestId = requestId;
        this.request = request;
    }

    @Override
    public void onClosed(WebSocket engine, int code, String reason) {
        AsrConnectionCallback callbackRef = null;
        // engine, connected and listener are read and cleared together under the client lock,
        // while the callback and reconnect run after the lock is released.
        synchronized (client) {
            // A close from an older socket, or from a request id that is no longer current, leaves
            // the state of the newer connection untouched.
            if (engine != client.engine || !client.requestIds.matchesCurrentValue(requestId)) {
                return;
            }
            client.engine = null;
            client.connected = false;
            callbackRef = client.listener;
        }
        // 1000 is the WebSocket normal-closure code, used to finish the closing handshake from
        // this side.
        engine.close(1000, null);
        CommonHelpers.logVerbose(("ASR peer closed: code=" + code));
        if(callbackRef != null) callbackRef.onConnectionStateChanged(false);
        // The reconnect carries this attempt's id and request; scheduling is left to the client.
        client.scheduleReconnect(this.requestId, this.request);
    }

    @Override
    public void onFailure(WebSocket engine, Throwable t, Response response) {
        AsrConnectionCallback callbackRef = null;
        synchronized (client) {
            // Only the socket identity is checked here, so the connection state is cleared and the
            // callback is notified even when requestId is no longer current. The later requestId
            // check gates only the retry.
            if (engine != client.engine) {
                CommonHelpers.logVerbose("ASR ignore stale failure");
                return;
            }
            client.engine = null;
            client.connected = false;
            callbackRef = client.listener;
        }
        // A placeholder text is used when the failure came without an HTTP response, such as on a
        // network error before any reply.
        String responseString = response != null ? response.toString() : "无响应";
        CommonHelpers.logError(("ASR连接失败: " + t.getMessage() + ", 响应: " + responseString));
        engine.cancel();
        if(callbackRef != null) callbackRef.onConnectionStateChanged(false);
        if(!client.requestIds.matchesCurrentValue(requestId)) {
            return;
        }
        // client.state counts token refreshes since the last successful open, which resets it to
        // 0. Example: the first 401 sees 0, raises it to 1 and refreshes; a second 401 before any
        // open sees 1 and reports an error instead of looping.
        if (response != null && response.code() == 401) {
            AsrClient client = this.client;
            int request_id = this.requestId;
            AuthRequest request = this.request;
            Headers headers = response.request().headers();
            // The Authorization header actually sent on the rejected request is passed to
            // authenticateAsync along with the request.
            String tag = headers.get("Authorization");
            if (client.state >= 1) {
                CommonHelpers.logError("ASR unauthorized after token refresh retry");
                client.onError("ASR unauthorized");
            } else {
                client.state++;
                CommonHelpers.logVerbose("ASR unauthorized, refresh token and retry");
                SharedHolder.instance.authenticateAsync(request, tag, new AuthResultCallback(client, request_id, request, 1));
            }
        } else {
            this.client.scheduleReconnect(this.requestId, this.request);
        }
    }

    /**
     * Runs without the client lock, so the stale check compares against whatever engine is current
     * at that moment.
     */
    @Override
    public void onMessage(WebSocket engine, String message) {
        if (engine != client.engine) {
            CommonHelpers.logVerbose("ASR ignore stale message");
            return;
        }
        CommonHelpers.logVerbose("ASR接收到消息: ".concat(message));
        ASRResultInfo infos = JsonUtils.fromJson(ASRResultInfo.class, message);
        // Text that does not parse into ASRResultInfo is dropped silently.
        if(infos == null) return;
        String error = infos.getError_message();
        String mode = infos.getMode();
        // A non-empty error_message or a mode of "error" both count as a server error.
        if (!TextUtils.isEmpty(error) || "error".equals(mode)) {
            AsrConnectionCallback listenerRef= client.listener;
            if(listenerRef == null) return;
            AIManager aiManagerRef = listenerRef.manager;
            long generationRef = listenerRef.generation;
            // Errors meant for an earlier generation are ignored, so they cannot cancel the
            // timeout or disturb the session that is running now.
            if (!aiManagerRef.isCurrentGeneration(generationRef)) {
                CommonHelpers.logVerbose("ignore stale ASR server error: generation=" + generationRef);
                return;
            }

            CommonHelpers.logError(("ASR onServerError: " + error));
            // The generation's timeout is cancelled before TaskRunnable is posted, so the timeout
            // does not fire for a session that has already been handled here.
            aiManagerRef.asrSessionManager.cancelTimeoutForGeneration(generationRef, "ASR server error");
            TaskRunnable task = new TaskRunnable(listenerRef, 1);
            aiManagerRef.dispatcher.post(task);
            return;
        }
        String session_id = infos.getSession_id();
        // The latest session id is kept so that onOpen can send it back as session_id when the
        // socket reconnects.
        if (!TextUtils.isEmpty(session_id)) {
            client.lastText = session_id;
        }

        // An init message only marks the client connected, and nothing else in that message is
        // processed.
        if ("init".equals(mode)) {
            client.setConnected(true);
            return;
        }

        // The question and answer blocks are separate if statements, so one message carrying both
        // runs both, the question first.
        if (infos.getQuery() != null) {/** 处理用户问题*/
            AsrConnectionCallback listenerRef = client.listener;
            if (listenerRef != null) {
                AIManager aiManagerRef = listenerRef.manager;
                long generationRef = listenerRef.generation;
                if (!AIManager.acquireForGeneration(aiManagerRef, generationRef)) {
                    CommonHelpers.logVerbose("ignore stale ASR question: generation=" + generationRef);
                } else {
                    try {
                        ASRResultInfo.QueryBean query_bean = infos.getQuery();
                        AiAudioPipeline audioPipeline = aiManagerRef.audioPipeline;
                        AdmissionEpochs epochs = audioPipeline.drainState;
                        /** final query 到达后完成上一轮资源清理 */
                        if(query_bean.isEnd()) {
                            // A final question completes the drain only when this generation is
                            // the cleanup epoch; partial questions never do.
                            if (epochs.isCleanupEpoch(generationRef)) {
                                audioPipeline.completeDrain(generationRef, "final question");
                            }
                        }
                        int sentence_id = query_bean.getSentence_id();
                        CommonHelpers.logVerbose("onQuestionStart: " + sentence_id + ", asrSentenceId: " + aiManagerRef.asrSessionManager.pendingIndex);
                        // A new sentence id stops the current response and starts one for this
                        // generation; partial updates for the same id keep it running. pendingIndex
                        // is set afterwards, so this comparison still sees the old id.
                        if (sentence_id != aiManagerRef.asrSessionManager.pendingIndex) {
                            aiManagerRef.stopCurrentResponse();
                            aiManagerRef.responseController.startResponse(generationRef);
                            aiManagerRef.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusStart);
                        }
                        aiManagerRef.asrSessionManager.pendingIndex = sentence_id;
                        BindingResult eventStore = DaoHolder.dao;
                        String question = query_bean.getText();
                        // findEvent and the update run under the dao's lock as one step. A
                        // sentence id with no stored event gets no user text and no change
                        // notification.
                        synchronized (eventStore) {
                            AIEvent event = eventStore.findEvent(sentence_id);
                            if (event != null) {
                                event.setUser(question);
                                CRPAIEventChangeListener call_back = (CRPAIEventChangeListener) eventStore.listener;
                                if (call_back != null) {
                                    call_back.onEventChange(event);
                                }
                            }
                        }
                        listenerRef.manager.asrSessionManager.handleListeningState(query_bean);
                    } finally {
                        // Each successful acquireForGeneration is paired with exactly one release,
                        // on every return path.
                        AIManager.release(aiManagerRef);
                    }
                }
            }
        }
        /** 处理ASR的回答 */
        if (infos.getAnswer() != null) {
            AsrConnectionCallback listenerRef = client.listener;
            if (listenerRef != null) {
                AIManager aiManagerRef = listenerRef.manager;
                long generationRef = listenerRef.generation;
                if (!AIManager.acquireForGeneration(aiManagerRef, generationRef)) {
                    CommonHelpers.logVerbose("ignore stale ASR answer: generation=" + generationRef);
                } else {
                    try {
                        // The answer path completes the drain without the cleanup-epoch check that
                        // the question path uses.
                        aiManagerRef.audioPipeline.completeDrain(generationRef, "answer");
                        CommonHelpers.logVerbose("onAnswerStart");
                        ASRResultInfo.AnswerBean answer_bean = infos.getAnswer();
                        AsrSessionManager session_manager = aiManagerRef.asrSessionManager;
                        int keep_id = answer_bean.getSentence_id();
                        int type = 0;
                        // Listening ends once per sentence, for the current query only. Example:
                        // currentQueryId 7 and lastQueryId 6 with answer id 7 gives type 1, clears
                        // listening, and sets lastQueryId to 7; a later chunk with id 7 then gives
                        // type 0.
                        synchronized (session_manager.aiManager) {
                            int current_id = session_manager.currentQueryId;
                            if (keep_id == current_id && session_manager.lastQueryId != keep_id) {
                                session_manager.listening = false;
                                session_manager.activeQueryId = -1;
                                session_manager.lastQueryId = keep_id;
                                type = 1;
                            } else {
                                type = 0;
                            }
                        }
                        if (type != 0) {
                            // Listeners are called after the session manager's lock is released.
                            for (CRPAIListeningStateListener l: session_manager.listeners) {
                                l.onListeningEnd(keep_id);
                            }
                        }
                        ASRResultType result_type = answer_bean.getResultType();
                        CommonHelpers.logVerbose("onSpeechEnd: " + result_type);
                        // A NONE result plays the localized prompt audio as the response, and no
                        // text is sent to TTS or stored.
                        if (result_type == ASRResultType.NONE) {
                            ResponsePlaybackController responseController = aiManagerRef.responseController;
                            responseController.startResponse(generationRef);
                            String local_path = ResponsePlaybackController.copyLocalizedPromptAudio();
                            responseController.audioPlayer.enqueue(local_path);
                            return;
                        }
                        int sentence_id = answer_bean.getSentence_id();
                        // Result types without a case fall through and do nothing.
                        switch (result_type) {
                            case ANSWER: {
                                // A non-final ANSWER does nothing, so the whole answer is taken
                                // from the end message.
                                if (answer_bean.isEnd()) {
                                    ResponsePlaybackController responseController = aiManagerRef.responseController;
                                    responseController.startResponse(generationRef);
                                    // If the controller refuses the response, nothing is spoken or
                                    // stored.
                                    if (!responseController.submitResponse(generationRef)) {
                                        return;
                                    }
                                    String content = answer_bean.getAnswer_text();
                                    if (!TextUtils.isEmpty(content)) {
                                        // Empty text skips markSuspended but is still passed to
                                        // sendText and appendAnswer.
                                        responseController.markSuspended();
                                    }
                                    responseController.ttsEngine.sendText(content);
                                    BindingResult eventStore = DaoHolder.dao;
                                    eventStore.appendAnswer(sentence_id, content);
                                    // Storing the full text and marking the sentence complete
                                    // happens after the text is handed to TTS.
                                    eventStore.markComplete(sentence_id, true);
                                }
                                return;
                            }
                            case ANSWER_STREAM_CHUNK:
                            case ANSWER_STREAM_INTERRUPT:
                            // All three stream types share one path: any non-empty text is spoken
                            // and stored, and an end flag finishes TTS and completes the stored
                            // event.
                            case ANSWER_STREAM_END: {
                                String r = answer_bean.getAnswer_text();
                                CommonHelpers.logVerbose(("answer content: " + r));
                                if (!TextUtils.isEmpty(r)) {
                                    aiManagerRef.responseController.markSuspended();
                                    aiManagerRef.responseController.appendSentence(r);
                                    // Each chunk is appended, so the stored answer is built up
                                    // from the chunks in the order they arrive.
                                    DaoHolder.dao.appendAnswer(sentence_id, r);
                                }
                                if (answer_bean.isEnd()) {
                                    CommonHelpers.logVerbose("answer onComplete");
                                    aiManagerRef.responseController.ttsEngine.finish();
                                    DaoHolder.dao.markComplete(sentence_id, true);
                                }
                                return;
                            }
                            case ANSWER_STREAM_START: {
                                aiManagerRef.responseController.startResponse(generationRef);
                                ResponsePlaybackController responseController = aiManagerRef.responseController;
                                // The response is started before submitResponse is called. A
                                // refused submit returns before any audio starts.
                                if (!responseController.submitResponse(generationRef)) {
                                    return;
                                }
                                // When config.verbose is set, audio playback is stopped rather
                                // than started.
                                if (AiRuntime.controller.config.verbose) {
                                    CommonHelpers.logVerbose("close loading player for A07/A25 already.");
                                    aiManagerRef.responseController.stopAudioPlayback();
                                    return;
                                }
                                aiManagerRef.responseController.startAudio();
                                return;
                            }
                            case COMMAND: {
                                // Commands are passed to the command handler with the sentence id
                                // and generation, so it can apply the same staleness rules.
                                aiManagerRef.commandHandler.handleAnswer(sentence_id, answer_bean, generationRef);
                                return;
                            }
                        }
                    } finally {
                        AIManager.release(aiManagerRef);
                    }
                }
            }
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // A socket that has already been replaced gets no setup message.
        if (webSocket != client.engine) {
            CommonHelpers.logVerbose("ASR ignore stale open");
            return;
        }
        CommonHelpers.logVerbose("ASR连接成功");
        // Resetting the refresh count here means a later 401 gets one more token refresh.
        client.state = 0;

        // The timing covers only the construction of ASRConfigInfo, not the field setup or
        // serialization that follow.
        long now = System.currentTimeMillis();
        ASRConfigInfo config = new ASRConfigInfo();
        long timeCost = System.currentTimeMillis() - now;
        CommonHelpers.logVerbose(("ASRConfigInfo build cost: " + timeCost + "ms"));
        config.setSession_id(client.lastText);
        AiSessionController session = AiRuntime.controller;
        AiConfig ai_config = session.config;
        // The values are copied from the AiConfig fields exactly as paired here.
        config.setEnergy_threshold(ai_config.maxRetries);
        config.setBreak_energy_threshold(ai_config.count);
        config.setIs_uninterruptible(ai_config.enabled);
        config.setCosplay(ai_config.sessionToken);
        config.setDisabled_commands(ai_config.getDisabledCommands());
        if ((ai_config.active)) {
            config.setBiz_code("ar_glasses");
            String intent = ai_config.locale;
            CommonHelpers.logInfo("AI config AiDialogueIntention = ".concat(intent));
            // The greeting word is sent once. locale is then cleared and the config saved, so
            // later opens do not send it again.
            if (!TextUtils.isEmpty(intent)) {
                config.setGreeting_word(intent);
                ai_config.locale = "";
                session.setConfig(ai_config);
            }
        }

        String data = JsonUtils.toJson(config);
        CommonHelpers.logVerbose(("ASR发送初始消息: " + data));
        // A failed send marks the client disconnected, but it does not close the socket or
        // schedule a reconnect from here.
        if (!webSocket.send(data)) {
            CommonHelpers.logError("ASR发送初始消息失败");
            client.setConnected(false);
        }
    }
}
