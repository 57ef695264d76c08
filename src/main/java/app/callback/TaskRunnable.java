/*
 * Packs one of three deferred jobs into a single Runnable, chosen by kind and fed through the
 * generic target, payload, extra and index fields. Kind 1 stops a video preview after a ready
 * timeout. Kind 2 renders an edited bitmap plus one per filter preset and posts them, unless the
 * request went stale during rendering. Any other kind treats the payload as a translation chunk.
 * It filters by session state and device, merges the text into a per-sentence record under the
 * requester's lock, emits a dialogue message and tracks when a draining sentence is finished.
 */
package app.callback;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.keepalive.VideoPreview;
import app.log.AppLog;
import app.reminder.StateNames;
import com.dravelio.glasses.ai.translation.TranslationChunkResponse;
import com.dravelio.glasses.audio.translation.dialogue.data.bean.DialogueMessage;
import com.dravelio.glasses.home.media.imageeditor.EditSnapshot;
import com.dravelio.glasses.home.media.imageeditor.ImageEditor;
import com.dravelio.glasses.home.media.imageeditor.ImageEditorViewModel;
import com.dravelio.glasses.home.media.imageeditor.ImageFilterCatalog;
import editing.EditParams;
import session.SessionState;
import translation.dialogue.DialogueRequester;
import translation.dialogue.SessionConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * Every field is final and set once by the constructor; run() casts them by kind, so callers must
 * pass matching types or a cast throws ClassCastException.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final Object extraA;
    public final Object extraB;
    /**
     * Reused per kind: passed to stopPlayback for kind 1, the preview version for kind 2, and the
     * device side for the translation path.
     */
    public final int index;

    public TaskRunnable(Object target, int index, Object payload, Object extraA, Object extraB, int kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
        this.extraA = extraA;
        this.extraB = extraB;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                VideoPreview reminder = (VideoPreview) target;
                reminder.stopPlayback(index, (ExoPlayer) payload, (PlayerView) extraA, (ImageView) extraB, "ready_timeout");
                break;
            case 2:
                ImageEditorViewModel vm = (ImageEditorViewModel) target;
                // Capacity is one base image plus one per preset, e.g. three presets give room for
                // four bitmaps.
                ArrayList<Bitmap> rendered = new ArrayList<>(((ArrayList) extraB).size() + 1);
                EditParams snapshot = (EditParams) extraA;
                // Each render gets its own adjustments clone and a new operations list, so
                // applyEdits never works on the snapshot's own list; the base render passes no
                // preset.
                EditParams copy = new EditParams(snapshot.adjustments.clone(),
                        new ArrayList(snapshot.operations), null, 5);
                Bitmap srcBitmap = (Bitmap) payload;
                rendered.add(ImageEditor.applyEdits(srcBitmap, copy));

                for (ImageFilterCatalog.Preset preset : (ArrayList<ImageFilterCatalog.Preset>) extraB) {
                    // index holds the preview version captured when the job was queued; once the
                    // view model is cleared, the thread is interrupted or a newer version is
                    // requested, the remaining presets are skipped.
                    if (!vm.isCleared && !Thread.currentThread().isInterrupted() && index == vm.previewVersion.get()) {
                        EditParams filtered = new EditParams(snapshot.adjustments.clone(),
                                new ArrayList(snapshot.operations), preset, 5);
                        rendered.add(ImageEditor.applyEdits(srcBitmap, filtered));
                    } else {
                        // Bitmaps already made are recycled before bailing out so an abandoned job
                        // does not keep their pixel memory.
                        for (Bitmap b : rendered) {
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                        }
                        return;
                    }
                }

                // Checked again because the last render may finish after a newer request or a
                // clear; only a still-current result reaches loadResult.
                if (vm.isCleared || Thread.currentThread().isInterrupted() || index != vm.previewVersion.get()) {
                    for (Bitmap b : rendered) {
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                    }
                } else {
                    // postValue lets this worker thread hand the list to LiveData observers, which
                    // receive it on the main thread.
                    vm.loadResult.postValue(new EditSnapshot(index, rendered));
                }
                break;
            default:
                DeviceCallbacks bridge = (DeviceCallbacks) target;
                int deviceType = index;
                TranslationChunkResponse chunkResponse = (TranslationChunkResponse) payload;
                String fromLang = (String) extraA;
                String toLang = (String) extraB;
                DialogueRequester requester = (DialogueRequester) bridge.source;
                AppLog.logDebug("DialogueRequester", "onTranslationResult translationDevice: ".concat(StateNames.deviceSideName(deviceType)));
                AppLog.logDebug("DialogueRequester", "onTranslationResult: " + chunkResponse);
                if (chunkResponse == null) {
                    AppLog.logWarn("DialogueRequester", "onTranslationResult ignore null chunkResponse");
                    break;
                }
                SessionState state = requester.state;
                int activeDevice = requester.activeDevice;
                int drainingDevice = requester.drainingDevice;
                // While STARTING only the draining device is accepted; while RUNNING either the
                // active or the draining device is. For example, RUNNING with active 1 and
                // draining 2 accepts results from 2 and drops those from 3. Any other state drops
                // everything.
                boolean isActive = (state == SessionState.STARTING && deviceType == drainingDevice)
                        || (state == SessionState.RUNNING && (deviceType == activeDevice || deviceType == drainingDevice));
                if (!isActive) {
                    AppLog.logDebug("DialogueRequester", "ignore translation result: device=" + StateNames.deviceSideName(deviceType)
                            + ", active=" + StateNames.deviceSideName(requester.activeDevice)
                            + ", draining=" + StateNames.deviceSideName(requester.drainingDevice)
                            + ", state=" + requester.state);
                    return;
                }
                boolean isDraining = (deviceType == requester.drainingDevice);
                if (isDraining) {
                    String cached = requester.drainingSessionId;
                    int cachedSentence = requester.drainingSentenceId;
                    String sessionId = chunkResponse.getSessionId();
                    // With a cached draining session, a chunk is dropped if its session differs or
                    // if a sentence id is cached and differs, e.g. cached s1/3 rejects s1/4. With
                    // no cached session, a chunk is dropped only when it carries a session and a
                    // cached sentence id mismatches.
                    if (cached != null && !cached.isEmpty()
                            ? !cached.equals(sessionId)
                                    || cachedSentence >= 0 && cachedSentence != chunkResponse.getSentenceId()
                            : sessionId != null && !sessionId.isEmpty()
                                    && (cachedSentence >= 0 && cachedSentence != chunkResponse.getSentenceId())) {
                        AppLog.logDebug("DialogueRequester", "ignore unrelated draining result: device="
                                + StateNames.deviceSideName(deviceType) + ", sessionId="
                                + chunkResponse.getSessionId() + ", sentenceId=" + chunkResponse.getSentenceId());
                        return;
                    }
                }
                if (isDraining) {
                    // The first non-empty session and first non-negative sentence seen while
                    // draining are latched, and later draining results are checked against them.
                    if (TextUtils.isEmpty(requester.drainingSessionId) && !TextUtils.isEmpty(chunkResponse.getSessionId())) {
                        requester.drainingSessionId = chunkResponse.getSessionId();
                    }
                    if (requester.drainingSentenceId < 0 && chunkResponse.getSentenceId() >= 0) {
                        requester.drainingSentenceId = chunkResponse.getSentenceId();
                    }
                } else {
                    // For the active device the latest ids overwrite the current ones; an empty
                    // session or a negative sentence leaves them unchanged.
                    if (!TextUtils.isEmpty(chunkResponse.getSessionId())) {
                        requester.currentSessionId = chunkResponse.getSessionId();
                    }
                    if (chunkResponse.getSentenceId() >= 0) {
                        requester.currentSentenceId = chunkResponse.getSentenceId();
                    }
                }

                SessionConfig sessionStore;
                // The requester's monitor serializes lookup, insert and trimming of the record
                // maps.
                synchronized (requester) {
                    Map<String, SessionConfig> configStore;
                    if (deviceType == 1) {
                        configStore = requester.pendingDevices;
                    } else {
                        configStore = requester.completedDevices;
                    }

                    String sessionId = chunkResponse.getSessionId();
                    // Records are keyed per sentence, e.g. session abc and sentence 7 give abc:7,
                    // and an empty session gives unknown_session:7, so all chunks of one sentence
                    // share a record.
                    String key = (TextUtils.isEmpty(sessionId) ? "unknown_session" : sessionId)
                            + ":" + chunkResponse.getSentenceId();
                    sessionStore = configStore.get(key);
                    if (sessionStore == null) {
                        sessionStore = new SessionConfig();
                        // Both texts start empty so a translation arriving before any
                        // transcription still leaves non-null strings.
                        sessionStore.originalText = "";
                        sessionStore.translatedText = "";
                        sessionStore.type = deviceType;
                        configStore.put(key, sessionStore);
                        // Keep at most 200 entries, dropping the oldest first
                        while (configStore.size() > 200) {
                            String oldest = configStore.keySet().iterator().next();
                            configStore.remove(oldest);
                        }
                    }
                }

                sessionStore.phoneLanguage = fromLang;
                sessionStore.glassesLanguage = toLang;

                // The latest chunk's content replaces the stored text of its own kind and leaves
                // the other kind's text in place, so the message below carries both texts received
                // so far.
                if (chunkResponse.isTranscription()) {
                    sessionStore.originalText = chunkResponse.getContent();
                } else if (chunkResponse.isTranslation()) {
                    sessionStore.translatedText = chunkResponse.getContent();
                }

                // The message type comes from the record's device side: side 1 maps to 2, any
                // other side to 1.
                int msgType = (sessionStore.type == 1) ? 2 : 1;
                DialogueMessage dialogMsg = new DialogueMessage(msgType, System.currentTimeMillis());
                dialogMsg.originalText.set(sessionStore.originalText);
                dialogMsg.translatedText.set(sessionStore.translatedText);
                dialogMsg.sentenceEnd = chunkResponse.isSentenceEnd();

                if (chunkResponse.isTranscription()) {
                    dialogMsg.chunkType = 1;
                    dialogMsg.transcriptionEnd = chunkResponse.isSentenceEnd();
                } else if (chunkResponse.isTranslation()) {
                    dialogMsg.chunkType = 2;
                    dialogMsg.translationEnd = chunkResponse.isSentenceEnd();
                }

                dialogMsg.translationSessionId = chunkResponse.getSessionId();
                dialogMsg.sentenceId = chunkResponse.getSentenceId();
                dialogMsg.phoneLanguage = sessionStore.phoneLanguage;
                dialogMsg.glassesLanguage = sessionStore.glassesLanguage;

                // A finished translation with no transcription text yet is still emitted; the
                // warning only logs it.
                if (chunkResponse.isTranslation() && chunkResponse.isSentenceEnd()
                        && TextUtils.isEmpty((CharSequence) dialogMsg.originalText.mValue)) {
                    AppLog.logWarn("DialogueRequester", "translation final missing transcription callback, sessionId="
                            + chunkResponse.getSessionId() + ", sentenceId="
                            + chunkResponse.getSentenceId() + ", translatedText="
                            + chunkResponse.getContent());
                }

                // Emitted for every accepted chunk, partial ones included, so subscribers see the
                // text grow.
                requester.sessionSource.onNext(dialogMsg);

                // A draining sentence is complete only once both its transcription end and its
                // translation end have arrived, in either order; then the drain state is reset.
                if (isDraining && chunkResponse.isSentenceEnd()) {
                    if (chunkResponse.isTranscription()) {
                        requester.resultsPending = true;
                    } else if (chunkResponse.isTranslation()) {
                        requester.stopRequested = true;
                    }
                    if (requester.resultsPending && requester.stopRequested) {
                        AppLog.logDebug("DialogueRequester", "draining result completed: device="
                                + StateNames.deviceSideName(requester.drainingDevice)
                                + ", sessionId=" + requester.drainingSessionId
                                + ", sentenceId=" + requester.drainingSentenceId);
                        requester.resetDrainState();
                    }
                }
                break;
        }
    }
}
