/*
 * Handles the answer to an audio-state query made while a recording is starting or running, and
 * moves the activity to RECORDING when the device reports recording.
 */
package app.recording.playback;

import app.log.AppLog;

import com.dravelio.glasses.audio.recording.ui.activity.RecordListActivity;
import com.dravelio.glasses.conn.bean.CRPAudioStateInfo;
import com.dravelio.glasses.conn.callback.CRPAudioStateCallback;

public final class AudioStateQueryCallback implements CRPAudioStateCallback {

    public final RecordListActivity activity;

    public AudioStateQueryCallback(RecordListActivity activity) { this.activity = activity; }

    @Override
    public final void onAudioState(CRPAudioStateInfo info) {
        RecordListActivity a = activity;
        RecordState state = a.getRecordState();
        // Replies that arrive in IDLE or STOPPING are stale and are only logged.
        if (state != RecordState.STARTING && state != RecordState.RECORDING) {
            AppLog.logMessage("RECORD_SESSION event=audio_state_stale_ignored,state=" + a.getRecordState() + ",requestId=" + a.requestCounter);
            return;
        }
        int sec = info.getDuration();
        AppLog.logMessage("onAudioState recordedSeconds: " + sec);
        AppLog.logMessage("onAudioState isRecording: " + info.isRecording());
        // Device seconds are synced before the state changes to RECORDING.
        if (info.isRecording()) {
            a.syncDeviceDuration(sec);
            a.transitionState(RecordState.RECORDING, "audio_state_query");
        } else if (a.finishIfIdle) {
            a.handleStartFailed(a.startRetryCount, a.requestCounter);
        } else {
            a.ensureDurationStarted();
            AppLog.logMessage("RECORD_SESSION event=query_not_recording_ignored,requestId=" + a.requestCounter);
        }
    }
}
