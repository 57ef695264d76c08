package player;

import android.media.MediaPlayer;
import android.os.Handler;

import app.background.MediaBatchProcessor;
import app.recording.playback.PlayRecordCallbacks;
import app.task.TaskRunnable;

/**
 * The record player's end of playback: the controller is marked finished (so the next play starts
 * from the beginning), its progress ticker stops, the progress shows the end and the play button
 * shows play again.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaBatchProcessor controller;

    public CompletionListener(MediaBatchProcessor controller) {
        this.controller = controller;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MediaBatchProcessor ctrl = this.controller;
        ctrl.flag = true;
        ((Handler) ctrl.pending).removeCallbacks((TaskRunnable) ctrl.results);
        PlayRecordCallbacks progress = (PlayRecordCallbacks) ctrl.buffer;
        if (progress != null) {
            int duration = mp.getDuration();
            progress.onPlaybackProgress(duration, duration);
        }
        PlayRecordCallbacks state = (PlayRecordCallbacks) ctrl.target;
        if (state != null) {
            state.activity.viewModel.isPlayingState.set(Boolean.FALSE);
        }
    }
}
