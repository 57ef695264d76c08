/*
 * Runs one of six jobs chosen by kind, reusing owner, extra, payload and index to carry each job's
 * arguments. Kind 0 hands a checked address to a binding session once. Kind 1 fails a Bluetooth
 * bond flow, kind 2 delivers a translation error, kind 3 continues a media batch at the next
 * record, and kind 4 speaks the next reminder record. Any kind above 4, such as the 6 set by the
 * PrompterVm constructor, starts a prompter overwrite upload. Each branch casts the fields to
 * fixed types, so a kind paired with the wrong values throws ClassCastException.
 */
package app.binding;

import android.text.TextUtils;

import com.google.protobuf.ProtocolStringList;
import com.dravelio.glasses.ai.translation.TranslationErrorResponse;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;

import app.background.MediaBatchProcessor;
import app.bridge2.BtPairControllerRegistry;
import app.log.AppLog;
import prompter.PrompterVm;
import app.reminder.BackgroundWorkTask;
import app.reminder.ReminderAudioController;
import app.reminder.ReminderBatch;
import app.reminder.ReminderSpeechCallback;
import app.reminder.SpeechResult;
import audio.AudioQueuePlayer;
import app.translation.TranslationCallback;
import app.translation.TranslationManager;
import app.translation.config.BindingStatus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BindingWorkTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final int index;
    public final Object extra;
    public final Object payload;

    /**
     * General constructor, with index first and kind second. The extra and payload arguments must
     * match the types the chosen kind casts them to; for example, kind 2 needs a
     * TranslationCallback in extra and a TranslationErrorResponse in payload.
     */
    public BindingWorkTask(int index, int kind, Object owner, Object extra, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * The AtomicBoolean may be shared by several tasks, and it decides which one delivers;
     * candidateCount travels in index.
     */
    public BindingWorkTask(BindingSession session, AtomicBoolean finished, String address, int candidateCount) {
        this.kind = 0;
        this.owner = session;
        this.extra = finished;
        this.payload = address;
        this.index = candidateCount;
    }

    public BindingWorkTask(PairingCommandCallback callback, BindingStatus flowState, AtomicBoolean flowActive, int attemptId) {
        this.kind = 1;
        this.owner = callback;
        this.payload = flowState;
        this.extra = flowActive;
        this.index = attemptId;
    }

    public BindingWorkTask(PrompterVm vm, String filePath, int fileSize, ProtocolStringList playerPlus) {
        this.kind = 6;
        this.owner = vm;
        this.payload = filePath;
        this.index = fileSize;
        this.extra = playerPlus;
    }

    /**
     * Stores the same fields as the index-first constructor, but kind comes last and payload is
     * typed as Runnable. Kind 3 casts payload to BackgroundWorkTask.
     */
    public BindingWorkTask(Object owner, Object extra, int index, Runnable onComplete, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
        this.index = index;
        this.payload = onComplete;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BindingSession session = (BindingSession) owner;
                    // compareAndSet lets only the first task that finds the flag false deliver its
                    // address. Later tasks sharing the same AtomicBoolean see true and do nothing.
                    if (((AtomicBoolean) extra).compareAndSet(false, true)) {
                        String address = (String) payload;
                        session.handleCheckedAddress(index, address);
                    }
                    return;
                }
            case 1:
                {
                    PairingCommandCallback callback = (PairingCommandCallback) owner;
                    BindingStatus flowState = (BindingStatus) payload;
                    AtomicBoolean flowActive = (AtomicBoolean) extra;
                    // The failure is logged and the bond flow failed only by the first outcome that
                    // claims this flow flag; a late success or repeat failure does nothing.
                    if (callback.owner.claimFlow(flowState, flowActive)) {
                        String flowId = flowState.flowId;
                        int code = index;
                        AppLog.logWarnDefault("BtBondFlow prepareBtPairing failure flowId=" + flowId + " code=" + code);
                        BtPairControllerRegistry.instance.failFlow(flowState, "prepare_bt_pairing_failure:" + code);
                    }
                    return;
                }
            case 2:
                {
                    TranslationManager manager = (TranslationManager) owner;
                    int requestId = index;
                    TranslationCallback callback = (TranslationCallback) extra;
                    TranslationErrorResponse errorMessage = (TranslationErrorResponse) payload;
                    // The check and the callback run under the manager lock, so an end or a new
                    // request cannot slip in between. The error is dropped if the session has
                    // ended or another request id is now active.
                    synchronized (manager) {
                        if (TranslationManager.isCurrentRequest(manager, requestId)) {
                            callback.onTranslationError(errorMessage);
                        }
                    }
                    return;
                }
            case 3:
                {
                    // The batch resumes at index plus one, so the record at index is not processed
                    // again; for example, index 4 continues from record 5.
                    int nextIndex = index + 1;
                    BackgroundWorkTask task = (BackgroundWorkTask) payload;
                    ((MediaBatchProcessor) owner).processRecordsFrom((List) extra, nextIndex, task);
                    return;
                }
            case 4:
                {
                    ReminderBatch batch = ((ReminderSpeechCallback) owner).batch;
                    // The work is dropped if the batch's owner no longer reports its sessionId as
                    // current.
                    if (batch.owner.isCurrent(batch.sessionId)) {
                        String text = (String) payload;
                        boolean empty = TextUtils.isEmpty(text);
                        int recordIndex = index;
                        MemoryRecord record = (MemoryRecord) extra;
                        // Empty or null text records the item as skipped with reason
                        // invalid_record and moves straight to the next index, so the batch goes
                        // on past that record.
                        if (empty) {
                            batch.skipped.add(new SpeechResult(record, "invalid_record"));
                            recordIndex++;
                            batch.speakAt(recordIndex);
                        } else {
                            AudioQueuePlayer player = batch.player;
                            // A new ReminderSpeechCallback carries this record and index, and the
                            // batch's sessionId is passed to speak as the generation.
                            ReminderSpeechCallback callback = new ReminderSpeechCallback(batch, record, recordIndex);
                            long generation = batch.sessionId;
                            ReminderAudioController.speak(batch.owner, text, true, generation,
                                    player, callback);
                        }
                    }
                    return;
                }
            default:
                {
                    // For the upload, index carries the file size and extra carries the list
                    // passed to beginOverwriteUpload as playerPlus.
                    int fileSize = index;
                    ProtocolStringList playerPlus = (ProtocolStringList) extra;
                    ((PrompterVm) owner).beginOverwriteUpload((String) payload, fileSize, playerPlus);
                    return;
                }
        }
    }
}
