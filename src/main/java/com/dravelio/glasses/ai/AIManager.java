package com.dravelio.glasses.ai;

import android.os.Handler;
import android.os.HandlerThread;

import app.avi.util.CommonHelpers;
import app.bridge2.BridgeAdapter;
import app.command.DeviceManager;
import app.firmware.ota.TranslationCallbacks;
import app.task.AiAudioPipeline;
import app.task.AiManagerBinder;
import app.task.AiManagerHolder;
import app.task.AiManagerInstanceHolder;
import app.task.AiManagerLink;
import app.task.AiSessionReleaseGate;
import app.task.AiStatusSender;
import app.task.AnswerDispatcher;
import app.task.AsrSessionManager;
import app.task.CallbackAdapter;
import app.task.PacketTracker;
import app.task.PlaybackCallback;
import app.task.ResponsePlaybackController;
import app.task.VisionCallbackGuard;
import app.task.VisionSessionBinder;

import com.dravelio.glasses.conn.listener.CRPAIListeningStateListener;
import com.dravelio.glasses.conn.protos.AudioCtrl;
import com.dravelio.glasses.conn.protos.AudioFrame;
import com.dravelio.glasses.conn.protos.FlowStatus;
import com.jieli.jl_audio_decode.opus.OpusManager;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The phone side of an AI conversation with the glasses: the glasses' audio goes through the audio
 * pipeline to the ASR, answers are dispatched as commands or spoken, and the flow status goes back
 * to the glasses through the status sender.
 *
 * <p>Each audio session has a generation; work tagged with an older generation, or with one whose
 * session has ended, is stale. Callbacks of the pipeline run while holding resourceLock, taken
 * through acquireForGeneration or tryAcquireResourceLock (each success is one hold to unlock);
 * an ASR error cleanup moves the cleanup epoch, so waiters give up. Generation and session state
 * change under stateLock.
 */
public final class AIManager {
    /** Size of the glasses' Opus packets, the unit the decode request counts. */
    private static final int OPUS_PACKET_SIZE = 40;
    /** How long a callback waits for the resource lock before it gives up. */
    private static final long RESOURCE_LOCK_TIMEOUT_MS = 3000L;

    public final ReentrantLock resourceLock = new ReentrantLock();
    /** Holds taken by acquireForGeneration and the vision callback guard, given back by release. */
    public int resourceLockHolds;
    public final Object stateLock = new Object();
    /** Held while a new session replaces the previous one. */
    public final ReentrantLock sessionLock = new ReentrantLock();
    public long sessionGeneration;
    public boolean sessionActive;

    /** The AI thread: ASR callbacks, timeouts and cleanups are posted here. */
    public final Handler dispatcher;
    /** Cleanup executor with its in-progress flag and epoch (kind 0). */
    public final AiSessionReleaseGate cleanupGate;
    public final AsrSessionManager asrSessionManager;
    public final ResponsePlaybackController responseController;
    public final AiAudioPipeline audioPipeline;
    /** Handles the ASR's command answers and the music control that follows them. */
    public final AnswerDispatcher commandHandler;
    public final VisionSessionBinder visionBinder;
    /** Where the flow status goes; the BLE connection sets its own while the glasses are bound. */
    private volatile PlaybackCallback statusSender = AiStatusSender.INSTANCE;

    public AIManager() {
        HandlerThread thread = new HandlerThread("AIManager");
        thread.start();
        this.dispatcher = new Handler(thread.getLooper());
        this.cleanupGate = new AiSessionReleaseGate(0);
        BridgeAdapter self = new BridgeAdapter(this, 0);
        AiManagerHolder holder = new AiManagerHolder(this);
        this.asrSessionManager = new AsrSessionManager(this, dispatcher, self, cleanupGate, holder);
        this.responseController = new ResponsePlaybackController(this, resourceLock, dispatcher, self, holder, new AiManagerBinder(this));
        this.audioPipeline = new AiAudioPipeline(this, resourceLock, dispatcher, self, cleanupGate, self, new TranslationCallbacks(this, 10));
        this.commandHandler = new AnswerDispatcher(this, dispatcher, self, new AiManagerLink(this));
        this.visionBinder = new VisionSessionBinder(stateLock, resourceLock, self, new VisionCallbackGuard(this));
    }

