/*
 * Toggles play and pause for the activity's audio. It reads the MediaPlayer, Handler, progress
 * runnable and callback objects from fields of the activity's MediaBatchProcessor. Pausing stops
 * the player and removes the runnable from the handler. Resuming may first rewind to zero, then
 * starts the player and posts the runnable again. Each switch sets the view model's playing state
 * through the target callback.
 */
package com.dravelio.glasses.audio.recording.ui.activity;

import app.background.MediaBatchProcessor;
import app.task.TaskRunnable;
import app.recording.playback.PlayRecordCallbacks;

import android.media.MediaPlayer;
import android.os.Handler;

public final class PlaybackController {
    public final PlayRecordActivity activity;

    public PlaybackController(PlayRecordActivity activity) {
        this.activity = activity;
    }

    public final void togglePlayback() {
        // Returns without change when the activity reports it cannot play.
        if (PlayRecordActivity.isNotPlayable(activity)) {
            return;
        }
        MediaBatchProcessor ctrl = activity.audioController;
        MediaPlayer player = (MediaPlayer) ctrl.owner;
        if (player == null) {
            return;
        }
        Handler h = (Handler) ctrl.pending;
        if (player.isPlaying()) {
            if (ctrl.owner != null && ((MediaPlayer) ctrl.owner).isPlaying()) {
                ((MediaPlayer) ctrl.owner).pause();
                h.removeCallbacks((TaskRunnable) ctrl.results);
                PlayRecordCallbacks prog = (PlayRecordCallbacks) ctrl.target;
                if (prog != null) {
                    prog.activity.viewModel.isPlayingState.set(Boolean.FALSE);
                }
            }
        } else if (ctrl.owner != null && !((MediaPlayer) ctrl.owner).isPlaying()) {
            int duration = ((MediaPlayer) ctrl.owner).getDuration();
            // Restart from the beginning once playback has completed
            if (ctrl.flag || (duration > 0 && ((MediaPlayer) ctrl.owner).getCurrentPosition() >= duration)) {
                ((MediaPlayer) ctrl.owner).seekTo(0);
                // Clearing flag limits the rewind to this resume, so a later resume continues from
                // the paused position.
                ctrl.flag = false;
                PlayRecordCallbacks prog = (PlayRecordCallbacks) ctrl.buffer;
                if (prog != null) {
                    // For example, with a duration of 5000 the callback receives (0, 5000), so the
                    // shown progress resets before playback starts.
                    prog.onPlaybackProgress(0L, duration);
                }
            }
            ((MediaPlayer) ctrl.owner).start();
            h.post((TaskRunnable) ctrl.results);
            PlayRecordCallbacks prog = (PlayRecordCallbacks) ctrl.target;
            if (prog != null) {
                prog.activity.viewModel.isPlayingState.set(Boolean.TRUE);
            }
        }
    }
}
