/*
 * Speaks a list of memory records one at a time, then reports which records were played and which
 * were skipped. speakAt works out the text and language for one record and sends them to a
 * background task on SpeechLanguageUtils.executor, along with a ReminderSpeechCallback. That
 * callback's outcome calls speakAt with the next index, so the batch moves forward one record at a
 * time. The callbacks fill the played and skipped lists, and complete hands copies of both to the
 * BatchCallback. Each step first checks that the owner controller still treats sessionId as
 * current; if it does not, the step just returns.
 */
package app.reminder;

import android.text.TextUtils;

import com.dravelio.glasses.R;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import app.db.dao.BatchCallback;
import app.keepalive.LanguageHelper;
import app.log.AppLog;
import gallalin.MemoryUtils;
import gallalin.SpeechLanguageUtils;
import audio.AudioQueuePlayer;
import auth.BackgroundTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ReminderBatch {

    public final List records;
    public AudioQueuePlayer player;
    public final BatchCallback callback;
    public final long sessionId;
    public final ArrayList played = new ArrayList();
    public final ArrayList skipped = new ArrayList();
    /**
     * Makes sure the batch finishes once, even if both the end-of-list path and the player's drain
     * path reach complete.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Set by ReminderSpeechCallback.onFallback, so the callback's start task runs at most once for
     * each batch.
     */
    public final AtomicBoolean fallbackStarted = new AtomicBoolean(false);
    public boolean started;
    /**
     * Set when any record produced audio; at the end of the list it decides between finishing at
     * once and waiting on the player.
     */
    public boolean hasAudio;
    public final ReminderAudioController owner;

    public ReminderBatch(ReminderAudioController controller, List list, BatchCallback batchCallback, long sessionId) {
        owner = controller;
        records = list;
        callback = batchCallback;
        this.sessionId = sessionId;
    }

    public final void complete() {
        // Only the first caller gets past this check; any later call returns without doing
        // anything.
        if (!finished.compareAndSet(false, true)) {
            return;
        }
        synchronized (owner) {
            // Clears the owner's active batch only if it still points to this batch, so a newer
            // batch installed meanwhile is left in place.
            if (owner.activeBatch == this) {
                owner.activeBatch = null;
            }
        }
        BatchCallback batchCallback = callback;
        if (batchCallback != null) {
            // The callback gets copies, so anything added to played or skipped later does not
            // change what it received.
            batchCallback.onBatchFinished(new ArrayList(played), new ArrayList(skipped));
        }
    }

    public final void speakAt(final int i) {
        if (!owner.isCurrent(sessionId)) {
            return;
        }
        // Past the last record: with no audio the batch gives up audio focus and completes;
        // otherwise completion is left to the player's notifyIfDrained, or done here if there is
        // no player.
        if (i >= records.size()) {
            if (!hasAudio) {
                owner.abandonFocus();
                complete();
                return;
            }
            AudioQueuePlayer audioQueuePlayer = player;
            if (audioQueuePlayer != null) {
                audioQueuePlayer.notifyIfDrained();
            } else {
                complete();
            }
            return;
        }
        MemoryRecord memoryRecord = (MemoryRecord) records.get(i);
        // The callback is created before the null check, so a null record goes through the same
        // skip-and-advance path as other failures.
        ReminderSpeechCallback reminderSpeechCallback = new ReminderSpeechCallback(this, i, memoryRecord);
        if (memoryRecord == null) {
            reminderSpeechCallback.onFailed("record_null");
            return;
        }
        // The text is the trimmed content, or else the trimmed description, or else the localized
        // default string.
        String content = memoryRecord.getContent();
        String sourceTag = "";
        String text;
        if (content == null) {
            text = "";
        } else {
            text = content.trim();
        }
        if (text.isEmpty()) {
            String description = memoryRecord.getDescription();
            if (description == null) {
                text = "";
            } else {
                text = description.trim();
            }
        }
        if (text.isEmpty()) {
            // fall back to the default reminder text resource
            text = MemoryUtils.getLocalizedString(R.string.reminder_default_text);
        }
        // The record is skipped as "empty_text" only if even the default string is empty.
        if (text.isEmpty()) {
            reminderSpeechCallback.onFailed("empty_text");
            return;
        }
        final String recordedTag = SpeechLanguageUtils.toLanguageTag(memoryRecord.getAiLanguageCode());
        String currentTag = SpeechLanguageUtils.toLanguageTag(LanguageHelper.getAppLanguage());
        String detectedTag = MemoryUtils.detectLanguageTag(text);
        // When both a detected tag and a recorded tag exist, the recorded tag is kept only if both
        // normalize to the same non-empty value; otherwise the detected tag wins. With no
        // detection the recorded tag is used, and sourceTag stays "" when neither is present.
        if (!TextUtils.isEmpty(detectedTag)) {
            if (!TextUtils.isEmpty(recordedTag)) {
                String normalizedRecorded = MemoryUtils.normalizeLanguage(recordedTag);
                String normalizedDetected = MemoryUtils.normalizeLanguage(detectedTag);
                boolean sameLanguage = !normalizedRecorded.isEmpty() && !normalizedDetected.isEmpty() && normalizedRecorded.equals(normalizedDetected);
                sourceTag = sameLanguage ? recordedTag : detectedTag;
            } else {
                sourceTag = detectedTag;
            }
        } else if (recordedTag != null) {
            sourceTag = recordedTag;
        }
        AppLog.logDebug("GallaLinReminderSpeech", "resolve: recorded=" + recordedTag + ", detected=" + detectedTag + ", source=" + sourceTag + ", current=" + currentTag);
        // The task gets the app language, the chosen source language, the text and the callback;
        // the callback later continues the batch.
        BackgroundTask backgroundTask = new BackgroundTask(currentTag, sourceTag, text, reminderSpeechCallback);
        SpeechLanguageUtils.executor.execute(backgroundTask);
    }
}
