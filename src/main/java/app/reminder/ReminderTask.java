/*
 * Runnable with two separate jobs chosen by kind. kind 0 starts phone playback of a reminder batch
 * while its generation is still current, requesting audio focus for some policies. If focus is
 * denied, every record is reported as skipped with audio_focus_denied so the caller can fall back
 * to the device. Otherwise it installs a fresh AudioQueuePlayer for the generation and starts the
 * batch at record 0. kind 1 reports a failed device log storage request to the uploader's session
 * tracker, but only if that session is still active with an unchanged sequence.
 */
package app.reminder;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import com.dravelio.glasses.conn.bean.CRPDeviceLogResult;
import com.dravelio.glasses.conn.protos.LogStorageAction;
import com.dravelio.glasses.home.ai.memory.bean.MemoryRecord;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;

import app.binding2.DeviceLogTransfer;
import app.binding2.DeviceLogUploader;
import app.binding2.WriteOwner;
import app.db.dao.BatchCallback;
import app.task.AudioTaskDispatcher;
import app.util4.ImageBackupUtils;
import audio.AudioQueuePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReminderTask implements Runnable {

    /**
     * Selects the branch in run; the other fields take different meanings per branch, as the two
     * constructors show.
     */
    public final int kind;
    public final Object owner;
    public final long sessionId;
    public final int result;
    public final Object session;
    public final Object payload;
    public final Object detail;

    /**
     * Batch start bound to a generation; result carries the audio focus policy and detail the
     * batch callback.
     */
    public ReminderTask(ReminderAudioController controller, long sessionId, int result, ReminderBatch batch, List list, BatchCallback batchCallback) {
        this.kind = 0;
        this.owner = controller;
        this.sessionId = sessionId;
        this.result = result;
        this.session = batch;
        this.payload = list;
        this.detail = batchCallback;
    }

    /**
     * Device log failure report; sessionId carries the request sequence and result the failure
     * code.
     */
    public ReminderTask(DeviceLogUploader deviceLogUploader, WriteOwner photoStreamSession, long sequence, LogStorageAction logStorageAction, CRPDeviceLogResult.Stage stage, int code) {
        this.kind = 1;
        this.owner = deviceLogUploader;
        this.session = photoStreamSession;
        this.sessionId = sequence;
        this.payload = logStorageAction;
        this.detail = stage;
        this.result = code;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                ReminderAudioController reminderAudioController = (ReminderAudioController) this.owner;
                long generation = this.sessionId;
                int policy = this.result;
                ReminderBatch reminderBatch = (ReminderBatch) this.session;
                List list = (List) this.payload;
                BatchCallback batchCallback = (BatchCallback) this.detail;
                if (reminderAudioController.isCurrent(generation)) {
                    // Focus left over from an earlier request is dropped before deciding whether
                    // to ask again.
                    reminderAudioController.abandonFocus();
                    boolean granted = true;
                    // policies 0 and 1 play without requesting audio focus
                    if (!(policy == 0 || policy == 1)) {
                        if (reminderAudioController.audioManager == null) {
                            reminderAudioController.audioManager = (AudioManager) ImageBackupUtils.appContext.getApplicationContext().getSystemService("audio");
                        }
                        AudioManager audioManager = reminderAudioController.audioManager;
                        if (audioManager == null) {
                            MediaStabilizeUtils.logError("request audio focus skipped: AudioManager is null");
                            granted = false;
                        } else {
                            // Policy 3 asks for AUDIOFOCUS_GAIN_TRANSIENT (2) and every other
                            // policy reaching here asks for AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                            // (3); the attributes mark media usage with speech content.
                            int focusGain = policy == 3 ? 2 : 3;
                            AudioAttributes.Builder builder = new AudioAttributes.Builder();
                            builder.setUsage(1);
                            builder.setContentType(1);
                            AudioAttributes attributes = builder.build();
                            AudioFocusRequest.Builder requestBuilder = new AudioFocusRequest.Builder(focusGain);
                            requestBuilder.setAudioAttributes(attributes);
                            // With pausing on duck turned off, the system may duck this playback
                            // instead of the app pausing it.
                            requestBuilder.setWillPauseWhenDucked(false);
                            AudioFocusRequest focusRequest = requestBuilder.build();
                            reminderAudioController.focusRequest = focusRequest;
                            // Only AUDIOFOCUS_REQUEST_GRANTED (1) counts as granted; a delayed or
                            // failed result is treated as denied and the stored request is
                            // abandoned.
                            int requestAudioFocus = audioManager.requestAudioFocus(focusRequest);
                            if (requestAudioFocus != 1) {
                                granted = false;
                            }
                            MediaStabilizeUtils.logInfo("request audio focus policy=" + StateNames.audioFocusName(policy) + ", result=" + requestAudioFocus + ", granted=" + granted);
                            if (!granted) {
                                reminderAudioController.abandonFocus();
                            }
                        }
                    }
                    if (!granted) {
                        // The batch is detached from the controller without calling complete, and
                        // the callback is invoked directly below instead.
                        synchronized (reminderAudioController) {
                            if (reminderAudioController.activeBatch == reminderBatch) {
                                reminderAudioController.activeBatch = null;
                            }
                        }
                        MediaStabilizeUtils.logError("audio focus denied, skip phone playback and fallback to device");
                        ArrayList arrayList = new ArrayList();
                        for (MemoryRecord memoryRecord : (List<MemoryRecord>) list) {
                            arrayList.add(new SpeechResult(memoryRecord, "audio_focus_denied"));
                        }
                        // An empty list still yields one skipped entry with a null record, so the
                        // callback sees at least one denial.
                        if (arrayList.isEmpty()) {
                            arrayList.add(new SpeechResult(null, "audio_focus_denied"));
                        }
                        batchCallback.onBatchFinished(Collections.EMPTY_LIST, arrayList);
                        return;
                    }
                    final AudioQueuePlayer audioQueuePlayer = new AudioQueuePlayer();
                    audioQueuePlayer.setListener(new AudioTaskDispatcher(reminderAudioController, generation, reminderBatch, 4));
                    AudioQueuePlayer activePlayer = null;
                    // The player is installed only if no cancel has bumped the generation since
                    // the check above; otherwise focus is released and nothing plays.
                    synchronized (reminderAudioController) {
                        if (generation == reminderAudioController.generation) {
                            reminderAudioController.player = audioQueuePlayer;
                            activePlayer = audioQueuePlayer;
                        }
                    }
                    if (activePlayer == null || !reminderAudioController.isCurrent(generation)) {
                        reminderAudioController.abandonFocus();
                        return;
                    }
                    // The batch keeps its own reference so speakAt can ask this player to report
                    // draining after the last record.
                    reminderBatch.player = activePlayer;
                    reminderBatch.speakAt(0);
                    return;
                }
                return;
            }
            default: {
                DeviceLogUploader deviceLogUploader = (DeviceLogUploader) this.owner;
                WriteOwner photoStreamSession = (WriteOwner) this.session;
                long sequence = this.sessionId;
                LogStorageAction logStorageAction = (LogStorageAction) this.payload;
                CRPDeviceLogResult.Stage stage = (CRPDeviceLogResult.Stage) this.detail;
                int code = this.result;
                // A failure for a session that has ended or moved on to a newer sequence is
                // dropped, so a late result does not fail the current request. The session's
                // pending timeout is cancelled before the failure is reported.
                if (deviceLogUploader.sessions.isActive(photoStreamSession) && photoStreamSession.sequence == sequence) {
                    DeviceLogTransfer.cancelTimeout(photoStreamSession);
                    // non-negative codes come from the device, -1 is a timeout, anything else a transport error
                    deviceLogUploader.sessions.onRequestFailed(photoStreamSession, logStorageAction, new CRPDeviceLogResult.Error(stage, code >= 0 ? CRPDeviceLogResult.Reason.DEVICE : code == -1 ? CRPDeviceLogResult.Reason.TIMEOUT : CRPDeviceLogResult.Reason.TRANSPORT, code >= 0 ? Integer.valueOf(code) : null));
                    return;
                }
                return;
            }
        }
    }
}
