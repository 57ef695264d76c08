/*
 * Bridges one TTS session's callbacks to a SpeechCallback and drops anything that arrives after
 * the controller's generation has moved on. Each generated file is queued on the player only while
 * both the generation and the installed player still match. Every queued file sets produced and
 * signals onFallback. Completion and errors remove the session from the controller's pending list,
 * and the completed flag lets only the first of them report.
 */
package app.reminder;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import audio.AudioQueuePlayer;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import tts.TtsSession;

public final class TtsCallback implements tts.TtsCallback {

    public final ReminderAudioController owner;
    public final long sessionId;
    public final String text;
    public final AudioQueuePlayer player;
    public final AtomicBoolean produced;
    public final SpeechCallback listener;
    public final TtsSession request;
    public final AtomicBoolean completed;
    public final boolean allowEmpty;

    public TtsCallback(ReminderAudioController reminderAudioController, long sessionId, String text, AudioQueuePlayer audioQueuePlayer, AtomicBoolean produced, SpeechCallback speechCallback, TtsSession ttsSession, AtomicBoolean completed, boolean allowEmpty) {
        this.owner = reminderAudioController;
        this.sessionId = sessionId;
        this.text = text;
        this.player = audioQueuePlayer;
        this.produced = produced;
        this.listener = speechCallback;
        this.request = ttsSession;
        this.completed = completed;
        this.allowEmpty = allowEmpty;
    }

    @Override
    public void onFileReady(File file) {
        ReminderAudioController reminderAudioController = this.owner;
        long currentSession = this.sessionId;
        AudioQueuePlayer audioQueuePlayer = this.player;
        if (reminderAudioController.isCurrent(currentSession)) {
            // A missing or empty file is logged and ignored; if no file is ever queued, onComplete
            // reports that there was no audio.
            if (file.exists() && file.length() > 0) {
                // Generation and player are checked again under the controller's monitor, so
                // cancel cannot clear the player between the check and the enqueue.
                synchronized (this.owner) {
                    long sessionId2 = this.sessionId;
                    ReminderAudioController controller = this.owner;
                    if (sessionId2 == controller.generation && audioQueuePlayer == controller.player) {
                        this.produced.set(true);
                        audioQueuePlayer.enqueue(file.getPath());
                        // onFallback runs for every queued file, so the listener must tolerate
                        // repeated calls.
                        this.listener.onFallback();
                    } else {
                        return;
                    }
                }
            } else {
                MediaStabilizeUtils.logError("tts result invalid for text length=" + this.text.length());
            }
        }
    }

    @Override
    public void onError(int code) {
        synchronized (this.owner) {
            // The session is removed even when the generation is stale, so the pending list does
            // not keep finished sessions.
            this.owner.pendingRequests.remove(this.request);
        }
        if (this.owner.isCurrent(this.sessionId)) {
            MediaStabilizeUtils.logError("tts error code=" + code);
            if (this.completed.compareAndSet(false, true)) {
                this.listener.onFailed("tts_service_error");
            }
        }
    }

    @Override
    public void onComplete() {
        synchronized (this.owner) {
            this.owner.pendingRequests.remove(this.request);
        }
        if (this.owner.isCurrent(this.sessionId) && this.completed.compareAndSet(false, true)) {
            // Any queued file means finished with audio; with none, the result is failure
            // tts_empty_file when allowEmpty is set, otherwise finished without audio.
            if (this.produced.get()) {
                this.listener.onFinished(true);
            } else if (this.allowEmpty) {
                this.listener.onFailed("tts_empty_file");
            } else {
                this.listener.onFinished(false);
            }
        }
    }
}
