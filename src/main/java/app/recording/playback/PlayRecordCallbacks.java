/*
 * Routes callbacks from the recording playback screen into its activity. A chosen summary scene
 * starts a summary in the transcription view model. A load error ends the loading state and shows
 * a failure toast. A tap on a transcription row seeks playback to that row's start. Progress
 * reports go to the activity's progress display.
 */
package app.recording.playback;

import android.view.View;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.bean.RecordingTranscriptionItem;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import app.device.ToastUtils;


import app.func.Callback;

import app.log.AppLog;

import summary.SceneSelectListener;

import text.StringUtils;

import view.BaseListAdapter;

import view.ViewCallback;

public final class PlayRecordCallbacks implements SceneSelectListener, Callback, ViewCallback {

    public final PlayRecordActivity activity;

    public PlayRecordCallbacks(PlayRecordActivity playRecordActivity) {
        this.activity = playRecordActivity;
    }

    @Override
    public void onSceneSelected(String scene) {
        int initialIndex = PlayRecordActivity.INITIAL_INDEX;
        PlayRecordActivity playRecordActivity = this.activity;
        AppLog.logMessage("onSelectScene: " + scene);
        // The scene is stored on the activity before the summary starts, so the activity holds the
        // scene the running summary belongs to.
        playRecordActivity.selectedScene = scene;
        playRecordActivity.transcriptionViewModel.startSummary(scene);
    }

    @Override
    public void accept(Object obj) {
        // The cast expects a Throwable; loading is cleared both in the view model flag and in the
        // activity before the load-failed toast.
        Throwable error = (Throwable) obj;
        int initialIndex = PlayRecordActivity.INITIAL_INDEX;
        PlayRecordActivity playRecordActivity = this.activity;
        app.enhance.StateNames.logError(error, new StringBuilder("onRecordReady error: "));
        playRecordActivity.viewModel.isLoading.set(Boolean.FALSE);
        playRecordActivity.updateRotation();
        playRecordActivity.setLoading(false);
        ToastUtils.showToast(playRecordActivity, R.string.record_load_failed);
    }

    public void onPlaybackProgress(long positionMs, long durationMs) {
        int initialIndex = PlayRecordActivity.INITIAL_INDEX;
        PlayRecordActivity playRecordActivity = this.activity;
        AppLog.logMessage("currentPositionMs: " + positionMs + ", totalDurationMs: " + durationMs);
        playRecordActivity.updateProgress(positionMs, durationMs);
    }

    @Override
    public void onViewEvent(BaseListAdapter adapter, View view, int position) {
        int initialIndex = PlayRecordActivity.INITIAL_INDEX;
        PlayRecordActivity playRecordActivity = this.activity;
        // Taps are ignored unless playback is running; the row is looked up by adapter position in
        // the list the transcription observer submitted.
        if (playRecordActivity.isPlaying()) {
            RecordingTranscriptionItem recordingTranscriptionItem = (RecordingTranscriptionItem) playRecordActivity.waveformDataProvider.getItems().get(position);
            StringUtils.appendAndLog(new StringBuilder("点击转录结果：").append((String) recordingTranscriptionItem.speakerText.mValue).append("; startTime = "), (String) recordingTranscriptionItem.duration.mValue);
            // Start time is used both as the displayed position and the seek target, so a row
            // starting at 12000 moves the progress to 12000 of its total duration before the
            // player seeks there.
            playRecordActivity.updateProgress(((Integer) recordingTranscriptionItem.startTime.mValue).intValue(), ((Integer) recordingTranscriptionItem.totalDuration.mValue).intValue());
            playRecordActivity.audioController.seekPlayer(((Integer) recordingTranscriptionItem.startTime.mValue).intValue());
        }
    }
}
