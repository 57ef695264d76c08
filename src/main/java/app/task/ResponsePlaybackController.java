/*
 * Coordinates playback of one AI response at a time. A CallbackBinding, changed only while holding
 * the AIManager monitor, tracks the current generation (sessionId), an epoch counter, a response
 * counter (startedAt) and whether completion was already claimed. startResponse records a new
 * generation, submitResponse starts a TtsSession whose output goes to an AudioQueuePlayer, and
 * appendSentence feeds it streamed text. Completion is reported either by onPlaybackTerminal or by
 * sendCompletion. Stop and invalidate paths bump the epoch and clear the target, so a terminal
 * event that arrives later fails matchesRequest and is dropped.
 */
package app.task;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import app.avi.util.CommonHelpers;
import app.bridge2.BridgeAdapter;
import app.delegate.DelegateHolder;
import app.media2.PlayerRef;
import app.util4.ImageBackupUtils;
import audio.AudioQueuePlayer;
import com.dravelio.glasses.R;
import com.dravelio.glasses.ai.AIManager;
import com.dravelio.glasses.conn.protos.FlowStatus;
import storage.StorageDirs;
import tts.TtsSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public final class ResponsePlaybackController {
    public final AIManager aiManager;
    /**
     * Per-response bookkeeping. sessionId starts at -1, so claimGeneration returns -1 until
     * startResponse stores a real generation.
     */
    public final CallbackBinding playbackState;
    /**
     * Written only while holding the aiManager monitor in this class.
     */
    public boolean suspended;
    public final BridgeAdapter aiSession;
    public final ReentrantLock lock;
    public final TtsSession ttsEngine;
    public final AudioQueuePlayer audioPlayer;
    /**
     * Incremented on every submit and on every stop. The value taken at submit goes into that
     * TtsCallback, so a later stop moves this counter past it.
     */
    public final AtomicLong generation;
    public final AiManagerBinder dispatcher;
    public final AiManagerHolder sessionSource;
    public final Handler handler;
    /**
     * Cleared without its own lock in cancelPendingTimeout. Every caller in this class that
     * reaches it holds the aiManager monitor.
     */
    public Runnable pendingTimeout;

    /**
     * Gives the TTS session a PlayerRef over the same AudioQueuePlayer and registers a
     * DelegateHolder over this controller as the player's listener.
     */
    public ResponsePlaybackController(AIManager m, ReentrantLock l, Handler h, BridgeAdapter b, AiManagerHolder s, AiManagerBinder d) {
        TtsSession t = new TtsSession();
        AudioQueuePlayer a = new AudioQueuePlayer();
        AtomicLong g = new AtomicLong();
        CallbackBinding state = new CallbackBinding();
        state.sessionId = -1L;
        playbackState = state;
        this.suspended = false;
        this.aiManager = m;
        this.lock = l;
        this.handler = h;
        this.aiSession = b;
        this.sessionSource = s;
        dispatcher = d;
        ttsEngine = t;
        audioPlayer = a;
        a.setListener(new DelegateHolder(this, 1));
        t.connectionState = new PlayerRef(a, 1);
        generation = g;
    }

    /**
     * Copies a locale-dependent raw prompt into the cache directory as "<millis>.mp3". Returns the
     * absolute path, or null when an IOException occurs while copying.
     */
    public static String copyLocalizedPromptAudio() {
        File dir = new File(StorageDirs.getCacheDirPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the wall clock, so two calls in the same millisecond write to the
        // same file.
        File file = new File(dir, System.currentTimeMillis() + ".mp3");
        Locale.Category category = Locale.Category.DISPLAY;
        String language = Locale.getDefault(category).getLanguage();
        int resId;
        // Only a display language ending in "zh" reaches the country checks. For example, language
        // "en" selects prompt_audio directly.
        if (!TextUtils.isEmpty(language) && language.endsWith("zh")) {
            String language1 = Locale.getDefault(category).getLanguage();
            if (!TextUtils.isEmpty(language1) && language1.endsWith("zh")) {
                Locale locale = Locale.getDefault(category);
                String country = locale.getCountry();
                // Only the mainland Chinese locale uses the second raw resource
                if (TextUtils.equals(locale.getDisplayCountry(), "\u4e2d\u570b") || !TextUtils.equals(country, "CN")) {
                    resId = R.raw.prompt_audio;
                } else {
                    resId = R.raw.prompt_audio_zh;
                }
            } else {
                resId = R.raw.prompt_audio_zh;
            }
        } else {
            resId = R.raw.prompt_audio;
        }
        Context context = ImageBackupUtils.appContext;
        String absolutePath = file.getAbsolutePath();
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resId);
            fileOutputStream = new FileOutputStream(new File(absolutePath));
            // Copies in 4096-byte chunks until read returns -1.
            byte[] buffer = new byte[4096];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        } catch (Throwable th) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            throw th;
        }
        // On success, a close failure is only logged and the path is still returned.
        try {
            inputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Runs under the TtsSession monitor. Text is ignored once the session is cancelled or
     * complete, or when the text is empty.
     */
    public final void appendSentence(String str) {
        TtsSession tts = this.ttsEngine;
        synchronized (tts) {
            if (!tts.cancelled && !tts.complete && !TextUtils.isEmpty(str)) {
                String consumeCompleteSentences = tts.consumeCompleteSentences(str);
                StringBuilder sb = new StringBuilder();
                sb.append("tts sentence: ");
                sb.append(TtsSession.describeText(consumeCompleteSentences));
                CommonHelpers.logVerbose(sb.toString());
                if (!TextUtils.isEmpty(consumeCompleteSentences)) {
                    tts.sentenceBuffer.append(consumeCompleteSentences);
                    // The buffered sentences go to enqueueText only when canFlushPending allows
                    // it. The buffer is then emptied so the same text is not queued twice.
                    if (tts.canFlushPending() && tts.sentenceBuffer.length() > 0) {
                        tts.enqueueText(tts.sentenceBuffer.toString());
                        tts.sentenceBuffer.setLength(0);
                    }
                    // Asks for the next chunk when text is queued and either nothing has been
                    // requested yet, or the session is still open with exactly one item waiting.
                    // Example: the first sentence queued with flushed false sets flushed and
                    // requests a chunk.
                    if (!tts.textQueue.isEmpty() && (!tts.flushed || (!tts.complete && tts.textQueue.size() == 1))) {
                        tts.flushed = true;
                        tts.requestNextChunk();
                    }
                }
            }
        }
    }

    /**
     * Bumping the epoch and clearing the target under the monitor makes any terminal built for the
     * old epoch fail matchesRequest. The pending timeout is then cancelled with str as the logged
     * reason.
     */
    public final void invalidateResponse(String str) {
        AIManager manager = this.aiManager;
        synchronized (manager) {
            CallbackBinding state = this.playbackState;
            state.epoch += 1L;
            state.target = null;
            cancelPendingTimeout(str);
        }
    }

    /**
     * Reports the end of TTS playback for one generation. If the session cannot be acquired for
     * that generation, a still-matching terminal only invalidates the state and nothing is
     * dispatched. In that path stopAiManager is not called.
     */
    public final void onPlaybackTerminal(PlaybackTerminal terminal) {
        BridgeAdapter session = this.aiSession;
        if (!AIManager.acquireForGeneration((AIManager) session.target, terminal.generation)) {
            synchronized (this.aiManager) {
                PlaybackCallback current = this.sessionSource.manager.currentPlaybackCallback();
                if (this.playbackState.matchesRequest(terminal, current)) {
                    this.pendingTimeout = null;
                    CallbackBinding state = this.playbackState;
                    state.epoch += 1L;
                    state.target = null;
                    CommonHelpers.logVerbose("TTS playback terminal canceled: generation=" + terminal.generation + ", responseEpoch=" + terminal.responseEpoch
                            + ", reason=AI session changed");
                    return;
                }
            }
            return;
        }
        // Set only after the terminal matched and the state was consumed. Only then does
        // finishGeneration run in the finally block.
        boolean sessionReleased = false;
        try {
            AIManager manager = this.aiManager;
            synchronized (manager) {
                CallbackBinding state = this.playbackState;
                PlaybackCallback current = this.sessionSource.manager.currentPlaybackCallback();
                // A terminal whose epoch or callback no longer matches, for example after
                // invalidateResponse, is logged and ignored. The finally block still stops the
                // session.
                if (!state.matchesRequest(terminal, current)) {
                    CommonHelpers.logVerbose("TTS playback terminal stale: generation=" + terminal.generation + ", responseEpoch=" + terminal.responseEpoch);
                    return;
                }
                state.target = null;
                state.epoch += 1L;
                this.pendingTimeout = null;
                sessionReleased = true;
            }
            // The message is sent outside the monitor, after the state was cleared, so a second
            // identical terminal is treated as stale.
            FlowStatus.FlowStatusType type = FlowStatus.FlowStatusType.FlowStatusComplete;
            CommonHelpers.logVerbose("sendResponseStateMessage: " + type);
            terminal.callback.setAsrIdleReason(type);
            this.dispatcher.manager.sendASRMsg();
            CommonHelpers.logVerbose("TTS playback terminal dispatched: generation=" + terminal.generation + ", responseEpoch=" + terminal.responseEpoch + ", elapsedMs=" + (SystemClock.elapsedRealtime() - terminal.startedAtMs));
        } finally {
            // stopAiManager runs on every path after a successful acquire, including the stale
            // return.
            if (sessionReleased) AIManager.finishGeneration(this.dispatcher.manager, terminal.generation);
            session.stopAiManager();
        }
    }

    public final void markSuspended() {
        AIManager manager = this.aiManager;
        synchronized (manager) {
            this.suspended = true;
        }
    }

    /**
     * Returns sessionId the first time after startResponse and -1 on later calls until
     * startResponse resets active. Example: after startResponse(7) the first call returns 7 and
     * the second returns -1.
     */
    public final long claimGeneration() {
        long claimed;
        AIManager manager = this.aiManager;
        synchronized (manager) {
            CallbackBinding state = this.playbackState;
            if (state.active) {
                claimed = -1;
            } else {
                state.active = true;
                claimed = state.sessionId;
            }
            // suspended is cleared only for a real claim. A claim that yields -1, including the
            // initial sessionId of -1 before any startResponse, leaves it as it was.
            if (claimed >= 0) this.suspended = false;
        }
        return claimed;
    }

    /**
     * claimGeneration may return -1, which is still passed to acquireForGeneration. When that
     * fails, no message is sent and the session is not stopped.
     */
    public final void sendCompletion() {
        long claimed = claimGeneration();
        BridgeAdapter session = this.aiSession;
        if (!AIManager.acquireForGeneration((AIManager) session.target, claimed)) return;
        try {
            this.dispatcher.manager.sendResponseStateMessage(FlowStatus.FlowStatusType.FlowStatusComplete);
        } finally {
            session.stopAiManager();
        }
    }

    /**
     * Does nothing when no timeout is pending. The log reports sessionId as the generation and
     * startedAt as the response epoch.
     */
    public final void cancelPendingTimeout(String str) {
        Runnable timeout = this.pendingTimeout;
        if (timeout == null) return;
        this.handler.removeCallbacks(timeout);
        this.pendingTimeout = null;
        CallbackBinding state = this.playbackState;
        CommonHelpers.logVerbose("TTS playback terminal canceled: generation=" + state.sessionId + ", responseEpoch=" + state.startedAt + ", reason=" + str);
    }

    public final void clearSuspended() {
        AIManager manager = this.aiManager;
        synchronized (manager) {
            this.suspended = false;
        }
    }

    /**
     * Under the player's lock, bumps its generation, empties the queue, and resets both players.
     * The completion listener is set again after each reset because clearListeners removed it.
     */
    public final void startAudio() {
        AudioQueuePlayer audioPlayer = this.audioPlayer;
        CommonHelpers.logVerbose("audio start");
        synchronized (audioPlayer.lock) {
            audioPlayer.generation++;
            audioPlayer.queue.clear();
            AudioQueuePlayer.stopSafely(audioPlayer.primaryPlayer);
            AudioQueuePlayer.clearListeners(audioPlayer.primaryPlayer);
            AudioQueuePlayer.resetSafely(audioPlayer.primaryPlayer);
            audioPlayer.primaryPlayer.setOnCompletionListener(audioPlayer.completionListener);
            AudioQueuePlayer.stopSafely(audioPlayer.standbyPlayer);
            AudioQueuePlayer.clearListeners(audioPlayer.standbyPlayer);
            AudioQueuePlayer.resetSafely(audioPlayer.standbyPlayer);
            audioPlayer.standbyPlayer.setOnCompletionListener(audioPlayer.completionListener);
            audioPlayer.clearStandby();
            audioPlayer.enqueueTime = 0L;
            audioPlayer.finishRequested = false;
            audioPlayer.notified = false;
        }
        // The looping sound is prepared outside the lock. An IOException is only logged, so the
        // response still proceeds without the sound.
        try {
            audioPlayer.loopPlayer.reset();
            Context c = ImageBackupUtils.appContext;
            // looping start sound
            int i = R.raw.response_loop;
            AssetFileDescriptor afd = c.getResources().openRawResourceFd(i);
            audioPlayer.loopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed once setDataSource has taken it.
            afd.close();
            audioPlayer.loopPlayer.prepare();
            audioPlayer.loopPlayer.setLooping(true);
            audioPlayer.loopPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores a generation that is no longer current on the session.
     */
    public final void startResponse(long j) {
        AIManager manager = this.aiManager;
        synchronized (manager) {
            if (!((AIManager) this.aiSession.target).isCurrentGeneration(j)) return;
            CallbackBinding state = this.playbackState;
            // This first bump and cancel invalidate any terminal belonging to the previous
            // response. The block below then installs the new generation.
            state.epoch += 1L;
            state.target = null;
            cancelPendingTimeout("new response");
            CallbackBinding state2 = this.playbackState;
            state2.epoch += 1L;
            state2.target = null;
            // startedAt counts responses and is what later log lines report as responseEpoch.
            state2.startedAt += 1L;
            // Reset so that the next claimGeneration for this response can succeed.
            state2.active = false;
            state2.sessionId = j;
            this.suspended = false;
        }
    }

    /**
     * Returns false without starting TTS when the resource lock cannot be acquired or j is no
     * longer the current generation.
     */
    public final boolean submitResponse(long j) {
        ReentrantLock sessionLock = this.lock;
        if (!((AIManager) this.aiSession.target).tryAcquireResourceLock("tts_submit")) return false;
        try {
            if (!((AIManager) this.aiSession.target).isCurrentGeneration(j)) return false;
            // Each submit gets a fresh local generation, which is bound into the callback together
            // with j.
            long incrementAndGet = this.generation.incrementAndGet();
            this.ttsEngine.start(new TtsCallback(this, j, incrementAndGet));
            return true;
        } finally {
            sessionLock.unlock();
        }
    }

    public final void stopAudioPlayback() {
        this.audioPlayer.stop("unspecified");
    }

    /**
     * When z is true, the epoch and the pending timeout are kept so an outstanding terminal can
     * still complete. Otherwise they are invalidated like in invalidateResponse.
     */
    public final void stopResponsePlaybackOnly(String str, boolean z) {
        CommonHelpers.logVerbose("stopResponsePlaybackOnly: ".concat(str));
        AIManager manager = this.aiManager;
        synchronized (manager) {
            CallbackBinding state = this.playbackState;
            if (z) {
                CommonHelpers.logVerbose("preserve pending TTS playback terminal: reason=".concat(str));
            } else {
                state.epoch += 1L;
                state.target = null;
                cancelPendingTimeout(str);
            }
        }
        // TTS and audio are stopped in every case, after the generation counter has moved past any
        // callback already submitted.
        this.generation.incrementAndGet();
        synchronized (this.ttsEngine) {
            this.ttsEngine.cancel("unspecified");
        }
        this.audioPlayer.stop("unspecified");
    }
}
