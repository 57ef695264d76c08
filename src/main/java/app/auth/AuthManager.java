/*
 * Drives authentication of the AI service for the connected glasses and publishes each step as an
 * AuthEvent on a LiveData. startAuth checks that the request id still matches the current session
 * and gathers cached device details. It then publishes ACQUIRING and, under the shared parameter
 * lock, updates the shared client's request before an asynchronous authenticate call. Missing
 * input ends in failInit, which publishes FAILED. Request ids are tied to the session generation,
 * so isSessionValid drops work from an older generation.
 */
package app.auth;

import app.ai.history.DelayedTask;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.callback.AuthRepository;
import app.callback.DelayedCallback;

import app.log.AppLog;

import app.format.LogFormatter;

import app.prefs2.PrefsHolder;

import app.task.AiConfig;
import app.task.AiRuntime;

import auth.AuthParams;
import auth.AuthRequest;
import auth.AuthResultCallback;
import auth.ExecutorHolder;
import auth.SharedHolder;

import lut.AuthExecutor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dravelio.glasses.ai.auth.AuthState;
import com.dravelio.glasses.ai.auth.bean.AuthConfigInfo;

import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public final class AuthManager {
    /**
     * True from the point startAuth publishes ACQUIRING until failInit or a reset clears it; state
     * callbacks are ignored while it is false.
     */
    public boolean authenticating;
    public final MutableLiveData authStateLive;
    /**
     * Main-looper handler; the timeout runnable is removed from it, and LiveData setValue calls
     * here must run on the main thread.
     */
    public final Handler handler;
    public String productId;
    public AuthStateHandler pendingListener;
    /**
     * Pending timeout runnable, or null; cancelTimeout removes it from the handler and clears it.
     */
    public DelayedCallback timeoutTask;
    public final AuthSession session;
    /**
     * Stays -1 until set elsewhere; passed with productId to the clock's session match.
     */
    public long sessionStart = -1;

    public AuthManager() {
        this.handler = new Handler(Looper.getMainLooper());
        AuthSession authSession = new AuthSession();
        // A start time of -1 makes isSessionValid and updateIfChanged refuse until a session
        // starts, and the MIN_VALUE stamp is unlikely to equal a reported timestamp.
        authSession.startTime = -1L;
        authSession.expiresAt = Long.MIN_VALUE;
        this.session = authSession;
        this.authStateLive = new MutableLiveData();
    }

    /**
     * True once per distinct failure: the event must belong to the current session and be FAILED
     * with exactly this code. Its timestamp/code pair must also differ from the last recorded one,
     * which this call then stores. code must be non-null since equals is called on it. E.g. two
     * FAILED/X events at stamp 5 give true, then false.
     */
    public final boolean isFailureWithCode(AuthEvent authEvent, String code) {
        if (isCurrentSession(authEvent) && authEvent.state == AuthState.FAILED) {
            String eventCode = authEvent.code;
            if (code.equals(eventCode) && this.session.updateIfChanged(authEvent.timestamp, eventCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isFailureWithCode fixed to OAUTH_003, so a true result also records the pair.
     */
    public final boolean isOauthFailure(AuthEvent authEvent) {
        if (isCurrentSession(authEvent) && authEvent.state == AuthState.FAILED) {
            String eventCode = authEvent.code;
            if ("OAUTH_003".equals(eventCode) && this.session.updateIfChanged(authEvent.timestamp, eventCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Restarts only for the event currently shown, and only when it is a FAILED event of the
     * current session; a NETWORK_ERROR failure first clears authPending. The restart reuses the
     * session generation and the stored device_id, whose empty default ends in failInit.
     */
    public final void retryAfterNetworkError(AuthEvent authEvent) {
        MutableLiveData live = this.authStateLive;
        if (authEvent == live.getValue() && isCurrentSession(authEvent)) {
            String code = authEvent.code;
            if (authEvent.state == AuthState.FAILED) {
                if (TextUtils.equals("NETWORK_ERROR", code)) {
                    this.session.authPending = false;
                }
                startAuth(this.session.generation, ((SharedPreferences) PrefsHolder.prefs.preferences).getString("device_id", ""));
                AuthEvent latestEvent = (AuthEvent) live.getValue();
            }
        }
    }

    public final void cancelTimeout() {
        DelayedCallback runnable = this.timeoutTask;
        if (runnable != null) {
            this.handler.removeCallbacks(runnable);
        }
        this.timeoutTask = null;
    }

    public final boolean isCurrentSession(AuthEvent authEvent) {
        return authEvent != null && isSessionValid(authEvent.requestId);
    }

    /**
     * Valid only when the generation equals requestId, and startTime is positive and equals the
     * clock's current value. The stored address must also equal the cached device_address (two
     * nulls count as equal), and the clock must accept sessionStart and productId.
     */
    public final boolean isSessionValid(int requestId) {
        String deviceAddress = DeviceCache.getPref("device_address");
        AuthClock authClock = BleSessionHolder.clock;
        long now = authClock.now();
        AuthSession authSession = this.session;
        if (authSession.generation != requestId) {
            return false;
        }
        long startTime = authSession.startTime;
        return startTime > 0 && startTime == now && Objects.equals(authSession.sessionAddress, deviceAddress) && authClock.matchesSession(this.sessionStart, this.productId);
    }

    /**
     * Stale request ids are ignored; otherwise auth stops and FAILED with INVALID_CONFIG and
     * timestamp -1 is published.
     */
    public final void failInit(int requestId) {
        if (!isSessionValid(requestId)) {
            return;
        }
        cancelTimeout();
        this.authenticating = false;
        this.authStateLive.setValue(new AuthEvent(AuthState.FAILED, "INVALID_CONFIG", -1L, requestId));
        AppLog.logWarnDefault("AI init failed code=AUTH_FAILED");
    }

    public final void startAuth(int requestId, String deviceId) {
        if (!isSessionValid(requestId)) {
            return;
        }
        // Drops any earlier timeout so it cannot fire during this attempt.
        cancelTimeout();
        String deviceFirmwareVersion = DeviceCache.getPref("device_firmware_version");
        String deviceName = DeviceCache.getPref("device_name");
        String currentProductId = this.productId;
        // Any empty device detail, product id or device id fails at once, before ACQUIRING is
        // published.
        if (TextUtils.isEmpty(deviceFirmwareVersion) || TextUtils.isEmpty(currentProductId) || TextUtils.isEmpty(deviceName) || TextUtils.isEmpty(deviceId)) {
            failInit(requestId);
            return;
        }
        boolean accepted = true;
        this.authenticating = true;
        // Published before the connection checks, so a later rejection replaces it with FAILED
        // through failInit.
        this.authStateLive.setValue(new AuthEvent(AuthState.ACQUIRING, null, -1L, requestId));
        AiModule aiModule = BtConnectionRegistry.manager;
        AuthConfigInfo info = new AuthConfigInfo(deviceFirmwareVersion, currentProductId, deviceId, deviceName);
        // Needs a connected clock session, an AI controller and non-empty config info; otherwise
        // accepted becomes false.
        if (BleSessionHolder.clock.isConnected() && aiModule.controller != null) {
            auth.AuthManager client = SharedHolder.instance;
            if (!info.isEmpty()) {
                AuthRequest request;
                boolean stale;
                // Shares AuthParams.lock with the listener removal in AuthResetTask, so the
                // rebuild, repository update and listener reset do not interleave with it.
                synchronized (AuthParams.lock) {
                    AiConfig config = AiRuntime.controller.config;
                    // An explicit business code in the info turns the automatic biz_code off.
                    client.bizCodeEnabled = !info.isBizCodeExplicit();
                    LinkedHashMap params = new LinkedHashMap<>(AuthParams.buildAuthParams(info));
                    // Without an explicit business code the product type decides it
                    if (client.bizCodeEnabled) {
                        params.put("biz_code", config.active ? "ar_glasses" : "ai_glasses");
                    }
                    AuthRepository repository = client.authStore;
                    AuthRequest previous = (AuthRequest) repository.request;
                    repository.update(params, config.getBaseUrl(), config.aesKey);
                    request = (AuthRequest) repository.request;
                    // A background task is queued only for the first request or when the update
                    // produced a new version.
                    if (previous == null || previous.version != request.version) {
                        AuthExecutor executor = ExecutorHolder.executor;
                        long currentTimeMillis = System.currentTimeMillis();
                        DelayedTask task = new DelayedTask(executor, null, currentTimeMillis, 1);
                        ((ExecutorService) executor.service).execute(task);
                    }
                    client.cancelPending();
                    client.lastFailure = null;
                    client.notifyListeners();
                    AuthRepository currentRepository = client.authStore;
                    // stale is true when the stored token is not valid at the current elapsed
                    // time, and goes to the result callback.
                    stale = !currentRepository.hasValidToken(SystemClock.elapsedRealtime());
                }
                // Runs outside the lock with the request captured inside it.
                client.authenticateAsync(request, null, new AuthResultCallback(client, stale, request));
            } else {
                accepted = false;
            }
        } else {
            accepted = false;
        }
        LogFormatter.logBoolean("AI init configuration accepted=", accepted);
        if (!accepted) {
            failInit(requestId);
        }
    }
}
