/*
 * Handles a finished audio conversion for the playback screen. Results for another target path are
 * dropped, state 0 with a file loads the waveform, and state 3 ends loading and shows the
 * load-failed toast.
 */
package app.recording.playback;

import android.text.TextUtils;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;

import app.audio.convert.ConvertTask;
import app.audio.convert.ConvertTaskCallback;

import app.device.ToastUtils;

import java.io.File;

public final class PlayRecordFileListener implements ConvertTaskCallback {

    public final PlayRecordActivity activity;

    public final String expectedTaskId;

    public PlayRecordFileListener(PlayRecordActivity playRecordActivity, String expectedTaskId) {
        this.activity = playRecordActivity;
        this.expectedTaskId = expectedTaskId;
    }

    @Override
    public final void onTaskReady(ConvertTask convertTask) {
        int initialIndex = PlayRecordActivity.INITIAL_INDEX;
        PlayRecordActivity playRecordActivity = this.activity;
        // Only results whose targetPath equals the value this listener was made with are used;
        // null tasks and results for other conversions are ignored.
        if (convertTask == null || !TextUtils.equals(convertTask.targetPath, this.expectedTaskId)) {
            return;
        }
        int status = convertTask.state;
        // State 0 without a converted file falls through and does nothing, since it is not 3.
        if (status == 0) {
            File file = convertTask.convertedFile;
            if (file != null) {
                playRecordActivity.loadWaveform(file);
                return;
            }
        }
        if (status == 3) {
            playRecordActivity.viewModel.isLoading.set(Boolean.FALSE);
            playRecordActivity.updateRotation();
            playRecordActivity.setLoading(false);
            ToastUtils.showToast(playRecordActivity, R.string.record_load_failed);
        }
    }
}
