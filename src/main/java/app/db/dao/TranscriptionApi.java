package app.db.dao;

import app.log.AppLog;
import app.net.HttpClientHolder;
import app.keepalive.ListResultListener;
import app.listeners.MemoryDetailFragment;
import app.translation.SessionSlot;

import auth.AuthManager;
import auth.AuthRequest;
import auth.SharedHolder;

import com.dravelio.glasses.ai.transcription.bean.SummaryScenesInfo;
import com.dravelio.glasses.ai.transcription.bean.TranscriptionTaskInfo;

import json.JsonUtils;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import transcription.TranscriptionCallback;

import translation.TranslationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Roles chosen by kind. Kind 7 is the transcription server's API of a screen: its HTTP calls,
 * the task query, the summary scenes and the timed wait for a task, all ended by shutdownServices. Kind 6 saves a
 * memory's image once the storage permission is granted (secondary the MemoryDetailFragment,
 * primary the image path). Kind 12 follows a translation client's connection for the
 * TranslationManager (secondary) and its session (primary). Kinds 14 and 23 only carry their
 * two values: the OtaManager and the OTA file, the stabilize owner and its StabilizeTask.
 */
public final class TranscriptionApi implements ListResultListener, SessionSlot {
    /** The wait for a task polls every 3 s and gives up after 5 minutes. */
    private static final long POLL_INTERVAL_MS = 3000L;
    private static final long POLL_TIMEOUT_MS = 300000L;

    public final int kind;
    public final Object secondary;
    public final Object primary;
    public final Set<Call> calls = Collections.synchronizedSet(new HashSet<>());
    public ScheduledExecutorService poller;

    public TranscriptionApi(int kind) {
        this(kind, null, null, false);
    }

    public TranscriptionApi(int kind, Object secondary, Object primary, boolean flag) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /** Runs the request on the shared client; the body text, or an IOException for a failed reply. */
    public String execute(Request request) throws IOException {
        Call call = HttpClientHolder.client.newCall(request);
        calls.add(call);
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            return body.string();
        } finally {
            calls.remove(call);
        }
    }

    /** The server's state of one transcription task, null when it can't be read. */
    public TranscriptionTaskInfo queryTask(AuthRequest server, String taskId) {
        Request.Builder builder = new Request.Builder();
        AuthManager.deliverResponse(builder, server);
        builder.url(AuthManager.getBaseUrl(server) + "api/v3/asr-transcription/" + taskId);
        builder.get();
        try {
            return JsonUtils.fromJson(TranscriptionTaskInfo.class, execute(builder.build()));
        } catch (IOException | RuntimeException e) {
            AppLog.logMessage("queryTask failed: " + e.getMessage());
            return null;
        }
    }

    /** The summary scenes the transcription server offers, null when they can't be read. */
    public SummaryScenesInfo getScenesInfo() {
        AuthRequest server = SharedHolder.instance.getCredentials();
        Request.Builder builder = new Request.Builder();
        AuthManager.deliverResponse(builder, server);
        builder.url(AuthManager.getBaseUrl(server) + "api/v3/asr-transcription/scenes");
        builder.get();
        try {
            return JsonUtils.fromJson(SummaryScenesInfo.class, execute(builder.build()));
        } catch (IOException | RuntimeException e) {
            AppLog.logMessage("queryScenes failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Polls the task until it and its summary (when it has one) are completed, then hands the
     * info to the callback; a failed task or summary gives its status code, and 5 minutes
     * without an end a timeout. Only one outcome reaches the callback.
     */
    public synchronized void startTimedRequest(String taskId, TranscriptionCallback callback) {
        if (poller == null) {
            poller = Executors.newSingleThreadScheduledExecutor();
        }
        long deadline = System.currentTimeMillis() + POLL_TIMEOUT_MS;
        AtomicReference<ScheduledFuture<?>> task = new AtomicReference<>();
        Runnable poll = () -> {
            TranscriptionTaskInfo info = queryTask(SharedHolder.instance.getCredentials(), taskId);
            TranscriptionTaskInfo.DataBean data = info == null ? null : info.getData();
            if (data != null && "failed".equals(data.getStatus())) {
                task.get().cancel(false);
                callback.onFailure(data.getStatusCode());
                return;
            }
            if (data != null && "completed".equals(data.getStatus())) {
                TranscriptionTaskInfo.DataBean.SummaryInfoBean summary = data.getSummaryInfo();
                if (summary != null && "failed".equals(summary.getStatus())) {
                    task.get().cancel(false);
                    callback.onFailure(data.getStatusCode());
                    return;
                }
                if (summary == null || "completed".equals(summary.getStatus())) {
                    task.get().cancel(false);
                    callback.onTaskInfo(info);
                    return;
                }
            }
            if (System.currentTimeMillis() >= deadline) {
                task.get().cancel(false);
                callback.onTimeout();
            }
        };
        synchronized (task) {
            task.set(poller.scheduleWithFixedDelay(() -> {
                synchronized (task) {
                    if (!task.get().isCancelled()) {
                        poll.run();
                    }
                }
            }, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS));
        }
    }

    /** Ends the waits and cancels the calls still running (the screen is gone). */
    public synchronized void shutdownServices() {
        if (poller != null) {
            poller.shutdownNow();
            poller = null;
        }
        synchronized (calls) {
            for (Call call : new ArrayList<>(calls)) {
                call.cancel();
            }
            calls.clear();
        }
    }

    @Override
    public void onComplete2() {
        ((MemoryDetailFragment) secondary).saveImageFromPath((String) primary);
    }

    /** A refused permission saves nothing. */
    @Override
    public void onEmpty() {
    }

    @Override
    public void onPartial(ArrayList data, ArrayList extra) {
    }

    /**
     * The translation client's state for the session: once connected (3) the manager's queued
     * audio goes out; closed (1) or failed (5) it stops sending. A session no longer the manager's
     * active one is ignored.
     */
    @Override
    public void dispatch(int state) {
        TranslationManager manager = (TranslationManager) secondary;
        if (manager.activeSession != primary) {
            return;
        }
        if (state == 3) {
            manager.start();
        } else if (state == 1 || state == 5) {
            manager.stop();
        }
    }
}
