/*
 * Tracks one ASR connection attempt at a time and the listening state reported to listeners. The
 * shared SunTimesState serves both as the attempt record and as the lock guarding timeoutTask.
 * scheduleConnectionTimeout binds a generation and posts a ten-second ConnectionTimeoutTask;
 * markConnectionEstablished or the cancel methods retire it. Every transition bumps the counter,
 * so a task that was already posted finds its snapshot outdated. Listening fields are guarded by
 * the aiManager monitor, and listeners are called after that lock is released.
 */
package app.task;

import app.util4.ImageBackupUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.ai.asr.bean.ASRResultInfo;
import com.dravelio.glasses.conn.listener.CRPAIListeningStateListener;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import app.asr.AsrClient;
import app.avi.util.CommonHelpers;
import app.bridge2.BridgeAdapter;
import app.util4.ImageCropUtil;
import okhttp3.WebSocket;

/**
 * AsrSessionManager.
 *
 * Tracks the ASR connection timeout state and the listening state reported to listeners.
 */
public final class AsrSessionManager {

    public final AiSessionReleaseGate dispatcher;
    public final AIManager aiManager;
    public final Handler handler;

    public final BridgeAdapter eventSink;
    public final AsrClient sessionHolder;
    public final AiManagerHolder connectionHolder;
    /**
     * Codes used here: 1 is set by the constructor and the cancel path, 2 by beginAttempt, and 3
     * by markConnectionEstablished. timestamp holds the bound generation, or -1 when none is
     * bound.
     */
    public final SunTimesState state;
    public ConnectionTimeoutTask timeoutTask;

    public boolean reconnecting = false;

    public boolean listening;

    public int pendingIndex = -1;

    /**
     * Copy-on-write, so the listeners can be iterated outside any lock.
     */
    public final CopyOnWriteArraySet<CRPAIListeningStateListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Sentence ids, with -1 meaning unset. current is the latest seen, active is the one listening
     * started for, and last is the one whose end has already been reported.
     */
    public int currentQueryId = -1;
    public int activeQueryId = -1;
    public int lastQueryId = -1;

    public AsrSessionManager(AIManager aiManager, Handler handler, BridgeAdapter eventSink, AiSessionReleaseGate dispatcher, AiManagerHolder connectionHolder) {
        this.aiManager = aiManager;
        this.handler = handler;
        this.eventSink = eventSink;
        this.dispatcher = dispatcher;
        this.connectionHolder = connectionHolder;
        SunTimesState state = new SunTimesState();
        state.timestamp = -1L;
        state.state = 1;
        this.state = state;
        this.sessionHolder = new AsrClient();
    }

