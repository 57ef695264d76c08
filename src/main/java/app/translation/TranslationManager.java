/*
 * Coordinates one translation session: it owns the socket client, a sentence player and a
 * microphone whose callbacks point back to this manager. A session ends in one of two ways.
 * endSession invalidates the current request and then either lets queued speech finish through
 * drainPlayback or cuts it off through forceStopPlayback. stopTranslation always takes the cut-off
 * path and then disconnects the socket. The playing and draining flags, the generation counter and
 * the player's locked state are shared by both paths, and forceStopPlayback resets all of them.
 */
package app.translation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;


import app.audio.DefaultSettings;
import app.audio.MicrophoneManager;
import app.binding.BindingWorkTask;
import app.avi.util.CommonHelpers;
import app.firmware.ota.TranslationCallbacks;
import app.task.CallbackAdapter;
import app.task.CallbackRunnable;


import com.jieli.jl_audio_decode.exceptions.OpusException;
import com.jieli.jl_audio_decode.opus.OpusManager;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;

import java.util.concurrent.atomic.AtomicReference;

public final class TranslationManager {
    /**
     * Incremented by every forceStopPlayback and captured into the fallback task that
     * drainPlayback builds, so a task built before a force stop carries a smaller number than the
     * current one.
     */
    public int generation;
    /**
     * Incremented by each endSession; isCurrentRequest compares caller-held ids against it.
     */
    public int requestId;
    public boolean playing;
    public boolean draining;
    public volatile boolean aiActive;
    public final TranslationClient sessions;
    public final Handler mainHandler;
    public boolean translating;
    public final PlaybackController player;
    public boolean paused;
    public CallbackAdapter pending;

    public MicrophoneManager audioSource;
    public final AiPreemptionListener preemptionListener;

    public TranslationManager(Context context) {
        this.sessions = new TranslationClient();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.translating = false;
        this.player = new PlaybackController();
        this.paused = false;
        this.preemptionListener = new AiPreemptionListener(this);
        // If an OpusException is thrown, audioSource stays null, and endSession checks for that
        // before stopping recording.
        try {
            new OpusManager();
            this.audioSource = new MicrophoneManager(context);
            this.audioSource.callback = new TranslationCallbacks(this, 5);
        } catch (OpusException e) {
           e.printStackTrace();
        }
    }

    /**
     * True only while an AI turn is active and the id matches; a caller holding id 7 gets false
     * once endSession has raised requestId to 8.
     */
    public static boolean isCurrentRequest(TranslationManager manager, int requestId) {
        return manager.aiActive && manager.requestId == requestId;
    }

    public final void drainPlayback(String triggerReason) {
        // A second call returns at once while draining is set; only forceStopPlayback clears the
        // flag.
        if (this.draining) return;
        this.draining=true;
        int gen = this.generation;
        CommonHelpers.logVerboseTagged("sdk_translation", "translation playback drain start: source=" + triggerReason + ", generation=" + gen);
        PlaybackController player = this.player;
        CallbackRunnable fallback = new CallbackRunnable(gen, 1, this);
        // Claim the drain for the player's generation; -1 when not ready or a drain already started
        SentencePlayerState state = player.state;
        int drainGeneration;
        synchronized (state) {
            if (state.ready && !state.drainStarted) {
                state.drainStarted = true;
                drainGeneration = state.generation;
            } else {
                drainGeneration = -1;
            }
        }
        // Example: state.ready is false, so drainGeneration is -1, ready is false, runFallback
        // stays true and the fallback runs at the end.
        boolean runFallback = true;
        if (drainGeneration == -1) {
            SentencePlayerState current = player.state;
            boolean ready;
            synchronized (current) {
                ready = current.ready;
            }
            if (ready) {
                runFallback = false;
            }
        } else
            runFallback = false;

        if (drainGeneration == -1) {
            CommonHelpers.logVerboseTagged("SentencePlayer", "播放收尾已完成或正在进行");
        } else {
            ((AtomicReference) player.drainCallback).set(fallback);
            CommonHelpers.logVerboseTagged("SentencePlayer", "开始播放收尾: generation=" + drainGeneration);
        }

        if (drainGeneration != -1) {
            player.ttsSession.finish();
            return;
        }
        if (runFallback) {
            fallback.run();
        }
    }

    public final synchronized void endSession(String triggerReason, boolean allowCancel) {
        this.requestId++;
        this.aiActive = false;
        this.translating = false;
        MicrophoneManager audio = this.audioSource;
        if (audio != null) {
            audio.stopRecording();
        }
        // A graceful drain happens only when the caller allows it and audio is playing; every
        // other case, including allowCancel true with nothing playing, force stops.
        if (allowCancel && this.playing) {
            this.drainPlayback(triggerReason);
        } else {
            forceStopPlayback(triggerReason);
        }
    }

    public final void forceStopPlayback(String triggerReason) {
        // Incremented even when nothing plays; the player work is skipped unless playing or
        // draining, but the flags and the preemption listener are reset in every case.
        this.generation++;
        if (this.playing || this.draining) {
            CommonHelpers.logVerboseTagged("sdk_translation", new StringBuilder("translation playback force stop: source=").append(triggerReason).append(", generation=").append(this.generation).toString());
            PlaybackController player = this.player;
            SentencePlayerState state = player.state;
            synchronized (state) {
                // Raising the player's generation and clearing ready and drainStarted stops a
                // later drain from claiming the old generation; the parked fallback is dropped so
                // it cannot fire after the cancel.
                state.generation++;
                state.ready = false;
                state.drainStarted = false;
            }
            ((AtomicReference) player.drainCallback).set(null);
            player.ttsSession.cancel("SentencePlayer stopped");
            player.audioPlayer.stop("SentencePlayer stopped");
        }
        this.playing = false;
        this.draining = false;
        DefaultSettings.DEFAULT_SETTINGS.removeListener(this.preemptionListener);
    }

    public final void rejectBusy(TranslationCallback pending, int currentRequestId) {
        TranslationErrorResponse error = new TranslationErrorResponse();
        error.markAsTranslationError();
        error.setErrorCode("TASK_BUSY");
        error.setErrorMessage("AI对话进行中，翻译任务不可用");
        error.setTimestamp(System.currentTimeMillis());
        // The TASK_BUSY error reaches the caller's callback on the main thread, wrapped in a task
        // tagged with the request id the caller passed.
        this.mainHandler.post(new BindingWorkTask(currentRequestId, 2, this, pending, error));
    }

    public final synchronized void stopTranslation() {
        if (this.aiActive || this.translating || this.draining) {
            // Passing false forces playback to stop instead of draining; the disconnect below runs
            // even when nothing was active.
            this.endSession("STOP_TRANSLATION", false);
        }
        this.sessions.disconnect();
        Log.d("sdk_translation", "翻译已停止");
    }


}
