package asr;

import android.text.TextUtils;

import org.json.JSONObject;

import app.db.dao.AsrConnectConfig;
import app.log.AppLog;
import app.lorromex.AsrErrorHandler;
import app.lorromex.PrompterRequester;
import app.net.HttpClientHolder;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;

/**
 * The teleprompter's speech-following socket (log tag AsrWebSocketClient): the prompter opens it
 * on the AI server's ASR endpoint (PrompterRequester.connectAsr) and feeds it the glasses' audio
 * (ZalvalixDispatcher); the recognized text moves the prompter's matcher, failures go to its
 * error handler.
 */
public final class AsrClient {
    public final OkHttpClient transport = HttpClientHolder.client;
    public final AsrWebSocketListener listener = new AsrWebSocketListener(this);
    /** Set by the prompter's release; a released client opens and reports nothing again. */
    public volatile boolean released;
    public volatile WebSocket engine;
    public volatile boolean connected;
    public AsrConnectConfig connectConfig;
    public volatile AsrErrorHandler errorHandler;

    /**
     * Closes the current socket, if any. The socket stays the current one, so its close still
     * reaches the prompter (which expects it after a stop or pause); frames are no longer sent.
     */
    public void reset() {
        connected = false;
        WebSocket socket = engine;
        if (socket != null) {
            socket.close(1000, "reset");
        }
    }

    /**
     * A transcription chunk: its text goes to the prompter's matcher on the main thread, as the
     * sentence's final text once the sentence ends; the match result is published to the runtime.
     */
    public void handleTranslationChunk(JSONObject json) {
        AsrErrorHandler handler = errorHandler;
        String content = json.optString("content", "");
        if (handler == null || TextUtils.isEmpty(content) || "translation".equals(json.optString("content_type"))) {
            return;
        }
        int sentenceId = json.optInt("sentence_id", 0);
        boolean sentenceEnd = json.optBoolean("sentence_end", false);
        PrompterRequester requester = handler.owner;
        requester.mainHandler.post(() -> {
            if (!released) {
                requester.matchResultLiveData.onNext(requester.matchingEngine.updateMatch(sentenceId, content, sentenceEnd));
            }
        });
    }

    public void handleTranslationStart(JSONObject json) {
        AppLog.logDebug("AsrWebSocketClient", "translation start: session=" + json.optString("session_id"));
    }

    public void handleTranslationEnd(JSONObject json) {
        AppLog.logDebug("AsrWebSocketClient", "translation end: session=" + json.optString("session_id"));
    }

    /** A server error goes to the prompter's error handler with its code and message. */
    public void handleTranslationError(JSONObject json) {
        AsrErrorHandler handler = errorHandler;
        if (handler != null && !released) {
            handler.onError(json.optString("error_code", "SERVER_ERROR"), json.optString("error_message", ""));
        }
    }
}
