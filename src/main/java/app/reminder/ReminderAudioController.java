/*
 * Coordinates phone-side speech of a reminder batch using a generation counter guarded by this
 * object's monitor. Every TTS request, player and batch records the generation it started under.
 * cancel bumps the generation so later callbacks fail isCurrent, then stops outstanding TTS
 * sessions, finishes the player, reports every record of the active batch as cancelled and
 * releases audio focus. speak starts one TTS session for a text and routes its results through a
 * TtsCallback.
 */
package app.reminder;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import audio.AudioQueuePlayer;
import tts.TtsSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ReminderAudioController {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * TTS sessions still running for the current generation; cancel drains the list, and each
     * TtsCallback removes its own session on completion or error.
     */
    public final ArrayList pendingRequests = new ArrayList();
    /**
     * Incremented by each cancel; a request or batch whose sessionId differs from it is stale and
     * its callbacks are ignored.
     */
    public long generation;
    public ReminderBatch activeBatch;
    public AudioQueuePlayer player;
    public AudioManager audioManager;
    public AudioFocusRequest focusRequest;

    public final void cancel() {
        ReminderBatch reminderBatch;
        List copies;
        AudioQueuePlayer audioQueuePlayer;
        // Shared state is snapshotted and detached under the lock, and the slower cancellation
        // work below runs outside it, so the monitor is not held while calling into sessions and
        // the player.
        synchronized (this) {
            generation++;
            reminderBatch = activeBatch;
            activeBatch = null;
            copies = new ArrayList(pendingRequests);
            pendingRequests.clear();
            audioQueuePlayer = player;
            player = null;
        }
        // A failure while cancelling one session is swallowed so the remaining sessions are still
        // cancelled.
        Iterator iterator = copies.iterator();
        while (iterator.hasNext()) {
            TtsSession ttsSession = (TtsSession) iterator.next();
            try {
                synchronized (ttsSession) {
                    ttsSession.cancel("unspecified");
                }
            } catch (Throwable ignored) {
            }
        }
        if (audioQueuePlayer != null) {
            audioQueuePlayer.onPlayCompleted(false);
        }
        abandonFocus();
        // Anything already played or skipped is discarded and every record is reported as skipped
        // with tts_cancelled; complete then fires the batch callback at most once.
        if (reminderBatch != null) {
            reminderBatch.played.clear();
            ArrayList arrayList = reminderBatch.skipped;
            arrayList.clear();
            for (MemoryRecord memoryRecord : (List<MemoryRecord>) reminderBatch.records) {
                arrayList.add(new SpeechResult(memoryRecord, "tts_cancelled"));
            }
            reminderBatch.complete();
        }
        MediaStabilizeUtils.logInfo("cancel current reminder TTS batch");
    }

    public final synchronized boolean isCurrent(long sessionId) {
        return sessionId == generation;
    }

    public final void abandonFocus() {
        AudioManager audioManager2 = audioManager;
        if (audioManager2 != null) {
            AudioFocusRequest focusRequest2 = focusRequest;
            if (focusRequest2 != null) {
                audioManager2.abandonAudioFocusRequest(focusRequest2);
                focusRequest = null;
                MediaStabilizeUtils.logInfo("abandon audio focus");
            }
        }
    }

    /**
     * Empty text short-circuits: with allowEmpty the callback fails with invalid_record, otherwise
     * it finishes with no audio. The session is registered for cancellation only while sessionId
     * is still current; a stale session still starts, but TtsCallback's isCurrent checks drop its
     * results.
     */
    public static void speak(ReminderAudioController controller, final String text, final boolean allowEmpty, final long sessionId, final AudioQueuePlayer audioQueuePlayer, final SpeechCallback speechCallback) {
        if (TextUtils.isEmpty(text)) {
            if (allowEmpty) {
                speechCallback.onFailed("invalid_record");
                return;
            } else {
                speechCallback.onFinished(false);
                return;
            }
        }
        final tts.TtsSession ttsSession = new TtsSession();
        synchronized (controller) {
            if (sessionId == controller.generation) {
                controller.pendingRequests.add(ttsSession);
            }
        }

        // The first flag records whether any audio file reached the player; the second lets only
        // one of onError and onComplete report to the callback.
        final java.util.concurrent.atomic.AtomicBoolean atomicBoolean = new java.util.concurrent.atomic.AtomicBoolean(false);
        final java.util.concurrent.atomic.AtomicBoolean atomicBoolean2 = new java.util.concurrent.atomic.AtomicBoolean(false);
        ttsSession.start(new TtsCallback(controller, sessionId, text, audioQueuePlayer, atomicBoolean, speechCallback, ttsSession, atomicBoolean2, allowEmpty));
        ttsSession.sendText(text);
    }
}