    /**
     * Never throws on missing pieces. With no context or service, every flag is false. With no
     * active network, only hasCapabilities is true. With no capabilities, the network is present
     * but has no internet, so describe() rejects it.
     */
    public static NetworkState currentNetworkState() {
        Context context = ImageBackupUtils.appContext;
        if (context == null) {
            return new NetworkState(false, false, false, false);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return new NetworkState(false, false, false, false);
        }
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if (activeNetwork == null) {
            return new NetworkState(false, false, false, true);
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        if (capabilities == null) {
            return new NetworkState(true, false, false, true);
        }
        return new NetworkState(true, capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET), capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED), true);
    }

    public void cancelConnectionTimeout(String reason) {
        synchronized (this.state) {
            cancelTimeoutLocked(reason);
        }
    }

    /**
     * Cancels only when the bound generation matches, so a caller from an older attempt cannot
     * cancel a newer one.
     */
    public void cancelTimeoutForGeneration(long generation, String reason) {
        synchronized (this.state) {
            if (this.state.timestamp == generation) {
                cancelTimeoutLocked(reason);
            }
        }
    }

    /**
     * Callers hold the state monitor, and the inner blocks re-enter it. It returns early when the
     * code is already 1 and no task is posted, so a repeated cancel neither logs nor bumps the
     * counter.
     */
    public void cancelTimeoutLocked(String reason) {
        boolean hadPending;
        SunTimesState state = this.state;
        synchronized (state) {
            hadPending = state.state != 1;
        }
        if (!hadPending && this.timeoutTask == null) {
            return;
        }
        long oldGeneration;
        SunTimesState state2 = this.state;
        synchronized (state2) {
            oldGeneration = state2.timestamp;
        }
        SunTimesState state3 = this.state;
        synchronized (state3) {
            // Changing the counter makes a task that already started running fail its snapshot
            // check.
            state3.generation++;
            state3.timestamp = -1L;
            state3.state = 1;
        }
        if (this.timeoutTask != null) {
            this.handler.removeCallbacks(this.timeoutTask);
            this.timeoutTask = null;
        }
        CommonHelpers.logVerbose("ASR connection timeout canceled: generation=" + oldGeneration + ", reason=" + reason);
    }

    public void resetListening() {
        boolean hadState;
        synchronized (this.aiManager) {
            // lastQueryId alone does not count, so it never triggers onListeningCancel.
            hadState = listening || activeQueryId != -1 || currentQueryId != -1;
            listening = false;
            currentQueryId = -1;
            activeQueryId = -1;
            lastQueryId = -1;
        }
        if (hadState) {
            for (CRPAIListeningStateListener listener : listeners) {
                listener.onListeningCancel();
            }
        }
    }

    public void closeAsrConnection() {
        AsrClient client = sessionHolder;
        synchronized (client) {
            ((AtomicInteger) client.requestIds.target).incrementAndGet();
            client.mainHandler.removeCallbacksAndMessages(null);
            client.setConnected(false);
            if (client.engine != null) {
                CommonHelpers.logVerbose("关闭ASR连接: " + System.currentTimeMillis());
                WebSocket engine = client.engine;
                client.engine = null;
                // engine is nulled before close so no other path reuses the closing socket. 1000
                // is the WebSocket normal-closure code.
                engine.close(1000, "关闭WebSocket连接");
                CommonHelpers.logVerbose("关闭ASR连接完成: " + System.currentTimeMillis());
            }
        }
    }

    /**
     * Moves a matching generation from code 2 to 3 and returns true if the code is now 3, which
     * also covers a repeat call. A mismatch or any other code returns false and leaves the posted
     * task in place.
     */
    public boolean markConnectionEstablished(long generation) {
        synchronized (this.state) {
            boolean ready;
            SunTimesState state = this.state;
            synchronized (state) {
                ready = state.timestamp == generation;
                if (ready) {
                    if (state.state == 2) {
                        state.generation++;
                        state.state = 3;
                    }
                    ready = state.state == 3;
                }
            }
            if (!ready) {
                return false;
            }
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
                this.timeoutTask = null;
            }
        }
        CommonHelpers.logVerbose("ASR connection established before timeout: generation=" + generation);
        return true;
    }

    /**
     * Example: sentence 5 not ended, then 5 not ended, then 5 ended, then 5 ended gives one
     * onListeningStart(5) and one onListeningEnd(5). An end for an id that never started still
     * fires once, because only lastQueryId is compared.
     */
    public void handleListeningState(ASRResultInfo.QueryBean payload) {
        boolean shouldStart;
        boolean shouldEnd;
        int queryId = payload.getSentence_id();
        synchronized (this.aiManager) {
            currentQueryId = queryId;
            if (!payload.isEnd()) {
                shouldStart = (listening && activeQueryId == queryId) ? false : true;
                if (shouldStart) {
                    listening = true;
                    activeQueryId = queryId;
                    lastQueryId = -1;
                }
                shouldEnd = false;
            } else {
                shouldStart = false;
                shouldEnd = lastQueryId != queryId;
                if (shouldEnd) {
                    listening = false;
                    activeQueryId = -1;
                    lastQueryId = queryId;
                }
            }
        }
        if (shouldStart) {
            for (CRPAIListeningStateListener listener : listeners) {
                listener.onListeningStart(queryId);
            }
            return;
        }
        if (shouldEnd) {
            for (CRPAIListeningStateListener listener : listeners) {
                listener.onListeningEnd(queryId);
            }
        }
    }

    /**
     * With isReconnect, a timeout is armed only when the same generation is already at code 3, so
     * a disconnect from any other state posts nothing and logs nothing. Without it, every call
     * begins a new attempt.
     */
    public void scheduleConnectionTimeout(long generation, boolean isReconnect) {
        long timeoutGeneration;
        synchronized (this.state) {
            if (isReconnect) {
                SunTimesState state = this.state;
                synchronized (state) {
                    timeoutGeneration = (state.timestamp == generation && state.state == 3) ? state.beginAttempt(generation) : -1L;
                }
            } else {
                timeoutGeneration = this.state.beginAttempt(generation);
            }
            if (timeoutGeneration < 0) {
                return;
            }
            if (this.timeoutTask != null) {
                this.handler.removeCallbacks(this.timeoutTask);
                this.timeoutTask = null;
            }
            // The task keeps the bound generation and the counter returned by beginAttempt.
            // Example: the counter is 4 and beginAttempt(7) gives 5; a connect for 7 then sets the
            // counter to 6, so the task exits when it fires.
            ConnectionTimeoutTask newTask = new ConnectionTimeoutTask(0, generation, timeoutGeneration, this);
            this.timeoutTask = newTask;
            this.handler.postDelayed(this.timeoutTask, 10000L);
        }
        CommonHelpers.logVerbose("ASR connection timeout scheduled: generation=" + generation + ", reconnecting=" + isReconnect + ", timeoutMs=" + 10000);
    }

}
