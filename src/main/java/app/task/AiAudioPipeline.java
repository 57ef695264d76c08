/*
 * Holds early glasses audio, starts Opus decoding and the ASR connection, and feeds decoded PCM to
 * ASR for the current AI generation. onAudioFrame buffers the first frames of a MY device session
 * in a PendingRequest until credentials appear or a 2000 ms timeout fires. startDecodeStream2 ties
 * the decode stream and the ASR client listener to one generation. sendAudioToAsr queues chunks
 * and flushes them through the noise reducer while ASR is ready. Stopping runs beginDrain,
 * startDrain, checkDrainResult and completeDrain, guarded by drainState epochs, with timeouts
 * posted on the shared Handler.
 */
package app.task;

import android.os.Handler;
import android.os.SystemClock;

import app.asr.AsrClient;
import app.avi.util.CommonHelpers;
import app.bridge2.BridgeAdapter;
import app.bridge3.CallbackHub;
import app.callback.DispatchRunnable;
import app.command.DeviceManager;
import app.command.DeviceSession;
import app.command.DeviceType;
import app.db.dao.ActionTask;
import app.firmware.ota.TranslationCallbacks;
import app.util4.ImageBackupUtils;
import auth.AuthParams;
import auth.AuthManager;
import auth.SharedHolder;
import codec.ByteCodec;
import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.protos.AudioFrame;
import glasses.callbacks.CallbackHandler;
import library.ActionCallback;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public final class AiAudioPipeline {
    /**
     * Reused for every full frame of tail silence in startDrain; its log counts 51200 bytes as
     * 1600 ms, so one 640-byte frame is 20 ms.
     */
    public static final byte[] silenceFrame = new byte[640];
    public static final byte[] spareSilenceFrame = new byte[640];
    public final AIManager ai;
    public final ReentrantLock lock;
    public final Handler handler;
    public final BridgeAdapter aiContext;
    public final ByteCodec noiseReducer;
    public final ActionCallback opusContext;
    /**
     * PCM chunks waiting for ASR, oldest first; a chunk leaves the head only after it has been
     * sent or the noise reducer returned nothing for it.
     */
    public final ArrayList audioQueue;

    public final TranslationCallbacks asrSession;
    public final AiSessionReleaseGate runner;
    /**
     * Both epochs hold the generation of a drain in progress and -1 means none: sessionEpoch
     * blocks new input in sendAudioToAsr, and cleanupEpoch lets startDrain, checkDrainResult and
     * completeDrain act.
     */
    public final AdmissionEpochs drainState;
    public final BridgeAdapter deviceContext;
    /**
     * Frames held while waiting for AI init; null when no wait is running.
     */
    public PendingRequest pendingInit;
    public long initGeneration;
    public AuthStateForwarder initWaitTask;
    public AudioInitTask initTimeoutTask;
    public DispatchRunnable readyTimeoutTask;
    public VisionAudioProtection protectionState;
    public AudioStopTimeoutTask stopTimeoutTask;
    /**
     * Raised on every cancel and schedule of a stop timeout, and each new AudioStopTimeoutTask
     * receives the value current at creation.
     */
    public volatile long generationCounter;

    /**
     * Wall-clock time of the last drop log, used to throttle logDroppedFrame.
     */
    public long lastDropLogMs;
    public volatile boolean initWaitDone;
    /**
     * The PacketTracker whose packets sendAudioToAsr counts; clearReadyTimeout sets it back to
     * null.
     */
    public volatile PacketTracker decodeRequest;
    public volatile boolean decodeDisabled;
    public volatile boolean needsReset;
    /**
     * Uses ActionTask(2) as the noise reducer when the debug config flag is on and
     * CallbackHandler(1) otherwise. If OpusManager construction throws, the exception is printed
     * and the ActionCallback gets a null owner.
     */
    public AiAudioPipeline(AIManager ai, ReentrantLock lock, Handler handler, BridgeAdapter aiContext, AiSessionReleaseGate runner, BridgeAdapter deviceContext, TranslationCallbacks asrSession) {
        boolean bl = AiRuntime.controller.config.debug;
        CommonHelpers.logVerbose("enableNR: " + bl);
        ByteCodec l3 = bl ? new ActionTask(2) : new CallbackHandler(1);

        ActionCallback actionCallback;
        OpusManager opusManager = null;
        try {
            opusManager = new OpusManager();
        }
        catch (OpusException opusException) {
            opusException.printStackTrace();
        }
        actionCallback = new ActionCallback(opusManager, 1);
        ArrayList<byte[]> arrayList = new ArrayList<byte[]>();
        this.audioQueue = arrayList;
        AdmissionEpochs admissionEpochs = new AdmissionEpochs();
        // -1 in both epochs means no drain is running.
        admissionEpochs.sessionEpoch = -1L;
        admissionEpochs.cleanupEpoch = -1L;
        this.drainState = admissionEpochs;

        this.ai = ai;
        this.lock = lock;
        this.handler = handler;
        this.aiContext = aiContext;
        this.runner = runner;
        this.deviceContext = deviceContext;
        this.asrSession = asrSession;
        this.noiseReducer = l3;
        this.opusContext = actionCallback;

    }

    /**
     * Returns false only when no init wait is pending, so the caller handles the frame itself.
     * True means the frame was buffered or the wait was ended.
     */
    public final boolean onAudioFrame(AudioFrame aiFrame) {
        DeviceSession deviceSession2 = DeviceManager.getInstance().getSession();
        PendingRequest current = this.pendingInit;
        // A pending wait is dropped when the device session changes, the AI generation moves on,
        // or a new stream restarts at frame index 0.
        if (current != null && (current.owner != deviceSession2 || this.initGeneration != this.ai.currentGeneration() || aiFrame.getFrameIndex() == 0)) {
            this.clearInitWait("session_replaced");
            this.needsReset = true;
        }
        // first frame of a MY device session while AI is not ready yet: start buffering until init completes
        if (this.pendingInit == null && aiFrame.getFrameIndex() == 0 && deviceSession2 != null && deviceSession2.getDeviceType() == DeviceType.DEVICE_MY) {
            AuthManager authManager = SharedHolder.instance;
            // A wait starts only with no credentials yet, decoding not disabled, no decode stream
            // running and no active session for the current generation.
            if (!authManager.hasCredentials() && !this.decodeDisabled && !((OpusManager)this.opusContext.owner).isDecodeStream()) {
                AIManager aiManager = this.ai;
                long generation = aiManager.currentGeneration();
                if (!aiManager.isSessionActive(generation)) {
                    PendingRequest request = new PendingRequest(deviceSession2, SystemClock.elapsedRealtime());
                    this.pendingInit = request;
                    this.initGeneration = this.ai.currentGeneration();
                    this.needsReset = true;
                    this.initWaitDone = false;
                    // The auth listener and the 2000 ms timeout both belong to this request, and
                    // clearInitWait removes both.
                    AuthStateForwarder forwarder = this.initWaitTask = new AuthStateForwarder(this, request);
                    this.initTimeoutTask = new AudioInitTask(this, request, 0);
                    authManager.addListener(forwarder);
                    this.handler.postDelayed((Runnable)this.initTimeoutTask, 2000L);
                    CommonHelpers.logVerbose("MY AI init wait started: generation=" + this.ai.currentGeneration() + ", timeoutMs=" + 2000);
                }
            }
        }
        PendingRequest pendingInit = this.pendingInit;
        if (pendingInit == null) {
            return false;
        }
        // If the owner or time check fails, control falls through to the clear at the end.
        if (pendingInit.isSameOwnerWithinWindow(deviceSession2, SystemClock.elapsedRealtime())) {
            byte[] z = aiFrame.getData().toByteArray();
            if (!pendingInit.flushed) {
                // A cancelled request stops taking frames, but the credential check below still
                // runs.
                if (!pendingInit.cancelled) {
                    if (z == null || z.length == 0) {
                        this.clearInitWait("timeout_or_capacity");
                        this.needsReset = true;
                        return true;
                    }
                    // buffer at most 256 frames / 32 KB while waiting for init
                    if (pendingInit.items.size() >= 256 || z.length > 32768 - pendingInit.retries) {
                        this.clearInitWait("timeout_or_capacity");
                        this.needsReset = true;
                        return true;
                    }
                    pendingInit.items.add(z.clone());
                    pendingInit.retries += z.length;
                }
                // While credentials are present, every frame submits another AudioInitTask of kind
                // 1 through runner.
                if (SharedHolder.instance.hasCredentials()) {
                    Runnable initTask = new AudioInitTask(this, pendingInit, 1);
                    this.runner.submitCleanup(initTask);
                }
                return true;
            }
        }
        this.clearInitWait("timeout_or_capacity");
        this.needsReset = true;
        return true;
    }

    /**
     * Does nothing when no epoch is set and no stop timeout exists. The log prefers sessionEpoch
     * and falls back to cleanupEpoch.
     */
    public final void cancelDrain(String string) {
        long l;
        long l2 = this.drainState.sessionEpoch;
        if (l2 < 0L && this.drainState.cleanupEpoch < 0L && this.stopTimeoutTask == null) {
            return;
        }
        l2 = this.drainState.sessionEpoch;
        if (l2 >= 0L) {
            l = l2;
        } else {
            l = this.drainState.cleanupEpoch;
        }
        this.drainState.sessionEpoch = -1L;
        this.drainState.cleanupEpoch = -1L;
        this.drainState.active = false;
        this.drainState.stopped = false;
        this.cancelStopTimeout();
        CommonHelpers.logVerbose("AudioStop drain canceled: generation=" + l + ", reason=" + string);
    }

    /**
     * The counter is raised even when no task exists, so the next scheduled task always gets a new
     * value.
     */
    public final void cancelStopTimeout() {
        this.generationCounter = 1L + this.generationCounter;
        AudioStopTimeoutTask task = this.stopTimeoutTask;
        if (task == null) return;
        this.handler.removeCallbacks(task);
        this.stopTimeoutTask = null;
    }

    /**
     * Can be called repeatedly: each step checks for null first. Buffered frames are discarded and
     * the byte total is reset.
     */
    public final void clearInitWait(String string) {
        AudioInitTask audioInitTask;
        AuthStateForwarder authStateForwarder;
        if (this.pendingInit != null) {
            CommonHelpers.logVerbose("MY AI init wait cleared: generation=" + this.ai.currentGeneration() + ", elapsedMs=" + (SystemClock.elapsedRealtime() - this.pendingInit.startTime) + ", reason=" + string);
            PendingRequest request = this.pendingInit;
            request.flushed = true;
            request.items.clear();
            request.retries = 0;
            this.pendingInit = null;
        }
        if ((audioInitTask = this.initTimeoutTask) != null) {
            this.handler.removeCallbacks((Runnable)audioInitTask);
        }
        this.initTimeoutTask = null;
        if ((authStateForwarder = this.initWaitTask) != null) {
            AuthManager authManager = SharedHolder.instance;
            // Listener removal is done under AuthParams.lock.
            synchronized (AuthParams.lock) {
                authManager.listeners.remove(authStateForwarder);
            }
            this.initWaitTask = null;
        }
    }

    /**
     * Also forgets decodeRequest, so later packets are no longer counted in sendAudioToAsr.
     */
    public final void clearReadyTimeout() {
        this.decodeRequest = null;
        DispatchRunnable task = this.readyTimeoutTask;
        if (task != null) {
            this.handler.removeCallbacks((Runnable)task);
        }
        this.readyTimeoutTask = null;
    }

    /**
     * Acts only when l is still the cleanup epoch. sessionEpoch is left set, so non-empty input
     * for that generation stays blocked afterwards.
     */
    public final void completeDrain(long l, String string) {
        if (!this.drainState.isCleanupEpoch(l)) return;
        this.drainState.cleanupEpoch = -1L;
        this.drainState.active = false;
        this.drainState.stopped = false;
        this.cancelStopTimeout();
        CommonHelpers.logVerbose("AudioStop drain completed: generation=" + l + ", reason=" + string);
    }

    /**
     * Stops input first (protection, init wait, ready timeout, decode stream). The tail silence is
     * queued once per drain because active guards it. The 5000 ms "asr_init" timeout is armed
     * before the first flush attempt.
     */
    public final void startDrain(long l) {
        this.stopAudioInput();
        if (!this.drainState.isCleanupEpoch(l)) return;
        CommonHelpers.logVerbose("AudioStop drain started: generation=" + l + ", asrConnected=" + this.asrSession.isAiReady() + ", queuedAudio=" + this.audioQueue.size());
        if (this.drainState.isCleanupEpoch(l) && !this.drainState.active) {
            this.drainState.active = true;
            // 51200 bytes of silence pushed in 640-byte frames
            int n = 51200;
            while (n > 0) {
                int n2 = Math.min(640, n);
                this.audioQueue.add(n2 == 640 ? silenceFrame : new byte[n2]);
                n -= n2;
            }
            CommonHelpers.logVerbose("AudioStop tail silence queued: generation=" + l + ", silenceMs=" + 1600 + ", queuedAudio=" + this.audioQueue.size());
        }
        this.scheduleStopTimeout(l, 5000L, "asr_init");
        this.checkDrainResult(l);
    }

    /**
     * Waits silently while ASR is not ready. Once a flush with null data empties the queue, the
     * timeout is replaced by a 3000 ms "result" phase, and stopped keeps this from happening
     * twice.
     */
    public final void checkDrainResult(long l) {
        if (!this.drainState.isCleanupEpoch(l)) return;
        if (!this.asrSession.isAiReady()) return;
        boolean bl = this.sendAudioToAsr((byte[])null, l, (PacketTracker)null);
        if (!bl) return;
        if (this.drainState.isCleanupEpoch(l) && this.drainState.active && !this.drainState.stopped) {
            this.drainState.stopped = true;
            this.scheduleStopTimeout(l, 3000L, "result");
        }
    }

    /**
     * Returns true at once if a stream is already running. It returns false when decoding is
     * disabled or the device context is not ready.
     */
    public final boolean startDecodeStream2(PacketTracker packetTracker) {
        if (((OpusManager)this.opusContext.owner).isDecodeStream()) {
            return true;
        }
        if (this.decodeDisabled) return false;
        if (!this.deviceContext.checkReady("start audio decode")) return false;
        long l = this.ai.currentGeneration();
        if (packetTracker != null) {
            // The tracker records the generation it started under; beginDrain later uses it as the
            // drain epoch.
            packetTracker.lastSeq = l;
            this.decodeRequest = packetTracker;
        }
        ActionCallback opusContext = this.opusContext;
        long l2 = l;
        AudioTaskDispatcher audioTaskDispatcher = new AudioTaskDispatcher(this, l2, packetTracker, 0);
        // Decode output reaches AudioTaskDispatcher through a CallbackHub, both bound to
        // generation l2.
        CallbackHub callbackHub = new CallbackHub(audioTaskDispatcher, 1);
        ((OpusManager)opusContext.owner).startDecodeStream(callbackHub);
        AIManager aIManager = this.ai;
        AsrConnectionCallback asrConnectionCallback = new AsrConnectionCallback(aIManager, l2);
        AsrSessionManager sessionManager = aIManager.asrSessionManager;
        AsrClient asrClient = sessionManager.sessionHolder;
        // The listener and the connection timeout are set before connect, so callbacks and the
        // timeout carry the same generation.
        asrClient.listener = asrConnectionCallback;
        sessionManager.scheduleConnectionTimeout(l2, false);
        asrClient.connect(false);
        return true;
    }

    /**
     * Logs at most once per second under the ai monitor. Drops at 0, 400 and 1200 ms log only at 0
     * and 1200.
     */
    public final void logDroppedFrame(String string) {
        AIManager aIManager = this.ai;
        synchronized (aIManager) {
            long l = System.currentTimeMillis();
            if (l - this.lastDropLogMs < 1000L) {
                return;
            }
            this.lastDropLogMs = l;
            CommonHelpers.logDebug("drop AI audio frame: " + string);
        }
    }

    /**
     * Replaces any earlier stop timeout. The task gets the new counter value l3, the drain
     * generation l and the phase name.
     */
    public final void scheduleStopTimeout(long l, long l2, String string) {
        this.cancelStopTimeout();
        long l3 = this.generationCounter = 1L + this.generationCounter;
        AudioStopTimeoutTask task = this.stopTimeoutTask = new AudioStopTimeoutTask(this, l3, l, string, l2);
        this.handler.postDelayed(task, l2);
        CommonHelpers.logVerbose("AudioStop waiting ASR result: generation=" + l + ", phase=" + string + ", timeoutMs=" + l2);
    }

    /**
     * Returns true only when ASR is ready and the queue is fully flushed. A null or empty byArray
     * only flushes, which is how checkDrainResult calls it.
     */
    public final boolean sendAudioToAsr(byte[] byArray, long l, PacketTracker packetTracker) {
        if (!this.ai.canSendAudio("asr_send")) {
            this.logDroppedFrame("ASR error cleanup in progress");
            return false;
        }
        this.lock.lock();
        try {
            if (!this.ai.isSessionActive(l)) {
                return false;
            }
            // once the stop drain of this generation started, only the paused decode request may still feed audio
            if (!ImageBackupUtils.isNullOrEmpty(byArray) && this.drainState.isSessionEpoch(l)
                    && !(packetTracker != null && this.decodeRequest == packetTracker && packetTracker.paused)) {
                this.logDroppedFrame("AudioStop drain stopped audio input");
                return false;
            }
            if (!ImageBackupUtils.isNullOrEmpty(byArray)) {
                // Trims before adding, so the queue peaks at 1001 entries: 1001 → remove → 1000 →
                // add → 1001.
                if (this.audioQueue.size() > 1000) {
                    CommonHelpers.logVerbose("sendASR: audioArrayList size > MAX_AUDIO_QUEUE_SIZE, remove first");
                    this.audioQueue.remove(0);
                }
                this.audioQueue.add(byArray);
                if (packetTracker != null && this.decodeRequest == packetTracker) {
                    packetTracker.packetCount.incrementAndGet();
                    // After the tracker is closed, each further counted packet submits another
                    // ActionRunnable cleanup.
                    if (packetTracker.closed) {
                        this.runner.submitCleanup(new ActionRunnable(0, this, packetTracker, false));
                    }
                }
            }
            CommonHelpers.logVerbose("asrConnected: " + this.asrSession.isAiReady());
            if (this.asrSession.isAiReady()) {
                while (!this.audioQueue.isEmpty()) {
                    byte[] byArray2 = (byte[]) this.audioQueue.get(0);
                    byArray2 = this.noiseReducer.transform(byArray2);
                    if (!ImageBackupUtils.isNullOrEmpty(byArray2)) {
                        boolean bl3;
                        AsrClient asrClient = ((AIManager)this.asrSession.target).asrSessionManager.sessionHolder;
                        synchronized (asrClient) {
                            bl3 = asrClient.sendAudio(byArray2, true);
                        }
                        // The failed chunk stays at the head for the next flush, and the
                        // reconnecting flag is cleared.
                        if (!bl3) {
                            ((AIManager)this.asrSession.target).asrSessionManager.reconnecting = false;
                            return false;
                        }
                        VisionAudioProtection protection = this.protectionState;
                        // The protection timestamp is refreshed only for sends of its own
                        // generation.
                        if (protection != null && protection.generation == l) {
                            protection.lastSendMs = SystemClock.elapsedRealtime();
                        }
                    }
                    this.audioQueue.remove(0);
                }
            }
            return this.asrSession.isAiReady() && this.audioQueue.isEmpty();
        }
        finally {
            this.lock.unlock();
        }
    }

    /**
     * Ends protection, clears the init wait and ready timeout, stops decoding, re-enables decoding
     * and closes the PCM dump stream.
     */
    public final void stopAudioInput() {
        this.endVisionProtectionSafely("audio input stopped");
        this.clearInitWait("stop_decode");
        this.clearReadyTimeout();
        ((OpusManager)this.opusContext.owner).stopDecodeStream();
        this.decodeDisabled = false;
        com.bumptech.glide.MediaExportHelpers.closePcmDumpStream();
    }

    public final void endVisionProtectionSafely(String string) {
        ReentrantLock reentrantLock = this.lock;
        reentrantLock.lock();
        try {
            this.endVisionProtection(string);
            return;
        }
        finally {
            reentrantLock.unlock();
        }
    }

    /**
     * The caller must hold lock, as endVisionProtectionSafely does. The field is cleared before
     * its timeout is removed.
     */
    public final void endVisionProtection(String string) {
        if (this.protectionState == null) {
            return;
        }
        VisionAudioProtection visionAudioProtection = this.protectionState;
        this.protectionState = null;
        this.handler.removeCallbacks((Runnable)visionAudioProtection.timeoutTask);
        CommonHelpers.logVerbose("MY vision audio protection ended: generation=" + visionAudioProtection.generation + ", request=" + visionAudioProtection.request + ", reason=" + string + ", silenceBytes=" + visionAudioProtection.silenceBytes + ", maxTickIntervalMs=" + visionAudioProtection.maxTickIntervalMs);
    }

    /**
     * Ignored for a tracker that is already closed. paused records whether beginAudioStop accepted
     * the stop, and only then are both epochs set to the tracker's generation. The 5000 ms ready
     * timeout and the cleanup are posted either way.
     */
    public final void beginDrain(PacketTracker packetTracker) {
        if (packetTracker.closed) return;
        boolean bl = this.ai.beginAudioStop(packetTracker.lastSeq);
        // Only the first close of the tracker records paused.
        if (!packetTracker.closed) {
            packetTracker.paused = bl;
            packetTracker.closed = true;
        }
        if (packetTracker.paused) {
            AdmissionEpochs admissionEpochs = this.drainState;
            AdmissionEpochs admissionEpochs2 = this.drainState;
            admissionEpochs2.cleanupEpoch = packetTracker.lastSeq;
            admissionEpochs.sessionEpoch = admissionEpochs2.cleanupEpoch;
            this.drainState.active = false;
            this.drainState.stopped = false;
        }
        DispatchRunnable readyTimeout = this.readyTimeoutTask = new DispatchRunnable(4, this, packetTracker);
        this.handler.postDelayed((Runnable)readyTimeout, 5000L);
        Runnable cleanupTask = new ActionRunnable(0, this, packetTracker, false);
        this.runner.submitCleanup(cleanupTask);
    }
}
