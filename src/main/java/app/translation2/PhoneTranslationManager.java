/*
 * Runs a phone-side translation: a MicrophoneManager records speech, a TranslationClient in
 * frameSink carries it, and translated chunks are spoken through a PlaybackController. There are
 * two counters: generation for the socket and sentenceGeneration for each start/stop operation,
 * and stopTts bumps the second. After a stop, resultState can run a result drain. Its version
 * counter is bumped on start and on end and stamped into a 2000 ms DeferredTask; endDrain and
 * restartDrain close the drain. Queued speech is left alone when a drain ends or the socket is
 * dropped, and only stopPlaybackSession cancels TTS and halts the player.
 */
package app.translation2;

import android.content.Context;
import app.audio.DefaultSettings;
import app.audio.MicrophoneManager;
import app.avi.util.CommonHelpers;
import app.reminder.StateNames;
import app.translation.PlaybackController;
import app.translation.SentencePlayerState;
import app.translation.TranslationClient;
import app.translation.TranslationConfig;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import app.task.NamedThreadFactory;
import app.task.TaggedHolder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class PhoneTranslationManager extends AudioPipeline {

    /**
     * Cleared by stopTts. startTts requires it, and startPlaybackSession requires it unless
     * allowDrain is set and a drain is active.
     */
    public volatile boolean translating = false;
    /**
     * When false, enqueueTts drops chunks and startPlaybackSession refuses to start.
     */
    public boolean enabled = true;
    /**
     * startTts starts recording only while this is set, and stopTts clears it.
     */
    public volatile boolean playbackActive;
    public final PlaybackController playbackPipeline = new PlaybackController();
    public final PreemptionListener ttsListener = new PreemptionListener(this, 1);
    public MicrophoneManager recognizer;
    public final Context context;
    public TaggedHolder client;
    /**
     * state is reset to 1 by the constructor, endDrain and restartDrain. restartDrain hands a
     * drain off only when state is 3. pendingChunk and maxChunk hold sentence ids, with -1 meaning
     * none.
     */
    public final TranslationSession resultState = new TranslationSession();
    public final PlaybackSession playbackSession = new PlaybackSession();
    public volatile int generation;
    public volatile int sentenceGeneration;
    /**
     * stopTts skips client.onDialogueEvent when the operation generation being stopped equals this
     * value.
     */
    public int lastStopGeneration = -1;
    public long drainStartTime = -1;
    public TranslationConfig ttsQueue;
    /**
     * Used as a record rather than a sample source. data holds the session id string, format is
     * compared with the socket generation, and count with the operation generation, through
     * matchesFormat and isFormat.
     */
    public final SampleBuffer currentResult = new SampleBuffer();
    public ScheduledFuture drainTimeout;
    public static final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(4));

    public PhoneTranslationManager(Context context) {
        resultState.state = 1;
        resultState.pendingChunk = -1;
        resultState.maxChunk = -1;
        resultState.expectedIndex = -1;
        resultState.baseIndex = -1;
        // With count at -1 the first stop is neither stale nor deferred. For example, stopTts on a
        // fresh manager sees operation generation 0 and format -1 against socket generation 0, so
        // it takes the endDrain path.
        currentResult.channels = -1;
        currentResult.format = -1;
        currentResult.count = -1;
        currentResult.step = 1;
        this.context = context;
    }

    /**
     * The session id is read under the manager lock. A null result is ignored.
     */
    public static void logStaleResult(PhoneTranslationManager translationManager, TranslationChunkResponse result, String reason) {
        if (result == null) {
            return;
        }
        String sessionId;
        synchronized (translationManager) {
            sessionId = (String) translationManager.currentResult.data;
        }
        CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                "ignored stale PHONE result: reason=" + reason
                        + ", socketGeneration=" + translationManager.generation
                        + ", currentSessionId=" + sessionId
                        + ", resultSessionId=" + result.getSessionId()
                        + ", sentenceId=" + result.getSentenceId()
                        + ", type=" + result.getContentType()
                        + ", sentenceEnd=" + result.isSentenceEnd());
    }

    public static void logIgnoredPlayback(TranslationChunkResponse result, String reason) {
        // Only translation-type results are logged.
        if (result == null || !result.isTranslation()) {
            return;
        }
        CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                "ignored PHONE playback result: reason=" + reason
                        + ", sessionId=" + result.getSessionId()
                        + ", sentenceId=" + result.getSentenceId()
                        + ", sentenceEnd=" + result.isSentenceEnd());
    }

    @Override
    public final boolean processFrame() {
        TranslationClient wsClient = this.frameSink;
        return wsClient != null && wsClient.state == 3;
    }

    /**
     * Checks only the enabled flag; no session or generation filtering happens here. The content
     * is queued with its sentence-end flag.
     */
    public final void enqueueTts(TranslationChunkResponse response, String translationSource) {
        if (!enabled) {
            return;
        }
        CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                "PHONE translation enqueue TTS: source=" + translationSource
                        + ", sessionId=" + response.getSessionId()
                        + ", sentenceId=" + response.getSentenceId()
                        + ", sentenceEnd=" + response.isSentenceEnd());
        String content = response.getContent();
        boolean sentenceEnd = response.isSentenceEnd();
        playbackPipeline.enqueueSentence(content, sentenceEnd);
    }

    public final void cancelDrainTimeout() {
        if (drainTimeout != null) {
            drainTimeout.cancel(false);
            drainTimeout = null;
        }
    }

    /**
     * Folds the drained sentence into maxChunk the same way the glasses drain does. It also bumps
     * version, so a timeout task stamped with the old version can be recognised as outdated. The
     * final-state label comes from the reason text: "PHONE connection lost" logs connection_lost.
     */
    public final void endDrain(String reason) {
        TranslationSession state = resultState;
        boolean wasDraining = state.active;
        if (wasDraining) {
            int currentSentenceId = state.expectedIndex != -1
                    ? state.expectedIndex : state.pendingChunk;
            if (currentSentenceId != -1) {
                state.maxChunk = Math.max(state.maxChunk, currentSentenceId);
                if (state.pendingChunk == currentSentenceId) {
                    state.pendingChunk = -1;
                }
            }
            state.active = false;
            state.state = 1;
            ++state.version;
            state.pendingText = null;
            state.expectedIndex = -1;
            state.baseIndex = -1;
        }
        cancelDrainTimeout();
        if (wasDraining) {
            frames.clear();
            drainStartTime = -1;
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "PHONE result drain cancelled: reason=" + reason
                            + ", finalState=" + (reason.contains("connection_lost") || reason.contains("connection lost") ? "connection_lost" : "cancelled")
                            + ", preserveQueuedPlayback=true");
        }
    }

    public final void restartDrain() {
        TranslationSession state = resultState;
        // When a drain is running in state 3, it is closed without folding sentence ids, bumping
        // version or clearing frames, so results still arriving stay usable. Any other drain gets
        // a full endDrain.
        if (state.active && state.state == 3) {
            state.active = false;
            state.state = 1;
            state.pendingText = null;
            state.expectedIndex = -1;
            state.baseIndex = -1;
            cancelDrainTimeout();
            drainStartTime = -1;
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "PHONE restart drain handed off to active results");
            return;
        }
        endDrain("PHONE translation restarted");
    }

    /**
     * Disconnects only when not translating and no drain is active. Unlike the glasses manager it
     * neither calls stop() nor clears frames, and the playback queue is kept.
     */
    public final void disconnectIfInactive(String reason) {
        TranslationClient wsClient = frameSink;
        if (wsClient == null) {
            return;
        }
        boolean wsDisconnected = false;
        if (!translating && !resultState.active) {
            wsClient.disconnectWithReason(reason);
            wsDisconnected = true;
        }
        if (wsDisconnected) {
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "PHONE disconnect inactive WebSocket: reason=" + reason
                            + ", active=false, recording=" + (recognizer != null && recognizer.recording)
                            + ", draining=false, socketGeneration=" + generation
                            + ", sessionId=" + (String) currentResult.data
                            + ", preserveQueuedPlayback=true");
            return;
        }
        CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                "PHONE inactive disconnect skipped: reason=" + reason
                        + ", active=" + translating
                        + ", recording=" + (recognizer != null && recognizer.recording)
                        + ", draining=" + resultState.active
                        + ", socketGeneration=" + generation
                        + ", sessionId=" + (String) currentResult.data);
    }

    /**
     * Returns true only when it actually starts playback. It returns false when disabled, when
     * inactive (unless allowDrain and a drain is active), when no session id is bound yet, or when
     * the session is already playing. In the last case queued audio is kept.
     */
    public final boolean startPlaybackSession(String reason, boolean allowDrain) {
        if (!enabled) {
            return false;
        }
        if (!translating && (!allowDrain || !resultState.active)) {
            return false;
        }
        PlaybackSession session = playbackSession;
        if (session.sessionId == null) {
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "wait PHONE playback session binding: reason=".concat(reason));
            return false;
        }
        if (session.active) {
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "reuse PHONE playback session: reason=" + reason
                            + ", sessionId=" + playbackSession.sessionId
                            + ", preserveQueuedAudio=true");
            return false;
        }
        playbackSession.active = true;
        CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                "start PHONE playback session: reason=".concat(reason));
        playbackPipeline.startPlayback();
        return true;
    }

    public final void startTts(Action onReady, int expectedGeneration) {
        // Ignores stale requests: the session must still be translating and expectedGeneration
        // must equal sentenceGeneration.
        if (!translating || expectedGeneration != sentenceGeneration) {
            return;
        }
        if (playbackActive) {
            String sessionId;
            synchronized (this) {
                sessionId = (String) currentResult.data;
            }
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "开始语音翻译: operationGeneration=" + expectedGeneration
                            + ", socketGeneration=" + generation
                            + ", sessionId=" + sessionId);
            // recognizer is used unchecked here, so it must be set before playbackActive is.
            recognizer.startRecording();
            if (onReady != null){
                onReady.execute();
            }
        }
    }

    /**
     * Synchronized on the manager. Both the session and the player state get new generation
     * numbers. The player flags are reset under the player state lock before the drain callback is
     * cleared, TTS is cancelled and the audio player is stopped.
     */
    public final synchronized void stopPlaybackSession(String reason) {
        PlaybackSession session = playbackSession;
        String sessionId = session.sessionId;
        drainStartTime = -1;
        session.active = false;
        ++session.generation;
        CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                "stop PHONE playback session: reason=" + reason + ", sessionId=" + sessionId);
        PlaybackController pipeline = playbackPipeline;
        SentencePlayerState playerState = pipeline.state;
        synchronized (playerState) {
            playerState.generation++;
            playerState.ready = false;
            playerState.drainStarted = false;
        }
        ((AtomicReference) pipeline.drainCallback).set(null);
        pipeline.ttsSession.cancel(reason);
        pipeline.audioPlayer.stop(reason);
    }

    public final void stopTts(DialogueTask onStopped, int stopState, boolean clearQueuedPlayback, String reason) {
        // Both generations are captured before sentenceGeneration is bumped. staleStop means count
        // already equals the operation generation. deferredStop requires translating, format equal
        // to the socket generation, a session id, and count different from the operation
        // generation. For example, generations 4 and 2 with format 2, count 3 and a session id
        // give deferredStop true and staleStop false.
        int operationGeneration = sentenceGeneration;
        int socketGeneration = generation;
        boolean staleStop = currentResult.isFormat(operationGeneration);
        boolean deferredStop = translating && currentResult.matchesFormat(socketGeneration, operationGeneration);
        sentenceGeneration++;
        translating = false;
        playbackActive = false;
        // A drain starts only for a deferred, non-stale stop whose stopState is not 1. A stopState
        // of 0 is stored as 1.
        boolean pendingResult = stopState != 1 && deferredStop && !staleStop;
        if (pendingResult) {
            cancelDrainTimeout();
            TranslationSession state = resultState;
            state.active = true;
            state.state = stopState != 0 ? stopState : 1;
            state.pendingText = state.lastText;
            state.expectedIndex = state.pendingChunk;
            state.baseIndex = state.maxChunk;
            // The incremented version is stamped into the timeout task.
            long timerVersion = state.version + 1;
            state.version = timerVersion;
            drainTimeout = scheduler.schedule(new DeferredTask(this, timerVersion, 1), 2000, TimeUnit.MILLISECONDS);
            CommonHelpers.logVerboseTagged("PhoneTranslationManager",
                    "PHONE result drain started: generation=" + timerVersion
                            + ", mode=" + StateNames.switchReasonName(stopState)
                            + ", socketGeneration=" + generation
                            + ", sessionId=" + (String) currentResult.data
                            + ", timeoutMs=" + 2000);
        } else {
            // Without a drain, a connection-lost or plain stop label is passed to endDrain. Any
            // pending chunk is then folded into maxChunk and cleared even if no drain was active.
            endDrain(staleStop ? "PHONE connection lost" : "PHONE translation stopped");
            if (resultState.pendingChunk != -1) {
                TranslationSession state = resultState;
                state.maxChunk = Math.max(state.maxChunk, state.pendingChunk);
                if (resultState.pendingChunk == resultState.pendingChunk) {
                    resultState.pendingChunk = -1;
                }
            }
        }
        DefaultSettings.DEFAULT_SETTINGS.removeListener(ttsListener);
        if (pendingResult) {
            frames.clear();
        }
        if (recognizer != null) {
            recognizer.stopRecording();
        }
        if (pendingResult) {
            frames.clear();
        }
        // A deferred, non-stale stop calls prefill(20) and keeps the pipeline. Otherwise frames
        // are cleared and stop() is called.
        if (deferredStop && !staleStop) {
            prefill(20);
        } else {
            frames.clear();
            stop();
        }
        if (clearQueuedPlayback) {
            stopPlaybackSession(reason);
        }
        StringBuilder message = new StringBuilder("\u505c\u6b62\u8bed\u97f3\u7ffb\u8bd1: reason=").append(reason)
                .append(", drainPendingResult=").append(pendingResult)
                .append(", drainMode=").append(StateNames.switchReasonName(stopState))
                .append(", stopPlayback=").append(clearQueuedPlayback)
                .append(", state=").append(staleStop ? "connection_lost" : pendingResult ? "awaiting_result" : "cancelled")
                .append(", socketGeneration=").append(socketGeneration)
                .append(", sessionId=").append((String) currentResult.data);
        CommonHelpers.logVerboseTagged("PhoneTranslationManager", message.toString());
        if (client != null && lastStopGeneration != operationGeneration) {
            client.onDialogueEvent();
        }
        if (onStopped != null) {
            onStopped.commitPending();
        }
        // Disconnects only when no drain is pending. translating is volatile and is read again
        // here, so a translation restarted meanwhile keeps the socket.
        if (!pendingResult && !translating) {
            disconnectIfInactive(reason);
        }
    }
}
