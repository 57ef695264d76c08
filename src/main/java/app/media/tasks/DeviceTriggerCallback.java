/*
 * Takes the memory records and picks the earliest reminder whose time key is in a wanted set. It
 * then gathers the eligible records due in that same minute. From link, call, permission and
 * busy-feature state it decides whether to play them, hand them to the device fallback, give up,
 * or ignore them. Each outcome goes to the listener as a numeric code through
 * MediaBatchProcessor.reportTriggerResult. Playback is guarded per minute through the processor's
 * shared target set.
 */
package app.media.tasks;

import app.util3.AppUtils;
import app.background.MediaBatchProcessor;
import app.binding.BleSessionHolder;
import app.bridge2.VideoNormalizer;
import app.callback.DispatchTask;
import enums.ActionKind;
import app.permission.PermissionUtils;
import phonestate.PhoneStateReceiver;
import reminder.BatchPlayTask;
import reminder.BatchReleaseTask;
import app.reminder.DeviceFallbackTask;
import app.reminder.MemoryRecordTimeExtractor;
import app.reminder.StateListener;
import app.reminder.StateNames;
import app.reminder.TimestampSyncManager;
import reminder.TriggerDecision;
import app.status.StatusHolder;

import com.dravelio.glasses.conn.protos.RunningStatus;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.ai.memory.data.ResultCallback;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The memory reminder's device trigger: given the memory records, it finds the reminder due for
 * the wanted keys and hands its batch on (played on the phone, left to the device, or given up).
 * The four fields are cast to the types that callback was built with.
 */
public final class DeviceTriggerCallback implements ResultCallback {
    public final Object source;
    public final boolean target;
    public final Object decisionReason;
    public final Object extra;

    /**
     * Arguments arrive as source, extra, target, decisionReason, which is not field order.
     * onResult reads them as the processor, the wanted key set, the minute-aligned flag and the
     * listener.
     */
    public DeviceTriggerCallback(Object source, Object extra, boolean target, Object decisionReason) {
        this.source = source;
        this.extra = extra;
        this.target = target;
        this.decisionReason = decisionReason;
    }

