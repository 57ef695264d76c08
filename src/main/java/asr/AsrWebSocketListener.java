/*
 * Receives OkHttp WebSocket callbacks for one speech-recognition client and passes the results on
 * to that client and its error handler. Most callbacks first check that the client is not released
 * and that the socket is still the client's current engine, so events from an older socket are
 * dropped. On open it marks the client connected, sends a JSON init config and moves an active
 * prompter session to listening. Text frames go to the client's translation handlers according to
 * their "type" field. Failure and close clear the connected flag, then report the error or end the
 * session through the error handler's PrompterRequester.
 */
package asr;


import com.dravelio.glasses.R;
import okhttp3.WebSocketListener;

import app.task.AiRuntime;
import app.task.AiSessionController;

import auth.AuthManager;
import auth.AuthParams;
import auth.AuthRequest;
import auth.SharedHolder;

import app.lorromex.AsrErrorHandler;
import app.lorromex.PrompterRequester;

import app.log.AppLog;

import app.util4.ImageBackupUtils;

import com.dravelio.glasses.ai.auth.AuthState;
import com.dravelio.glasses.audio.zalvalix.data.bean.PrompterSession;

import okhttp3.Response;

import okhttp3.WebSocket;

import okio.ByteString;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASR WebSocket 监听器
 */
public final class AsrWebSocketListener extends WebSocketListener {
    /**
     * The client whose released, engine, connected, connectConfig and errorHandler fields the
     * callbacks read and update; the listener keeps no other state.
     */
    public final AsrClient owner;

    public AsrWebSocketListener(AsrClient client) {
        this.owner = client;
    }

    @Override
    public final void onOpen(WebSocket handle, Response response) {
        // 校验连接仍为当前连接且已授权
        AuthRequest request = response.request().tag(AuthRequest.class);
        // A released client, a socket that is no longer the current engine, or a request without a
        // valid AuthRequest tag gets the socket cancelled, so nothing is ever sent on it.
        if (owner.released || handle != owner.engine || request == null || !request.valid.get()) {
            handle.cancel();
            return;
        }
        AppLog.logDebug("AsrWebSocketClient", "WebSocket onOpen");
        owner.connected = true;
        // The init config goes out only when both the engine and connectConfig are present. Otherwise
        // the socket stays open and marked connected, but no init message is sent.
        if (owner.engine != null && owner.connectConfig != null) {
            try {
                JSONObject config = new JSONObject();
                config.put("client_info", owner.connectConfig.userAgent);
                config.put("language", owner.connectConfig.language);
                config.put("auto_language", true);
                config.put("target_lang", "");
                config.put("enable_translation", false);
                config.put("enable_tts", false);
                config.put("biz_code", owner.connectConfig.scene);
                config.put("energy_threshold", 5);
                String data = config.toString();
                AppLog.logDebug("AsrWebSocketClient", "sendInitMessage: " + data);
                owner.engine.send(data);
                // The recognition connection is open and hears the glasses' audio from here on.
                PrompterRequester requester = owner.errorHandler == null ? null : owner.errorHandler.owner;
                // Session state changes only when a session exists and is still active; postValue
                // is used because OkHttp invokes listener callbacks off the main thread.
                if (requester != null && requester.session != null && requester.session.isActive()) {
                    requester.session.setConnected();
                    requester.session.setListening();
                    requester.stateLiveData.postValue(PrompterSession.State.LISTENING);
                }
            } catch (JSONException e) {
                AppLog.logError("AsrWebSocketClient", "sendInitMessage error: " + e.getMessage());
            }
        }
    }

