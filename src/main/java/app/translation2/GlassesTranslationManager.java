/*
 * Runs a translation session whose audio comes from the glasses. It registers frame and decode
 * listeners, drives an Opus decode stream, and keeps a TranslationClient in frameSink. Two
 * counters guard against stale work: generation is bumped on every stop and compared by connect,
 * startRecordingIfReady and isActiveGeneration, and drainState.generation is bumped per result
 * drain and stamped into its 2000 ms timeout task. A stop either starts a result drain or cancels
 * one and may disconnect. The stop command then goes through the active TranslationStateMachine,
 * tagged with a sequence that finishDrain matches, or is sent directly as an AudioDnsStreamStop
 * command.
 */
package app.translation2;

import app.audio.DefaultConfig;
import app.audio.DefaultSettings;
import app.avi.util.CommonHelpers;
import app.ble.queue.CommandPriority;
import app.binding2.TranslationStateMachine;
import app.bridge2.BridgeAdapter;
import app.glasses.command.CommandSender;
import app.translation.TranslationClient;
import app.translation.TranslationConfig;
import callback.ConnectCallback;
import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import encoder.CommandEncoder;
import app.task.NamedThreadFactory;
import app.task.TaggedHolder;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GlassesTranslationManager extends AudioPipeline {

    public final TranslationConfig audioFrames = new TranslationConfig();
    /**
     * Removed from the shared DefaultConfig target list and from DefaultSettings decodeListeners
     * by both stopTranslation and release.
     */
    public final AudioFrameHandler decodeCallback = new AudioFrameHandler(this, 0);
    public final ManagerHolder decodeListener = new ManagerHolder(this);
    public final PreemptionListener playbackCallback = new PreemptionListener(this, 0);
    /**
     * Log lines label draining as "active" and playing as "pending". activateTranslation moves a
     * session from playing to draining, and isActiveGeneration and disconnectIfInactive treat
     * either flag as a session in progress.
     */
    public final PlaybackFlags translationState = new PlaybackFlags();
    public volatile boolean translating;
    /**
     * Incremented by each stopTranslation, so a connect or terminal callback that captured an
     * older value is ignored.
     */
    public volatile int generation;
    public volatile int socketGeneration;
    public volatile int lastSentenceId = -1;
    /**
     * stopSequence numbers each stop routed through a state machine, and pendingStop holds the one
     * still awaited. finishDrain returns 2 when stopResult already equals that sequence, and 1
     * otherwise.
     */
    public int stopSequence;
    public int pendingStop;
    public int stopResult;
    public TaggedHolder client;
    public final ResultDrainState drainState = new ResultDrainState();

    // 结果 drain 超时调度器
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(3));
    /**
     * Holds the timeout scheduled by startDrain. It is replaced on each drain start and nulled by
     * cancelDrainTimeout.
     */
    public ScheduledFuture drainTimeout;

    //创建 Opus 解码器
    public final OpusManager opusDecoder;

    public GlassesTranslationManager() {
        // -1 means no sentence. cancelDrain tests against -1 before folding an id into
        // maxSentenceId.
        drainState.pendingSentenceId = -1;
        drainState.maxSentenceId = -1;
        drainState.sentenceId = -1;
        drainState.lastSentenceId = -1;
        // If OpusManager construction throws, the stack trace is printed and opusDecoder stays
        // null. stopTranslation checks for null before stopping the decode stream.
        OpusManager opusDecoder = null;
        try {
            opusDecoder = new OpusManager();
        } catch (OpusException e) {
            e.printStackTrace();
        }
        this.opusDecoder = opusDecoder;
    }

    /**
     * True only when a client exists and its state field equals 3. This is the connected test used
     * before draining, reusing the socket or starting recording.
     */
    @Override
    public final boolean processFrame() {
        TranslationClient wsClient = this.frameSink;
        return wsClient != null && wsClient.state == 3;
    }

    /**
     * Synchronized on the manager, the same lock as finishDrain and isActiveGeneration. The active
     * state machine is captured before anything changes, and generation is bumped first so
     * callbacks already in flight for this session fail their generation checks.
     */
    public final synchronized void stopTranslation(DialogueTask onStopped) {
        CommonHelpers.logVerboseTagged("GlassesTranslationManager", "stopTranslation");

        TranslationStateMachine stateMachine = TranslationStateMachine.getActive();
        generation++;
        translationState.reset();
        translating = false;

        ((CopyOnWriteArrayList) DefaultConfig.DEFAULT_CONFIG.target).remove(decodeCallback);
        DefaultSettings.DEFAULT_SETTINGS.decodeListeners.remove(decodeListener);

        CommonHelpers.logVerbose("stop audio decode");

        if (opusDecoder != null && opusDecoder.isDecodeStream()){
            opusDecoder.stopDecodeStream();
        }

        // With a usable client, results keep being drained for up to 2000 ms. Otherwise any drain
        // is cancelled and the socket may be disconnected.
        prefill(20);
        if (processFrame()){
            startDrain();
        } else {
            cancelDrain("GLASSES stopped while disconnected", true);
        }

        if (client != null) {
            client.onDialogueEvent();
        }

        // Without a state machine there is nothing to wait for. The stop command goes out directly
        // with no callback, stop bookkeeping is cleared, and onStopped is committed at once. The
        // socket is dropped only when no result drain is running.
        if (stateMachine == null) {
            pendingStop = 0;
            stopResult = 0;
            DefaultSettings.DEFAULT_SETTINGS.removeListener(playbackCallback);
            sendAudioStream(false, null);
            if (onStopped != null) onStopped.commitPending();
            if (!drainState.active){
                disconnectIfInactive("GLASSES stopped without result drain");
            }
            return;
        }

        // A completion carrying an older sequence is ignored by finishDrain. For example, two
        // quick stops give sequences 1 and 2, so pendingStop is 2 and finishDrain(manager, 1)
        // returns 0.
        final int sequence = ++stopSequence;
        pendingStop = sequence;
        stopResult = 0;
        stateMachine.stopTranslation(new CommandCallbackAdapter(this, sequence, onStopped, 0));
    }

    /**
     * Returns 0 for a superseded sequence, 2 when stopResult already matches it, and 1 otherwise.
     * Only on a match does it clear both fields and unregister playbackCallback, so a stale
     * completion cannot undo a newer stop.
     */
    public static int finishDrain(GlassesTranslationManager manager, int sequence) {
        synchronized (manager) {
            if (manager.pendingStop != sequence) {
                return 0;
            }
            int result = manager.stopResult == sequence ? 2 : 1;
            manager.pendingStop = 0;
            manager.stopResult = 0;
            DefaultSettings.DEFAULT_SETTINGS.removeListener(manager.playbackCallback);
            return result;
        }
    }

    /**
     * Only unregisters the three listeners. It does not bump generation or touch the drain, the
     * decoder or the socket.
     */
    public final void release() {
        ((CopyOnWriteArrayList) DefaultConfig.DEFAULT_CONFIG.target).remove(decodeCallback);
        DefaultSettings.DEFAULT_SETTINGS.decodeListeners.remove(decodeListener);
        DefaultSettings.DEFAULT_SETTINGS.removeListener(playbackCallback);
    }

    /**
     * A terminal callback counts only when it carries a non-negative generation equal to the
     * current one and the session is neither draining nor playing. For example, a callback with
     * generation 3 after a stop has made generation 4 is logged and rejected.
     */
    public static boolean isActiveGeneration(GlassesTranslationManager manager, int callbackGeneration, String reason) {
        synchronized (manager) {
            if (callbackGeneration < 0
                    || manager.generation != callbackGeneration
                    || manager.translationState.draining || manager.translationState.playing) {
                CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                        "ignore stale GLASSES terminal callback: reason=" + reason
                                + ", callbackGeneration=" + callbackGeneration
                                + ", currentGeneration=" + manager.generation
                                + ", active=" + manager.translationState.draining
                                + ", pending=" + manager.translationState.playing
                                + ", socketGeneration=" + manager.socketGeneration);
                return false;
            }
            return true;
        }
    }

    /**
     * Takes the manager lock and then the translationState lock. The transition fires once: it
     * needs playing, not draining, and count equal to expectedGeneration, and it clears playing,
     * so a repeated call is a no-op. start() and the ready callback run after the inner lock is
     * released, and every call is logged.
     */
    public final synchronized void activateTranslation(int expectedGeneration, String reason) {
        boolean activated = false;
        synchronized (translationState) {
            if (translationState.playing && !translationState.draining && translationState.count == expectedGeneration) {
                translationState.playing = false;
                translationState.draining = true;
                activated = true;
            }
        }
        if (activated) {
            start();
            CommonHelpers.logVerboseTagged("GlassesTranslationManager", "\u5f00\u59cb\u8bed\u97f3\u7ffb\u8bd1");
            TaggedHolder onReady = client;
            if (onReady != null){
                onReady.execute();
            }
        }
        CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                "GLASSES activate translation: activated=" + activated
                        + ", reason=" + reason
                        + ", generation=" + expectedGeneration
                        + ", currentGeneration=" + generation
                        + ", active=" + translationState.draining
                        + ", pending=" + translationState.playing
                        + ", socketGeneration=" + socketGeneration);
    }

    /**
     * Any earlier timeout is cancelled first, so only one is pending. The current session id,
     * pending sentence and highest finished sentence are captured, and drainState.generation is
     * incremented into the task. A timer from an earlier drain therefore carries a smaller number;
     * for example, drains 4 and 5 started back to back leave the first task holding 4.
     */
    public final void startDrain() {
        cancelDrainTimeout();
        drainState.active = true;
        drainState.resultText = drainState.sessionId;
        drainState.sentenceId = drainState.pendingSentenceId;
        drainState.lastSentenceId = drainState.maxSentenceId;
        final long startGeneration = ++drainState.generation;
        drainTimeout = scheduler.schedule(new DeferredTask(this, startGeneration, 0), 2000, TimeUnit.MILLISECONDS);
        CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                "GLASSES result drain started: generation=" + startGeneration
                        + ", socketGeneration=" + socketGeneration
                        + ", sessionId=" + drainState.sessionId
                        + ", timeoutMs=" + 2000);
    }

    /**
     * On an active drain, the sentence being drained is folded into maxSentenceId: sentenceId if
     * set, otherwise pendingSentenceId. For example, sentenceId -1, pendingSentenceId 7 and
     * maxSentenceId 5 become maxSentenceId 7 with pendingSentenceId -1. The timeout is cancelled
     * even when no drain was active.
     */
    public final void cancelDrain(String reason, boolean disconnectIfInactive) {
        boolean wasActive = drainState.active;
        if (wasActive) {
            int endedSentenceId = drainState.sentenceId != -1
                    ? drainState.sentenceId : drainState.pendingSentenceId;
            if (endedSentenceId != -1) {
                drainState.maxSentenceId = Math.max(drainState.maxSentenceId, endedSentenceId);
                if (drainState.pendingSentenceId == endedSentenceId) {
                    drainState.pendingSentenceId = -1;
                }
            }
            drainState.active = false;
            drainState.resultText = null;
            drainState.sentenceId = -1;
            drainState.lastSentenceId = -1;
        }
        cancelDrainTimeout();
        if (wasActive) {
            CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                    "GLASSES result drain cancelled: reason=" + reason
                            + ", generation=" + drainState.generation);
        }
        // Disconnect is considered only when the caller asks and translationState is not draining.
        if (disconnectIfInactive && !translationState.draining) {
            disconnectIfInactive(reason);
        }
    }

    /**
     * cancel(false) does not interrupt a task that is already running. Nulling the field makes
     * repeated calls harmless.
     */
    public final void cancelDrainTimeout() {
        if (drainTimeout != null) {
            drainTimeout.cancel(false);
            drainTimeout = null;
        }
    }

    /**
     * Does nothing without a client. It disconnects only when no session is draining or playing
     * and no result drain is active, then runs stop() and clears queued frames. The client object
     * stays in frameSink, so connect can reuse it.
     */
    public final void disconnectIfInactive(String reason) {
        TranslationClient wsClient = frameSink;
        if (wsClient == null) {
            return;
        }
        boolean active = translationState.draining || translationState.playing;
        boolean drainingResult = drainState.active;
        if (!active && !drainingResult) {
            wsClient.disconnectWithReason(reason);
            stop();
            this.frames.clear();
            CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                    "GLASSES disconnect inactive WebSocket: reason=" + reason
                            + ", active=false, recording=" + false
                            + ", draining=false"
                            + ", socketGeneration=" + socketGeneration
                            + ", sessionId=" + drainState.sessionId);
        }
    }

    public final void connect(TaggedHolder onReady, TranslationConfig config, int generation) {
        // Rejects calls whose generation a stop has since superseded, or whose session is no
        // longer pending.
        if (generation != this.generation || !translationState.playing) {
            CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                    "ignore stale GLASSES connect: generation=" + generation
                            + ", currentGeneration=" + this.generation
                            + ", active=" + translationState.draining
                            + ", pending=" + translationState.playing);
            return;
        }
        // A live socket is reused instead of reconnecting. If the session is already translating,
        // recording starts directly; otherwise the pending session is activated.
        if (processFrame()) {
            CommonHelpers.logVerboseTagged("GlassesTranslationManager",
                    "翻译客户端已连接，激活当前眼镜翻译任务: generation=" + generation
                            + ", socketGeneration=" + socketGeneration);
            if (this.translating){
                startRecordingIfReady(generation);
            }else {
                activateTranslation(generation, "reuse connected WebSocket");
            }
            return;
        }
        // The client is created lazily and kept across sessions. A fresh reconnect guard and
        // result listener are attached on each connect, and the connect callback carries onReady
        // and this generation.
        if (frameSink == null) {
            frameSink = new TranslationClient();
        }
        frameSink.reconnectGuard = new BridgeAdapter(this, 6);
        GlassesResultListener sdkGuard = new GlassesResultListener(this, onReady);
        frameSink.connect(config, sdkGuard, new ConnectCallback(this, onReady, generation));
    }

    /**
     * Recording starts only if the session is still translating, the generation has not moved on,
     * and the socket is usable.
     */
    public final void startRecordingIfReady(int expectedGeneration) {
        if (!translating || expectedGeneration != generation || !processFrame()) {
            return;
        }
        //发送开始指令
        sendAudioStream(true, new CommandResultCallback(expectedGeneration, 0, this));
    }

    /**
     * Prefers the active state machine. Otherwise it encodes the stream start or stop action and
     * queues it at HIGH priority. onResult may be null, as on the stop path.
     */
    public static void sendAudioStream(boolean start, CRPCommandCallback onResult) {
        TranslationStateMachine stateMachine = TranslationStateMachine.getActive();
        if (stateMachine != null) {
            if (start) {
                stateMachine.startTranslation(onResult);
            } else {
                stateMachine.stopTranslation(onResult);
            }
            return;
        }
        AudioCtrl.AudioAction action = start ? AudioCtrl.AudioAction.AudioDnsStreamStart : AudioCtrl.AudioAction.AudioDnsStreamStop;
        CommandSender.getInstance().enqueueWithCallback(CommandEncoder.encode(action), CommandPriority.HIGH, onResult);
    }
}
