/*
 * Receives WebSocket events for one connection attempt and turns them into client state changes
 * and callback dispatches. Each listener keeps the generation the client had when it was built,
 * and every event compares it with the client's current generation. Events from a replaced socket
 * are logged as stale, and every event except onClosed stops there. A close, or a failure that is
 * not a 401, asks the client for a recovery action and changes state only when that action is 2
 * and no manual disconnect happened, rechecked under the client lock. Text frames are dispatched
 * by their type field, and opening sends the init config before the state advances.
 */
package app.translation;

import app.callback.DispatchRunnable;
import app.callback.DispatchTask;
import app.callback.TaskRunner;
import app.avi.util.CommonHelpers;
import app.enhance.StateNames;
import app.format.LogFormatter;

import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.ai.translation.TranslationEndResponse;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.ai.translation.TranslationStartResponse;

import okhttp3.Response;
import okhttp3.WebSocket;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public final class TranslationSocketListener extends okhttp3.WebSocketListener {
    public final TranslationClient sessions;
    /**
     * Fixed at construction; once the client moves to a newer generation, this listener is stale.
     */
    public final int generation;
    public final TranslationConfig config;
    public final TranslationCallback callback;

    public TranslationSocketListener(TranslationClient client, int generation,
                                     TranslationConfig config, TranslationCallback callback) {
        this.sessions = client;
        this.generation = generation;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void onClosed(WebSocket webSocket, int code, String reason) {
        TranslationClient client = this.sessions;
        int gen = this.generation;
        TranslationCallback cb = this.callback;
        // Unlike the other events, a stale close still falls through to scheduleReconnect; the
        // generation check under the lock below is what keeps a stale listener from changing
        // state.
        if (!client.isCurrentGeneration(gen)) {
            client.logStaleCallback(gen, "onClosed");
        }
        int action = client.scheduleReconnect(gen);
        CommonHelpers.logVerboseTagged("sdk_translation", 
            LogFormatter.formatClose(gen,code,"WebSocket closed: generation=",", code=",", reason=")
                .append(reason).append(", recovery=")
                .append(LogFormatter.describeRecovery(action)).toString());
        // Any action other than 2 ends here after logging.
        if (action != 2) return;
        SessionSlot oldSlot;
        // Rechecked under the client lock because the generation or manualDisconnect can change
        // after scheduleReconnect; setState returns the previous slot, which notifyListener
        // receives together with the new state 1 once the lock is released.
        synchronized (client) {
            if (!client.isCurrentGeneration(gen)||client.manualDisconnect) 
                return;
            oldSlot = client.setState(1);
        }
        client.notifyListener(gen, oldSlot, 1);
        if (cb != null) client.runIfCurrent(gen, new TaskRunner(cb, 12));
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        TranslationClient client = this.sessions;
        int gen = this.generation;
        if (!client.isCurrentGeneration(gen)) {
            client.logStaleCallback(gen, "onClosing");
        } else {
            CommonHelpers.logVerboseTagged("sdk_translation", 
                "WebSocket正在关闭: " + code + " " + reason);
        }
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
        TranslationClient client = this.sessions;
        int gen = this.generation;
        TranslationCallback cb = this.callback;
        // A stale failure is only logged: no reconnect scheduling and no error callback.
        if (!client.isCurrentGeneration(gen)) {
            client.logStaleCallback(gen, "onFailure");
        } else {
            // A failure whose response code is 401 goes to closeWithAuthError and skips reconnect
            // scheduling entirely.
            if (response != null && response.code() == 401) {
                client.closeWithAuthError(gen);
            } else {
                int action = client.scheduleReconnect(gen);
                StringBuilder sb = StateNames.startBuilder(gen,
                    "WebSocket failure: generation=",", throwable=");
                sb.append(TranslationClient.describe(throwable)).append(", response=");
                sb.append(response == null ? "null" :
                    (response.code() + " " + response.message()));
                sb.append(", recovery=").append(LogFormatter.describeRecovery(action));
                StringWriter sw = new StringWriter();
                throwable.printStackTrace(new PrintWriter(sw));
                // The log line carries the throwable's full stack trace, written out through a
                // StringWriter.
                CommonHelpers.logErrorTagged("sdk_translation", sb.append("\n" + sw).toString());
                if (action != 2) return;
                SessionSlot oldSlot;
                // Same recheck as in onClosed, except that the state moves to 5 instead of 1.
                synchronized (client) {
                    if (!client.isCurrentGeneration(gen) || client.manualDisconnect) return;
                    oldSlot = client.setState(5);
                }
                client.notifyListener(gen, oldSlot, 5);
                if (cb != null) {
                    // The CONNECTION_ERROR message embeds the same throwable description that the
                    // log line uses.
                    TranslationErrorResponse error = new TranslationErrorResponse();
                    error.markAsTranslationError();
                    error.setErrorCode("CONNECTION_ERROR");
                    error.setErrorMessage(
                        "WebSocket连接失败: " + TranslationClient.describe(throwable));
                    error.setTimestamp(System.currentTimeMillis());
                    client.runIfCurrent(gen, new CallbackDispatcher(cb, error, 0));
                }
            }
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        TranslationClient client = this.sessions;
        int gen = this.generation;
        if (!client.isCurrentGeneration(gen)) {
            client.logStaleCallback(gen, "onMessage(text)");
        } else {
            // The client's Gson instance serves both the type probe and the typed parse below.
            Gson parser = client.pending;
            CommonHelpers.logVerboseTagged("sdk_translation", "接收到消息: " + text);
            TranslationCallback cb = this.callback;
            // Without a callback the frame is only logged and never parsed.
            if (cb != null) {
                try {
                    // Rechecked just before parsing, so a socket replaced after the first check
                    // parses nothing.
                    if (!client.isCurrentGeneration(gen)) return;
                    // Each frame is parsed twice: once as a JsonObject to read type, then as its
                    // matching response class. A frame without a type field makes get return null
                    // and getAsString throw, and the catch below reports that.
                    String type = parser.fromJson(text, JsonObject.class).get("type").getAsString();
                    int typeIdx = -1;
                    // Example: "translation_end" maps to 2 and is parsed as
                    // TranslationEndResponse; any type outside the four leaves -1 and is only
                    // logged at debug level.
                    switch (type) {
                        case "translation_chunk": typeIdx = 1; break;
                        case "translation_start": typeIdx = 0; break;
                        case "translation_end": typeIdx = 2; break;
                        case "translation_error": typeIdx = 3; break;
                    }
                    if (typeIdx == 0) {
                        TranslationStartResponse startResponse = parser.fromJson(
                            text, TranslationStartResponse.class);
                        client.runIfCurrent(gen, new DispatchRunnable(28, cb, startResponse));
                    } else if (typeIdx == 1) {
                        TranslationChunkResponse chunkResponse = parser.fromJson(
                            text, TranslationChunkResponse.class);
                        client.runIfCurrent(gen, new DispatchTask(client, cb, chunkResponse, 4));
                    } else if (typeIdx == 2) {
                        TranslationEndResponse endResponse = parser.fromJson(
                            text, TranslationEndResponse.class);
                        client.runIfCurrent(gen, new DispatchRunnable(29, cb, endResponse));
                    } else if (typeIdx == 3) {
                        TranslationErrorResponse errorResponse = parser.fromJson(
                            text, TranslationErrorResponse.class);
                        client.runIfCurrent(gen, new CallbackDispatcher(cb, errorResponse, 2));
                    } else {
                        CommonHelpers.logDebugTagged("sdk_translation", "未知消息类型: " + type);
                    }
                } catch (Exception e) {
                    CommonHelpers.logErrorTagged("sdk_translation", 
                        "解析消息错误:" + e.getMessage());
                    TranslationErrorResponse error = new TranslationErrorResponse();
                    error.markAsTranslationError();
                    error.setErrorCode("PARSE_ERROR");
                    error.setErrorMessage("解析服务器响应失败: " + e.getMessage());
                    error.setTimestamp(System.currentTimeMillis());
                    client.runIfCurrent(gen, new CallbackDispatcher(cb, error, 3));
                }
            }
        }
    }

    @Override
    public final void onMessage(WebSocket webSocket, okio.ByteString data) {
        TranslationClient client = this.sessions;
        int gen = this.generation;
        if (!client.isCurrentGeneration(gen)) {
            client.logStaleCallback(gen, "onMessage(binary)");
        } else {
            // Binary frames are only logged with their byte count; the callback never sees them.
            CommonHelpers.logVerboseTagged("sdk_translation", 
                "接收到二进制消息: " + data.size() + " bytes");
        }
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        TranslationClient client = this.sessions;
        int gen = this.generation;
        TranslationConfig cfg = this.config;
        boolean sentConfig = false;
        SessionSlot newSlot = null;
        // The generation check, the config send and setState(3) all happen inside the client's
        // monitor; the state advances only when sendInitConfig reports success.
        synchronized (client) {
            if (client.isCurrentGeneration(gen)) {
                CommonHelpers.logVerboseTagged("sdk_translation", "WebSocket连接成功");
                sentConfig = client.sendInitConfig(cfg, webSocket);
                if (sentConfig) newSlot = client.setState(3);
            }
        }
        // Checked again outside the lock: a stale listener closes its socket with normal code
        // 1000, even if it sent config and set state 3 above.
        if (!client.isCurrentGeneration(gen)) {
            client.logStaleCallback(gen, "onOpen");
            webSocket.close(1000, "连接已失效");
            return;
        }
        // A current socket whose init config could not be sent goes through closeWithAuthError,
        // the same path as a 401 failure.
        if (!sentConfig) {
            client.closeWithAuthError(gen);
            return;
        }
        // The listener hears of the new state only after the client lock is released.
        client.notifyListener(gen, newSlot, 3);
    }
}