    @Override
    public final void onMessage(WebSocket engine, String data) {
        if (owner.released || engine != owner.engine) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            // A frame without a type yields "" and falls to the default branch, which only logs
            // it.
            String type = json.optString("type", "");
            AppLog.logDebug("AsrWebSocketClient", "handleMessage: type=" + type);
            switch (type) {
                case "translation_chunk":
                    owner.handleTranslationChunk(json);
                    break;
                case "translation_end":
                    owner.handleTranslationEnd(json);
                    break;
                case "translation_start":
                    owner.handleTranslationStart(json);
                    break;
                case "translation_error":
                    owner.handleTranslationError(json);
                    break;
                default:
                    AppLog.logWarn("AsrWebSocketClient", "handleMessage: unknown type=" + type);
                    break;
            }
        } catch (JSONException e) {
            // Frames that fail to parse are logged and dropped, and the connection stays open.
            AppLog.logError("AsrWebSocketClient", "handleMessage parse error: " + e.getMessage());
        }
    }

    @Override
    public final void onFailure(WebSocket engine, Throwable ex, Response response) {
        if (owner.released || engine != owner.engine) {
            return;
        }
        // When no HTTP response exists, for example on a network error before the handshake, the
        // code is 0.
        int httpCode = response != null ? response.code() : 0;
        AppLog.logError("AsrWebSocketClient", "WebSocket onFailure code=" + httpCode);
        owner.connected = false;
        if (owner.errorHandler != null && !owner.released) {
            boolean authError;
            // 401 and 429 always count as auth errors. Any other code counts as one only if the
            // shared AuthManager's state, read under AuthParams.lock, is FAILED.
            if (httpCode != 401 && httpCode != 429) {
                AiSessionController controller = AiRuntime.controller;
                AuthManager manager = SharedHolder.instance;
                AuthState state;
                synchronized (AuthParams.lock) {
                    state = manager.getState();
                }
                authError = state == AuthState.FAILED;
            } else {
                authError = true;
            }
            // Worked cases: 429 gives AUTH_UNAVAILABLE with the ai_service_busy string, and 401
            // gives ai_service_unavailable. 503 with an auth state other than FAILED gives
            // CONNECTION_FAILED with the throwable's own message.
            owner.errorHandler.onError(authError ? "AUTH_UNAVAILABLE" : "CONNECTION_FAILED",
                    authError ? ImageBackupUtils.appContext.getApplicationContext().getString(httpCode == 429 ? R.string.ai_service_busy : R.string.ai_service_unavailable) : ex.getMessage());
        }
    }

    @Override
    public final void onMessage(WebSocket engine, ByteString bytes) {
        // Binary frames are only logged by size; their content is never read.
        AppLog.logDebug("AsrWebSocketClient", "WebSocket onMessage: binary, size=" + bytes.size());
    }

    @Override
    public final void onClosing(WebSocket engine, int code, String reason) {
        AppLog.logDebug("AsrWebSocketClient", "WebSocket onClosing: code=" + code + ", reason=" + reason);
        // Echoes the peer's close code and reason to finish the close handshake; unlike the other
        // callbacks this runs without the released or current-engine check.
        engine.close(code, reason);
    }

    @Override
    public final void onClosed(WebSocket engine, int code, String reason) {
        if (owner.released || engine != owner.engine) {
            return;
        }
        AppLog.logDebug("AsrWebSocketClient", "WebSocket onClosed: code=" + code + ", reason=" + reason);
        owner.connected = false;
        if (owner.errorHandler != null && !owner.released) {
            AsrErrorHandler handler = owner.errorHandler;
            AppLog.logDebug("PrompterRequester", "ASR onConnectionClosed");
            PrompterRequester requester = handler.owner;
            // Any pending sync is cancelled before the early returns below, so it is dropped on
            // every path.
            requester.cancelPendingSync();
            // While a recovery is pending the session is left as it is, and that resolution
            // decides its state.
            if (requester.recoveryPending) {
                AppLog.logDebug("PrompterRequester", "ASR onConnectionClosed: wait for ambiguous failure resolution");
                return;
            }
            // suppressSync marks a single expected close. It is cleared here, so the next
            // unexpected close is reported.
            if (requester.suppressSync) {
                requester.suppressSync = false;
                AppLog.logDebug("PrompterRequester", "ASR onConnectionClosed: expected close");
                return;
            }
            PrompterSession session = requester.session;
            // Only an active session is moved to error; with no session, or an inactive one, the
            // close ends silently.
            if (session != null && session.isActive()) {
                requester.session.setError("\u8fde\u63a5\u610f\u5916\u5173\u95ed");
                requester.stateLiveData.postValue(PrompterSession.State.ERROR);
            }
        }
    }
}