    public static AIManager getInstance() {
        return AiManagerInstanceHolder.aiManager;
    }

    /**
     * Takes one hold of the resource lock unless an ASR error cleanup starts meanwhile or the wait
     * times out; source names the caller in the log.
     */
    public boolean tryAcquireResourceLock(String source) {
        return cleanupGate.acquireLock(cleanupGate.getCleanupEpoch(), RESOURCE_LOCK_TIMEOUT_MS, source, resourceLock);
    }

    /**
     * True with one hold of the resource lock when generation is the current, active session;
     * release gives the hold back.
     */
    public static boolean acquireForGeneration(AIManager manager, long generation) {
        if (!manager.tryAcquireResourceLock("generation " + generation)) {
            return false;
        }
        if (!manager.isSessionActive(generation)) {
            manager.resourceLock.unlock();
            return false;
        }
        manager.resourceLockHolds++;
        return true;
    }

    public static void release(AIManager manager) {
        manager.resourceLockHolds--;
        manager.resourceLock.unlock();
    }

    /** Ends the session of generation if it is still the current one. */
    public static void finishGeneration(AIManager manager, long generation) {
        synchronized (manager.stateLock) {
            if (manager.sessionGeneration == generation && manager.sessionActive) {
                manager.sessionActive = false;
                CommonHelpers.logVerbose("AI session finished: generation=" + generation);
            }
        }
    }

    public long currentGeneration() {
        synchronized (stateLock) {
            return sessionGeneration;
        }
    }

    public boolean isCurrentGeneration(long generation) {
        synchronized (stateLock) {
            return sessionGeneration == generation;
        }
    }

    public boolean isSessionActive(long generation) {
        synchronized (stateLock) {
            return sessionActive && sessionGeneration == generation;
        }
    }

    public boolean isAIChatInProgress() {
        synchronized (stateLock) {
            return sessionActive;
        }
    }

    /** Audio may go to the ASR unless an ASR error cleanup is running. */
    public boolean canSendAudio(String source) {
        if (cleanupGate.getCleanupEpoch() != -1L) {
            return true;
        }
        CommonHelpers.logVerbose("AI audio refused during cleanup: source=" + source);
        return false;
    }

    /** The glasses stopped their audio: accepted only for the current, active session. */
    public boolean beginAudioStop(long generation) {
        boolean accepted = isSessionActive(generation);
        CommonHelpers.logVerbose("AudioStop: generation=" + generation + ", accepted=" + accepted);
        return accepted;
    }

    /**
     * Starts a new session for the glasses' audio: false, and nothing changes, without a network.
     * The previous response, audio input and ASR connection end first (CallbackAdapter's
     * startAiSession does it).
     */
    public boolean prepareForNewAudioSession() {
        return new CallbackAdapter(this, 0).startAiSession("new AI session");
    }

    /** An Opus frame from the glasses; frame 0 starts the decode stream of the session. */
    public void parseAudio(AudioFrame frame) {
        if (audioPipeline.onAudioFrame(frame)) {
            return;
        }
        if (!isSessionActive(currentGeneration())) {
            audioPipeline.logDroppedFrame("no active AI session");
            return;
        }
        OpusManager opus = (OpusManager) audioPipeline.opusContext.owner;
        if (!opus.isDecodeStream() && !audioPipeline.startDecodeStream2(new PacketTracker(OPUS_PACKET_SIZE, DeviceManager.getInstance().getSession()))) {
            return;
        }
        opus.writeAudioStream(frame.getData().toByteArray());
    }