    @Override
    public void onResult(List list) {
        MediaBatchProcessor mediaBatchProcessor = (MediaBatchProcessor) this.source;
        HashSet hashSet = (HashSet) this.extra;
        boolean minuteAligned = this.target;
        StateListener stateListener = (StateListener) this.decisionReason;
        final long currentTime = System.currentTimeMillis();
        MemoryRecord memoryRecord = null;
        // An empty key set skips the scan, so nothing can match and the not-found code 5 is
        // reported.
        if (!hashSet.isEmpty()) {
            for (MemoryRecord candidate : (List<MemoryRecord>) list) {
                if (candidate != null && candidate.isHasReminder() && candidate.getReminderTime() > 0) {
                    // The key is in seconds, rounded down to a whole minute when aligned. For
                    // example, reminderTime 125000 gives 125 unaligned and 120 aligned; that value
                    // must be in the set.
                    final long reminderKey = minuteAligned ? ((candidate.getReminderTime() / 1000) / 60) * 60 : candidate.getReminderTime() / 1000;
                    // The strict less-than keeps the earliest matching reminder, and on a tie the
                    // first one seen stays.
                    if (hashSet.contains(reminderKey) && (memoryRecord == null || candidate.getReminderTime() < memoryRecord.getReminderTime())) {
                        memoryRecord = candidate;
                    }
                }
            }
        }
        if (memoryRecord == null) {
            MediaStabilizeUtils.logError("device trigger record not found, seconds=" + hashSet);
            MediaBatchProcessor.reportTriggerResult(5, stateListener);
            return;
        }
        List batch;
        if (memoryRecord.getReminderTime() <= 0) {
            batch = Collections.EMPTY_LIST;
        } else {
            long recordMinute = memoryRecord.getReminderTime() / 60000;
            ArrayList matching = new ArrayList<>();
            batch = matching;
            for (MemoryRecord candidate : (List<MemoryRecord>) list) {
                if (candidate != null && candidate.getContent() != null && candidate.isHasReminder()) {
                    long reminderTime = candidate.getReminderTime();
                    // A candidate joins the batch when it falls in the chosen record's minute. For
                    // example, 125000 and 170000 both divide to minute 2. Unless aligned, it must
                    // also be no more than 30 seconds past due at currentTime.
                    if (reminderTime > 0 && reminderTime / 60000 == recordMinute && (minuteAligned || currentTime - reminderTime <= 30000)) {
                        int ttsStatus = candidate.getGlassTtsStatus();
                        // Records whose TTS status is 1, 2 or a special mode are left out of the
                        // batch.
                        if (!AppUtils.isSpecialMode(ttsStatus) && ttsStatus != 1 && ttsStatus != 2) {
                            matching.add(candidate);
                        }
                    }
                }
            }
            // The batch is ordered by the value MemoryRecordTimeExtractor yields for each record.
            matching.sort(Comparator.comparingLong(new MemoryRecordTimeExtractor()));
        }
        boolean bleConnected = BleSessionHolder.manager.isConnected();
        boolean a2dpConnected;
        try {
            // The shared VideoNormalizer is created lazily under the class lock. Any exception
            // while reading Bluetooth audio state counts as not connected.
            if (VideoNormalizer.instance == null) {
                synchronized (VideoNormalizer.class) {
                    if (VideoNormalizer.instance == null) {
                        VideoNormalizer.instance = new VideoNormalizer(0);
                    }
                }
            }
            a2dpConnected = VideoNormalizer.instance.isBluetoothAudioActive();
        } catch (Exception e) {
            a2dpConnected = false;
        }
        boolean networkAvailable = false;
        try {
            // An exception here or in the call check below leaves the flag false.
            networkAvailable = PermissionUtils.isGranted();
        } catch (Exception e) {
        }
        boolean inPhoneCall = false;
        try {
            inPhoneCall = PhoneStateReceiver.isInPhoneCall();
        } catch (Exception e) {
        }
        // A null status skips the busy-feature check.
        RunningStatus runningStatus = (RunningStatus) StatusHolder.instance.notifier.getValue();
        // Throws NullPointerException if the processor has no results, before any decision or
        // report.
        mediaBatchProcessor.results.getClass();
        TriggerDecision decision;
        if (memoryRecord.isHasReminder() && memoryRecord.getReminderTime() > 0) {
            long reminderTime = memoryRecord.getReminderTime();
            int ttsStatus = memoryRecord.getGlassTtsStatus();
            // Precedence makes this ((not special and not 1 and not 2) or attempted before
            // reminder). So a record already handled is still considered when its last attempt
            // predates the reminder; otherwise the decision is IGNORE with no reason.
            if (!AppUtils.isSpecialMode(ttsStatus) && ttsStatus != 1 && ttsStatus != 2 || memoryRecord.getGlassTtsAttemptedTime() < reminderTime) {
                // Checks run in a fixed order, and only the first failure becomes the reason.
                // Lateness (over 30 seconds when unaligned) is tested before BLE, call, Bluetooth
                // audio, permission and busy features.
                if (!minuteAligned && currentTime - reminderTime > 30000) {
                    decision = TriggerDecision.of(3, "late_trigger");
                } else if (!bleConnected) {
                    decision = TriggerDecision.of(2, "ble_disconnect");
                } else if (inPhoneCall) {
                    decision = TriggerDecision.of(2, "phone_call");
                } else if (!a2dpConnected) {
                    decision = TriggerDecision.of(2, "a2dp_disconnect");
                } else if (!networkAvailable) {
                    decision = TriggerDecision.of(2, "network_unavailable");
                } else if (runningStatus != null && (runningStatus.getAiTranslate() || runningStatus.getSimuInterpretation()
                        || runningStatus.getStaLive() || runningStatus.getLivingMode())) {
                    decision = TriggerDecision.of(3, "feature_busy");
                } else {
                    // Only the play decision is built with audio policy 3, which the play branch
                    // passes on to BatchPlayTask.
                    decision = new TriggerDecision(1, null, 3);
                }
            } else {
                decision = TriggerDecision.of(4, null);
            }
        } else {
            decision = TriggerDecision.of(4, "invalid_record");
        }
        // The chosen record can be filtered out of its own batch by status or lateness; except for
        // IGNORE, the batch then falls back to that record alone.
        if (batch.isEmpty() && decision.action != 4) {
            batch = Collections.singletonList(memoryRecord);
        }
        StringBuilder sb = new StringBuilder("device trigger decision=");
        int action = decision.action;
        // Action codes map to log labels: 1 PLAY_NOW, 2 WAIT, 3 GIVE_UP, 4 IGNORE, anything else
        // null.
        sb.append(action != 1 ? action != 2 ? action != 3 ? action != 4 ? "null" : "IGNORE" : "GIVE_UP" : "WAIT" : "PLAY_NOW");
        sb.append(", reason=");
        sb.append(decision.reason);
        sb.append(", audioPolicy=");
        sb.append(StateNames.audioFocusName(decision.audioPolicy));
        sb.append(", ble=");
        sb.append(bleConnected);
        sb.append(", a2dp=");
        sb.append(a2dpConnected);
        sb.append(", net=");
        sb.append(networkAvailable);
        sb.append(", inCall=");
        sb.append(inPhoneCall);
        sb.append(", ttsStatus=");
        sb.append(memoryRecord.getGlassTtsStatus());
        sb.append(", attempted=");
        sb.append(memoryRecord.getGlassTtsAttemptedTime());
        sb.append(", reminderTime=");
        sb.append(memoryRecord.getReminderTime());
        sb.append(", batchSize=");
        sb.append(batch.size());
        MediaStabilizeUtils.logDebug(sb.toString());
        switch (ActionKind.ordinal(decision.action)) {
            case 0:
                // Play branch: an empty batch reports code 7 and stops.
                if (batch.isEmpty()) {
                    MediaBatchProcessor.reportTriggerResult(7, stateListener);
                    return;
                }
                long minute = memoryRecord.getReminderTime() / 60000;
                boolean added;
                // Adding the minute under the set's lock lets only one trigger start a given
                // minute. A second trigger for that minute gets false and reports code 3.
                synchronized ((HashSet) mediaBatchProcessor.target) {
                    added = ((HashSet) mediaBatchProcessor.target).add(minute);
                }
                if (!added) {
                    MediaStabilizeUtils.logDebug("device trigger batch already processing minute=" + minute);
                    MediaBatchProcessor.reportTriggerResult(3, stateListener);
                    return;
                }
                // One flag is shared by the dispatch task and the retry request.
                final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                int audioPolicy = decision.audioPolicy;
                DispatchTask dispatchTask = new DispatchTask(mediaBatchProcessor, atomicBoolean, stateListener, 5);
                // The retry request the device fallback reads: processor, shared flag, listener, batch.
                SessionTask retryRequest = new SessionTask(mediaBatchProcessor, atomicBoolean, stateListener, batch);
                // The release task is built with the same minute that was added to the set.
                BatchReleaseTask releaseTask = new BatchReleaseTask(mediaBatchProcessor, minute, 0);
                if (batch.isEmpty()) {
                    releaseTask.run();
                    return;
                } else {
                    // Records are processed with mode 1 at the current time. BatchPlayTask
                    // receives the batch, audio policy, dispatch task, retry request and release
                    // task.
                    mediaBatchProcessor.processRecords(batch, 1, System.currentTimeMillis(), null, new BatchPlayTask(mediaBatchProcessor, batch, audioPolicy, dispatchTask, retryRequest, releaseTask));
                    return;
                }
            case 1:
                // This branch reports code 4 first, then hands the batch and the decision reason
                // to the device fallback.
                MediaBatchProcessor.reportTriggerResult(4, stateListener);
                mediaBatchProcessor.runFallbackBatch(batch, decision.reason, new DeviceFallbackTask(mediaBatchProcessor, 0));
                return;
            case 2:
                // Code 6 is reported only for late_trigger, and 7 for any other reason. An empty
                // batch then requests a timestamp sync instead of processing records.
                MediaBatchProcessor.reportTriggerResult("late_trigger".equals(decision.reason) ? 6 : 7, stateListener);
                String reason = decision.reason;
                if (batch.isEmpty()) {
                    ((TimestampSyncManager) mediaBatchProcessor.pending).requestSync("device_give_up");
                    return;
                } else {
                    MediaStabilizeUtils.logDebug(new StringBuilder("device trigger give up batch, reason=").append(reason).append(", batchSize=").append(batch.size()).toString());
                    // The batch is processed with mode 4 and the give-up reason attached.
                    mediaBatchProcessor.processRecords(batch, 4, System.currentTimeMillis(), reason, new DeviceFallbackTask(mediaBatchProcessor, 1));
                    return;
                }
            default:
                int ttsStatus = memoryRecord.getGlassTtsStatus();
                // For the remaining actions, TTS status 1 or 2 reports 3, a special mode reports
                // 2, and anything else reports 7.
                MediaBatchProcessor.reportTriggerResult((ttsStatus == 1 || ttsStatus == 2) ? 3 : AppUtils.isSpecialMode(ttsStatus) ? 2 : 7, stateListener);
                return;
        }
    }
}
