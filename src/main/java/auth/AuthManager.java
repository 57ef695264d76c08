/*
 * Gets and caches an OAuth bearer token for the current auth request and shares it among callers.
 * Callers go through acquireToken, directly or through authenticateAsync on the pool. acquireToken
 * either reports a usable token, makes the caller the single in-flight requester, or waits on
 * AuthParams.lock for that requester. performRequest encrypts the request parameters, POSTs them
 * to the token endpoint, checks the reply and stores the token in authStore, blocking a base URL
 * after an HTTP 429. pendingRequest, lastFailure, stateVersion and authStore are read and changed
 * under AuthParams.lock, and getState derives the public state from them.
 */
package auth;

import app.callback.AuthRepository;

import app.task.AiConfig;
import app.task.AiRuntime;
import app.task.TtsCallback;


import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dravelio.glasses.ai.auth.AuthState;
import com.dravelio.glasses.ai.auth.AuthStateListener;
import com.dravelio.glasses.ai.auth.bean.AuthResultInfo;

import app.keepalive.KeepAliveHelper;
import app.net.HttpClientHolder;
import app.ai.history.DelayedTask;
import lut.AuthExecutor;
import app.notify.FailureNotifier;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;
import app.avi.util.CommonHelpers;
import app.text.StringUtils;
import json.JsonUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class AuthManager {
    /**
     * Keyed by object identity, so two listeners that are equals() but distinct are both kept, and
     * adding the same listener again replaces its token object; each value is handed to
     * DispatchTask.
     */
    public final IdentityHashMap listeners;
    /**
     * Runs the BackgroundTask jobs from authenticateAsync, with at most 4 threads and 32 queued
     * jobs; anything beyond that is rejected.
     */
    public final ThreadPoolExecutor executor;
    public final KeepAliveHelper clock;
    /**
     * Maps a base URL to a TimestampHolder whose blockedUntil (elapsedRealtime ms) is raised after
     * a 429 and checked before every request to that URL.
     */
    public final HashMap rateLimits;
    public final AuthRepository authStore;
    /**
     * When true, syncCredentials adds a biz_code parameter to the request parameters.
     */
    public boolean bizCodeEnabled;
    /**
     * Reason code of the last failed acquisition, or null; cleared when a new request starts, on
     * success, reset and sync, and it turns an otherwise IDLE state into FAILED.
     */
    public String lastFailure;
    /**
     * The single acquisition in flight, or null; other callers of acquireToken wait on it instead
     * of sending their own request.
     */
    public RequestState pendingRequest;
    /**
     * Bumped by each notifyListeners call and sent with every dispatch.
     */
    public long stateVersion;
    /**
     * Sequence number for log lines, taken under the lock once per HTTP attempt.
     */
    public long requestCount;

    public AuthManager() {
        AuthRepository repo = new AuthRepository();
        KeepAliveHelper helper = new KeepAliveHelper(3);
        HashMap hashMap = new HashMap();
        IdentityHashMap identityHashMap = new IdentityHashMap();
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                0, 4, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(32), new NamedThreadFactory(0));
        this.authStore = repo;
        this.clock = helper;
        this.rateLimits = hashMap;
        this.listeners = identityHashMap;
        this.executor = threadPoolExecutor;
        // With a core size of 0, ThreadPoolExecutor adds threads only when the queue of 32 is
        // full. Raising the core size to 4 starts up to 4 threads before jobs queue, and the core
        // timeout still lets idle threads end after 30 seconds.
        threadPoolExecutor.setCorePoolSize(4);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Always sets a non-null AuthRequest tag; a null request is replaced by a placeholder with ids
     * -1, no parameters and a base URL that cannot resolve.
     */
    public static void deliverResponse(okhttp3.Request.Builder builder, AuthRequest request) {
        builder.tag(AuthRequest.class, request == null
                        ? new AuthRequest(-1L, -1L, Collections.EMPTY_MAP, "https://invalid.invalid/", null)
                        : request);
    }

    /**
     * Gives the same placeholder base URL as deliverResponse when there is no request.
     */
    public static String getBaseUrl(AuthRequest request) {
        if (request == null) {
            return "https://invalid.invalid/";
        }
        return request.baseUrl;
    }

    /**
     * Logs one verbose line per response that reports only facts about the token (present, valid
     * characters, Bearer type, lifetime) and never the token itself. A negative httpStatus (-1
     * before any reply) and missing values print as UNAVAILABLE or NONE.
     */
    public static void logResponse(
            long requestId,
            int httpStatus,
            String serverCode,
            AuthResultInfo info,
            String validationFailure) {
        String bearer = info == null ? null : info.getBearer_token();
        CommonHelpers.logVerbose(StringUtils.concat(requestId, "auth response: requestId=", ", httpStatus=")
                .append(httpStatus < 0 ? "UNAVAILABLE" : Integer.valueOf(httpStatus))
                .append(", serverCode=")
                .append(serverCode == null ? "NONE" : serverCode)
                .append(", responseSuccess=")
                .append(info != null && "success".equals(info.getStatus()))
                .append(", tokenPresent=")
                .append(bearer != null && !bearer.isEmpty())
                .append(", tokenCharactersValid=")
                .append(TtsCallback.isValidTokenChars(bearer))
                .append(", tokenTypeBearer=")
                .append(info != null && "Bearer".equalsIgnoreCase(info.getToken_type()))
                .append(", expiresInSeconds=")
                .append(info != null ? Integer.valueOf(info.getExpires_in()) : "UNAVAILABLE")
                .append(", validationFailure=")
                .append(validationFailure == null ? "NONE" : validationFailure)
                .toString());
    }

    /**
     * Returns true when the caller should retry with a token that is now available, and false when
     * it should give up. The 15 s deadline is fixed once, so each wait uses only what is left:
     * starting at elapsedRealtime 100000 gives a deadline of 115000, and a waiter woken at 109000
     * waits at most 6000 ms more.
     */
    public final boolean acquireToken(AuthRequest request, String header, boolean force) {
        this.clock.getClass();
        long deadline = SystemClock.elapsedRealtime() + 15000L;
        Object lock = AuthParams.lock;
        RequestState state;
        synchronized (lock) {
            // The loop checks everything again after each wake-up, because notifyAll and spurious
            // wake-ups do not say which condition changed.
            while (true) {
                if (!this.authStore.isCurrent(request)) {
                    return false;
                }
                if (this.needsRefresh(request, header, force)) {
                    return true;
                }
                // The main thread never blocks here; it gets false and does not start a request.
                if (Looper.getMainLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                    return false;
                }
                RequestState waiting = this.pendingRequest;
                if (waiting == null) {
                    // This branch makes the caller the requester. If its header holds the stored
                    // token, that token is dropped first and a DelayedTask carrying null is
                    // queued, so the request that follows does not return the same token.
                    AuthRepository store = this.authStore;
                    if (store.isCurrent(request)) {
                        TtsCallback token = (TtsCallback) store.token;
                        // The caller's header carries the current token, so that token was rejected.
                        if (token != null && header != null && ("Bearer " + token.target).equals(header)) {
                            store.token = null;
                            this.clock.getClass();
                            AuthExecutor cache = AuthExecutor.getInstance();
                            cache.getClass();
                            DelayedTask refresh = new DelayedTask(cache, null, System.currentTimeMillis(), 1);
                            cache.service.execute(refresh);
                        }
                    }
                    state = new RequestState(request);
                    this.pendingRequest = state;
                    this.lastFailure = null;
                    this.notifyListeners();
                    break;
                }
                // At most 64 threads wait on one request; later callers fail at once.
                if (waiting.waiters >= 64) {
                    return false;
                }
                this.clock.getClass();
                long remaining = deadline - SystemClock.elapsedRealtime();
                if (remaining <= 0L) {
                    return false;
                }
                // The waiters count is kept accurate by the finally block even when the wait is
                // interrupted.
                waiting.waiters++;
                try {
                    AuthParams.lock.wait(remaining);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return false;
                } finally {
                    waiting.waiters--;
                }
                // When the request is done, a waiter succeeds only if it succeeded and a token
                // differing from the caller's header now exists; force is ignored at this point.
                if (waiting.done) {
                    return waiting.succeeded && this.needsRefresh(request, header, false);
                }
            }
        }
        // The network call runs outside the lock, so waiters and readers such as getAuthHeader are
        // not blocked while it runs.
        boolean acquired = false;
        try {
            acquired = this.performRequest(state);
            if (acquired) {
                try {
                    this.clock.getClass();
                    FailureNotifier.getInstance().getClass();
                    // A failure in this follow-up is only logged and does not change the result.
                    FailureNotifier.onAuthSuccess(request);
                } catch (RuntimeException e1) {
                    CommonHelpers.logError("auth follow-up failed");
                }
            }
            return acquired;
        } finally {
            // Marks the state as done for every waiter, but counts it as a success only if the
            // request is still current. pendingRequest is cleared and listeners are notified only
            // if cancelPending has not already replaced it. A failure without a more specific
            // reason becomes AUTH_FAILED.
            Object lock2 = AuthParams.lock;
            synchronized (lock2) {
                state.succeeded = acquired && this.authStore.isCurrent(request);
                state.done = true;
                if (this.pendingRequest == state) {
                    this.pendingRequest = null;
                    if (!acquired && this.lastFailure == null && this.authStore.isCurrent(request)) {
                        this.lastFailure = "AUTH_FAILED";
                    }
                    this.notifyListeners();
                }
                lock2.notifyAll();
            }
        }
    }

    /**
     * Posts the current stateVersion to the new listener right away, so it learns the present
     * state without waiting for the next change; nothing is posted when there is no main Looper.
     */
    public final void addListener(AuthStateListener listener) {
        synchronized (AuthParams.lock) {
            Object token = new Object();
            this.listeners.put(listener, token);
            long version = this.stateVersion;
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                new Handler(mainLooper).post(new DispatchTask(this, listener, token, version));
            }
        }
    }

    /**
     * Returns null for a request that is no longer current; otherwise returns the store's header
     * for the current elapsedRealtime.
     */
    public final String getAuthHeader(AuthRequest request) {
        String header;
        synchronized (AuthParams.lock) {
            if (this.authStore.isCurrent(request)) {
                AuthRepository store = this.authStore;
                this.clock.getClass();
                header = store.authHeader(SystemClock.elapsedRealtime());
            } else {
                header = null;
            }
        }
        return header;
    }

    /**
     * Takes no lock of its own; the callers shown (resetAuth, syncCredentials) hold
     * AuthParams.lock, which notifyAll needs, or it throws IllegalMonitorStateException. It acts
     * only when the pending request is no longer current. It then marks that request done without
     * success, cancels its HTTP call so call.execute fails, and wakes the waiters.
     */
    public final void cancelPending() {
        RequestState pending = this.pendingRequest;
        if (pending == null) {
            return;
        }
        if (!this.authStore.isCurrent(pending.request)) {
            RequestState cancelled = this.pendingRequest;
            this.pendingRequest = null;
            cancelled.done = true;
            RealCall call = cancelled.call;
            if (call != null) {
                call.cancel();
            }
            AuthParams.lock.notifyAll();
        }
    }

    /**
     * Returns the stored request only while the store is active; a suspended or empty store gives
     * null.
     */
    public final AuthRequest getCredentials() {
        synchronized (AuthParams.lock) {
            AuthRepository store = this.authStore;
            if (store.active) {
                return (AuthRequest) store.request;
            }
            return null;
        }
    }

    /**
     * Queues a DelayedTask carrying null, just as when a rejected token is dropped. Then it
     * cancels an in-flight request that reset made stale, clears the failure and notifies
     * listeners, all under one lock.
     */
    public final void resetAuth(boolean clear) {
        synchronized (AuthParams.lock) {
            this.authStore.reset(clear);
            this.clock.getClass();
            AuthExecutor cache = AuthExecutor.getInstance();
            cache.getClass();
            DelayedTask refresh = new DelayedTask(cache, null, System.currentTimeMillis(), 1);
            cache.service.execute(refresh);
            this.cancelPending();
            this.lastFailure = null;
            this.notifyListeners();
        }
    }

    /**
     * Reasons for a request that is no longer current are ignored, so a late, stale attempt cannot
     * overwrite the failure of a newer one.
     */
    public final void setFailureReason(AuthRequest request, String reason) {
        synchronized (AuthParams.lock) {
            if (this.authStore.isCurrent(request)) {
                this.lastFailure = reason;
            }
        }
    }

    /**
     * Runs at most two HTTP attempts and returns true only when a token was stored. Each attempt
     * checks under the lock that the request is still current and still pending. A second attempt
     * happens only after a short 429 on the first.
     */
    public final boolean performRequest(RequestState state) {
        AuthRequest request = state.request;
        TimestampHolder holder;
        synchronized (AuthParams.lock) {
            holder = (TimestampHolder) this.rateLimits.computeIfAbsent(request.baseUrl, new ConverterFunction(0));
            this.clock.getClass();
            long now = SystemClock.elapsedRealtime();
            // While the base URL is blocked, no network call is made and the failure is
            // RATE_LIMITED.
            if (Math.max(0L, holder.blockedUntil - now) > 0L) {
                this.lastFailure = "RATE_LIMITED";
                return false;
            }
        }
        for (int attempt = 0; attempt < 2; attempt++) {
            this.clock.getClass();
            Map params = request.params;
            // Copies the parameters so the shared request map is not changed; the timestamp is in
            // Unix seconds and is taken again for each attempt.
            Map map = new LinkedHashMap<>(params);
            map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L));
            String json = JsonUtils.toJson(map);
            String key = request.aesKey;
            String aesKey = key == null ? null : key.trim();
            String payload;
            try {
                if (TextUtils.isEmpty(aesKey)) {
                    throw new GeneralSecurityException("OAuth AES key must be supplied at runtime");
                }

                // The trimmed key must be exactly 32 UTF-8 bytes: 32 ASCII characters or 16
                // two-byte characters pass, while 31 ASCII characters give CRYPTO_CONFIG.
                if (aesKey.getBytes(StandardCharsets.UTF_8).length != 32) {
                    throw new GeneralSecurityException("OAuth AES-256 key must be 32 bytes");
                }

                String encrypted = AesGcmCipher.encrypt(json, aesKey);
                payload = JsonUtils.toJson(Collections.singletonMap("query_data", encrypted));
            } catch (GeneralSecurityException e) {
                payload = null;
            }
            if (payload == null) {
                this.setFailureReason(request, "CRYPTO_CONFIG");
                return false;
            }
            KeepAliveHelper clock = this.clock;
            String url = request.baseUrl + "api/v3/oauth/token";
            clock.getClass();
            OkHttpClient defaultClient = HttpClientHolder.client;
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(url);
            builder.header("Content-Type", "application/json");
            builder.method("POST", okhttp3.RequestBody.create(payload, MediaType.parse("application/json")));
            Request httpRequest = builder.build();
            OkHttpClient httpClient = HttpClientHolder.client;
            httpClient.getClass();
            RealCall call = new RealCall(httpClient, httpRequest, false);
            Object lock = AuthParams.lock;
            long startedAt;
            long requestId;
            int status;
            // Storing the call under the lock lets cancelPending cancel it. The check here stops a
            // request that turned stale while the payload was being built.
            synchronized (lock) {
                if (!this.authStore.isCurrent(request) || state != this.pendingRequest) {
                    return false;
                }
                state.call = call;
                this.clock.getClass();
                startedAt = SystemClock.elapsedRealtime();
                requestId = ++this.requestCount;
                status = -1;
            }
            long retryAfterMs = -1L;
            // Try-with-resources closes the response, and so its body, on every path.
            try (Response response = call.execute()) {
                int code = response.code();
                status = code;
                if (code != 429) {
                    this.clock.getClass();
                    ResponseBody body = response.body();
                    AuthResultInfo info;
                    if (body == null) {
                        info = null;
                    } else {
                        info = (AuthResultInfo) JsonUtils.fromJson(AuthResultInfo.class, body.string());
                    }
                    String serverCode = info == null ? null : info.getCode();
                    // Only codes of 1 to 40 characters from uppercase letters, digits and
                    // underscore are kept for logs and failure reasons; "auth_err" or a
                    // 41-character code becomes null.
                    if (serverCode == null || !serverCode.matches("[A-Z0-9_]{1,40}")) {
                        serverCode = null;
                    }
                    // DEFAULT_004 ends the attempt as a server error, with that code stored as the
                    // failure reason.
                    if ("DEFAULT_004".equals(serverCode)) {
                        logResponse(requestId, status, serverCode, info, "SERVER_ERROR");
                        this.setFailureReason(request, serverCode);
                        return false;
                    }
                    String failureReason;
                    // Checks again after the network call, because reset or sync may have replaced
                    // the request while it was running.
                    synchronized (lock) {
                        if (!this.authStore.isCurrent(request) || this.pendingRequest != state) {
                            logResponse(requestId, status, serverCode, info, "STALE_SESSION");
                            return false;
                        }
                        this.clock.getClass();
                        long receivedAt = SystemClock.elapsedRealtime();
                        String validationFailure = response.isSuccessful()
                                ? TtsCallback.validateToken(info, startedAt, receivedAt)
                                : "HTTP_ERROR";
                        TtsCallback token;
                        if (response.isSuccessful()) {
                            String tokenFailure = TtsCallback.validateToken(info, startedAt, receivedAt);
                            if (tokenFailure != null) {
                                token = null;
                            } else {
                                String bearerToken = info.getBearer_token();
                                // Lifetime counts from startedAt, before sending, so time spent in
                                // transit makes the token expire early, not late. With expires_in
                                // 3600, expiresAt is startedAt + 3600000 and the window is 360000
                                // (10%). With expires_in 100000, the 10,000,000 ms window is
                                // capped at 7200000.
                                long expiresAt = info.getExpires_in() * 1000L + startedAt;
                                long refreshWindow = info.getExpires_in() * 1000L / 10L;
                                token = new TtsCallback(bearerToken, expiresAt, Math.min(7200000L, refreshWindow));
                            }
                        } else {
                            token = null;
                        }
                        AuthRepository store = this.authStore;
                        boolean published;
                        // A token is stored only for the current request; a valid token for a
                        // stale request is logged as published=false and dropped.
                        if (store.isCurrent(request) && token != null) {
                            store.token = token;
                            published = true;
                        } else {
                            published = false;
                        }
                        logResponse(requestId, status, serverCode, info, validationFailure);
                        CommonHelpers.logVerbose(new StringBuilder()
                                .append("auth lifetime: requestId=")
                                .append(requestId)
                                .append(", remainingLifetimeMs=")
                                .append(info == null
                                        ? "UNAVAILABLE"
                                        : Long.valueOf(info.getExpires_in() * 1000L + startedAt - receivedAt))
                                .append(", refreshWindowMs=")
                                .append(info == null
                                        ? "UNAVAILABLE"
                                        : Long.valueOf(Math.min(7200000L, info.getExpires_in() * 1000L / 10L)))
                                .append(", published=")
                                .append(published)
                                .toString());
                        if (published) {
                            KeepAliveHelper clock2 = this.clock;
                            // Turns the token's generation value, read on the elapsedRealtime
                            // clock, into the same moment on the wall clock. It does this by
                            // adding the remaining delay to currentTimeMillis before it schedules
                            // the DelayedTask.
                            long tokenExpiresAt = token.generation;
                            clock2.getClass();
                            long delay = tokenExpiresAt - SystemClock.elapsedRealtime();
                            AuthExecutor cache = AuthExecutor.getInstance();
                            cache.getClass();
                            DelayedTask save = new DelayedTask(cache, token, System.currentTimeMillis() + delay, 1);
                            cache.service.execute(save);
                            this.lastFailure = null;
                            return true;
                        }
                        // Uses the server's code as the failure reason, or AUTH_RESPONSE when
                        // there is none or it was not a valid code.
                        failureReason = serverCode == null ? "AUTH_RESPONSE" : serverCode;
                    }
                    this.setFailureReason(request, failureReason);
                    return false;
                }
                // For a 429 the body is read only to spot DEFAULT_004; otherwise the reply is
                // handled as a rate limit.
                try {
                    this.clock.getClass();
                    ResponseBody body = response.body();
                    AuthResultInfo info;
                    if (body == null) {
                        info = null;
                    } else {
                        String text = body.string();
                        info = (AuthResultInfo) JsonUtils.fromJson(AuthResultInfo.class, text);
                    }
                    String serverCode = info == null ? null : info.getCode();
                    if (serverCode == null || !serverCode.matches("[A-Z0-9_]{1,40}")) {
                        serverCode = null;
                    }
                    if ("DEFAULT_004".equals(serverCode)) {
                        logResponse(requestId, status, "DEFAULT_004", null, "SERVER_ERROR");
                        this.setFailureReason(request, "DEFAULT_004");
                        return false;
                    }
                } catch (Exception e) {
                    // An unreadable body is handled as a plain rate limit.
                }
                logResponse(requestId, status, "RATE_LIMITED", null, "HTTP_RATE_LIMITED");
                synchronized (AuthParams.lock) {
                    String retryAfter = response.header("Retry-After");
                    this.clock.getClass();
                    long now = SystemClock.elapsedRealtime();
                    // Only whole-second Retry-After values count; an HTTP-date or blank header
                    // gives -1 and so the 1000 ms default. 9223372036854775 is Long.MAX_VALUE /
                    // 1000, so any seconds value up to it fits when multiplied by 1000, and larger
                    // values stay at Long.MAX_VALUE.
                    if (retryAfter != null && retryAfter.trim().matches("[0-9]+")) {
                        retryAfterMs = Long.MAX_VALUE;
                        try {
                            long seconds = Long.parseLong(retryAfter.trim());
                            if (seconds <= 9223372036854775L) {
                                retryAfterMs = seconds * 1000L;
                            }
                        } catch (NumberFormatException e) {
                            // Too large to parse: wait as long as possible.
                        }
                    } else {
                        retryAfterMs = -1L;
                    }
                    // The block is at least one second: Retry-After 0 or none gives 1000, and 5
                    // gives 5000. The end time saturates at Long.MAX_VALUE, and max keeps an
                    // existing block that ends later.
                    long delay = retryAfterMs < 0L ? 1000L : Math.max(1000L, retryAfterMs);
                    holder.blockedUntil = Math.max(
                            holder.blockedUntil, delay > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + delay);
                    if (this.authStore.isCurrent(request)) {
                        this.lastFailure = "RATE_LIMITED";
                    }
                }
            } catch (IOException e) {
                // Covers calls cancelled by cancelPending as well as network failures. The
                // NETWORK_ERROR reason is ignored if the request has turned stale by then.
                logResponse(requestId, status, null, null, "RESPONSE_EXCEPTION");
                this.setFailureReason(request, "NETWORK_ERROR");
                return false;
            } catch (Exception e) {
                logResponse(requestId, status, null, null, "RESPONSE_EXCEPTION");
                this.setFailureReason(request, "AUTH_RESPONSE");
                return false;
            } finally {
                // Runs on every path, including the early returns inside the try, so each attempt
                // logs its elapsed time.
                StringBuilder finish =
                        StringUtils.concat(requestId, "auth request finish: requestId=", ", elapsedMs=");
                this.clock.getClass();
                CommonHelpers.logVerbose(finish.append(SystemClock.elapsedRealtime() - startedAt).toString());
            }
            // Only a short Retry-After on the first attempt is waited out and retried.
            if (attempt != 0 || retryAfterMs < 0L || retryAfterMs > 2000L) {
                // A Retry-After from 0 to 2 seconds is retried: 2 waits and sends again, while 3
                // or a missing header ends here.
                return false;
            }
            // Waits until blockedUntil passes, at least 1000 ms from the floor above. The loop
            // ends early if reset or sync makes the request stale, because those paths call
            // notifyAll on this lock.
            synchronized (AuthParams.lock) {
                while (this.authStore.isCurrent(request)) {
                    this.clock.getClass();
                    long now = SystemClock.elapsedRealtime();
                    long remaining = Math.max(0L, holder.blockedUntil - now);
                    if (remaining <= 0L) {
                        break;
                    }
                    try {
                        AuthParams.lock.wait(remaining);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                if (!this.authStore.isCurrent(request)) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Same test as getCredentials: true only for an active store with a request.
     */
    public final boolean hasCredentials() {
        synchronized (AuthParams.lock) {
            AuthRepository store = this.authStore;
            return (store.active ? (AuthRequest) store.request : null) != null;
        }
    }

    /**
     * Callers hold AuthParams.lock, which guards the version and the listener map while it is
     * read. Each listener gets its own DispatchTask with the new version on the main Looper.
     */
    public final void notifyListeners() {
        ++this.stateVersion;
        for (Map.Entry entry : (Set<Map.Entry>) this.listeners.entrySet()) {
            AuthStateListener key = (AuthStateListener) entry.getKey();
            Object value = entry.getValue();
            long version = this.stateVersion;
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                continue;
            }
            new Handler(mainLooper).post(new DispatchTask(this, key, value, version));
        }
    }

    /**
     * On rejection, which happens when 4 threads are busy and 32 jobs are queued, the callback
     * gets false right away on the calling thread.
     */
    public final void authenticateAsync(AuthRequest request, String header, StateListener callback) {
        try {
            this.executor.execute(new BackgroundTask(this, request, header, callback, 0));
        } catch (RejectedExecutionException e) {
            callback.onStateChanged(false);
        }
    }

    /**
     * True means a valid token that the caller can use exists now. With a header, that holds only
     * when the stored header differs from it: a caller whose header equals the current one gets
     * false and goes on to fetch. With no header, force=true returns false even though a token is
     * valid, so a new request is made.
     */
    public final boolean needsRefresh(AuthRequest request, String header, boolean force) {
        AuthRepository store = this.authStore;
        if (store.isCurrent(request)) {
            KeepAliveHelper clock = this.clock;
            clock.getClass();
            if (store.hasValidToken(SystemClock.elapsedRealtime())) {
                clock.getClass();
                String current = store.authHeader(SystemClock.elapsedRealtime());
                if (header != null) {
                    return !header.equals(current);
                }
                if (!force) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the parameters from the runtime AI config. biz_code is "ar_glasses" when the config
     * is active and "ai_glasses" otherwise.
     */
    public final void syncCredentials() {
        synchronized (AuthParams.lock) {
            AuthRequest current = (AuthRequest) this.authStore.request;
            if (current == null) {
                return;
            }
            AiConfig config = AiRuntime.controller.config;
            LinkedHashMap map = new LinkedHashMap<>(current.params);
            if (this.bizCodeEnabled) {
                map.put("biz_code", config.active ? "ar_glasses" : "ai_glasses");
            }
            // When tryUpdateParams returns true, the method stops here, with no store change,
            // cancel or notification.
            if (current.tryUpdateParams(map, config.getBaseUrl(), config.aesKey)) {
                return;
            }
            AuthRepository store = this.authStore;
            boolean hadCredentials = (store.active ? (AuthRequest) store.request : null) != null;
            store.update(map, config.getBaseUrl(), config.aesKey);
            // If the store had no active credentials before the update, the new request is
            // invalidated, the generation is bumped and the store stays inactive, so getState
            // keeps reporting SUSPENDED.
            if (!hadCredentials) {
                AuthRepository suspended = this.authStore;
                AuthRequest updated = (AuthRequest) suspended.request;
                if (updated != null) {
                    updated.invalidate();
                }
                ++suspended.generation;
                suspended.active = false;
            }
            this.clock.getClass();
            AuthExecutor cache = AuthExecutor.getInstance();
            cache.getClass();
            DelayedTask task = new DelayedTask(cache, null, System.currentTimeMillis(), 1);
            cache.service.execute(task);
            this.cancelPending();
            this.lastFailure = null;
            this.notifyListeners();
        }
    }

    /**
     * The checks run in priority order, so an in-flight request shows ACQUIRING even when a valid
     * token also exists. This method reads the fields without taking AuthParams.lock.
     */
    public final AuthState getState() {
        AuthRepository store = this.authStore;
        AuthRequest current = (AuthRequest) store.request;
        if (current == null) {
            return AuthState.UNINITIALIZED;
        }
        if ((!store.active ? null : current) == null) {
            return AuthState.SUSPENDED;
        }
        if (this.pendingRequest != null) {
            return AuthState.ACQUIRING;
        }
        this.clock.getClass();
        if (store.hasValidToken(SystemClock.elapsedRealtime())) {
            return AuthState.READY;
        }
        if (this.lastFailure == null) {
            return AuthState.IDLE;
        }
        return AuthState.FAILED;
    }
}