    /**
     * PCM from glasses that decode their own audio (BK); the session's first opens its ASR
     * connection (startDecodeStream2), as the first Opus frame does.
     */
    public void parsePcmAudio(byte[] pcm) {
        if (isSessionActive(currentGeneration()) && !((OpusManager) audioPipeline.opusContext.owner).isDecodeStream()) {
            audioPipeline.startDecodeStream2(new PacketTracker(OPUS_PACKET_SIZE, DeviceManager.getInstance().getSession()));
        }
        audioPipeline.sendAudioToAsr(pcm, currentGeneration(), null);
    }

    public void parseAudioAction(AudioCtrl audioCtrl) {
        AudioCtrl.AudioAction action = audioCtrl.getAction();
        CommonHelpers.logVerbose("parseAudioAction: " + action);
        switch (action) {
            case AudioDnsStreamStart:
                prepareForNewAudioSession();
                break;
            case AudioDnsStreamStop: {
                // The stop drains what is queued to the ASR before the session waits for its result.
                PacketTracker tracker = audioPipeline.decodeRequest;
                if (tracker == null) {
                    tracker = new PacketTracker(OPUS_PACKET_SIZE, DeviceManager.getInstance().getSession());
                    tracker.lastSeq = currentGeneration();
                }
                audioPipeline.beginDrain(tracker);
                break;
            }
            case AudioDnsStreamPause:
                audioPipeline.stopAudioInput();
                break;
            case AudioCancel:
                exitFromDevice();
                break;
            default:
                break;
        }
    }

    public void addAIListeningStateListener(CRPAIListeningStateListener listener) {
        asrSessionManager.listeners.add(listener);
    }

    public void removeAIListeningStateListener(CRPAIListeningStateListener listener) {
        asrSessionManager.listeners.remove(listener);
    }

    /** Whether the assistant is listening for a query now. */
    public boolean isUserListening() {
        synchronized (this) {
            return asrSessionManager.listening;
        }
    }

    public void setAiStatusSender(PlaybackCallback sender) {
        statusSender = sender;
    }

    /** Back to the default sender, unless another one replaced sender meanwhile. */
    public void resetAiStatusSender(PlaybackCallback sender) {
        if (statusSender == sender) {
            statusSender = AiStatusSender.INSTANCE;
        }
    }

    public PlaybackCallback currentPlaybackCallback() {
        return statusSender;
    }

    public void sendResponseStateMessage(FlowStatus.FlowStatusType type) {
        CommonHelpers.logVerbose("sendResponseStateMessage: " + type);
        statusSender.setAsrIdleReason(type);
    }

    /** Tells the glasses that the AI chat is over. */
    public void sendASRMsg() {
        CommonHelpers.logVerbose("sendExitAIChat");
        statusSender.onPlaybackDone();
    }

    /** Whether the glasses may be interrupted while they play an answer. */
    public void sendAiReplyMode(boolean uninterruptible) {
        statusSender.onAudioState(uninterruptible);
    }

    public AnswerDispatcher getMusicController() {
        return commandHandler;
    }

    public void stopCurrentResponse() {
        responseController.stopResponsePlaybackOnly("new response", false);
    }

    public void stopResponsePlaybackForGallaLinReminder() {
        responseController.stopResponsePlaybackOnly("gallalin reminder", false);
    }

    /** The user ends the AI chat on the phone; the glasses are told. */
    public void exit() {
        endSession("exit", true);
    }

    /** The glasses ended the AI chat themselves. */
    public void exitFromDevice() {
        endSession("device exit", false);
    }

    private void endSession(String reason, boolean notifyDevice) {
        long generation;
        synchronized (stateLock) {
            generation = sessionGeneration;
            sessionActive = false;
        }
        CommonHelpers.logVerbose("AI exit: reason=" + reason + ", generation=" + generation);
        responseController.stopResponsePlaybackOnly(reason, false);
        audioPipeline.cancelDrain(reason);
        audioPipeline.stopAudioInput();
        asrSessionManager.cancelConnectionTimeout(reason);
        asrSessionManager.closeAsrConnection();
        asrSessionManager.resetListening();
        commandHandler.clearMemoryPrompt();
        commandHandler.cancelMusicControl();
        if (notifyDevice) {
            statusSender.onPlaybackStopped();
        }
    }
}
