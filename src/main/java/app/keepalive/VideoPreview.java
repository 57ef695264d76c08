package app.keepalive;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.log.AppLog;

/**
 * A guide screen's video carousel: the index of the video on show, its player, and the ready
 * timeout posted on the main handler (pendingTask, a TaskRunnable of kind 1). A video that fails
 * or is not ready in time is stopped and its cover shown again.
 */
public final class VideoPreview {
    public int activeIndex = -1;
    public Object player;
    public Object pendingTask;
    public final Object handler = new Handler(Looper.getMainLooper());

    /**
     * Only the video on show with its current player is stopped; a late call for a replaced
     * player or another index is ignored.
     */
    public void stopPlayback(int index, ExoPlayer exoPlayer, PlayerView playerView, ImageView cover, String reason) {
        if (index != activeIndex || exoPlayer == null || player != exoPlayer) {
            return;
        }
        AppLog.logMessage("guide video stopped: index=" + index + ", reason=" + reason);
        Runnable task = (Runnable) pendingTask;
        if (task != null) {
            ((Handler) handler).removeCallbacks(task);
            pendingTask = null;
        }
        player = null;
        if (playerView != null) {
            playerView.setPlayer(null);
        }
        exoPlayer.release();
        if (cover != null) {
            cover.setVisibility(View.VISIBLE);
        }
    }
}
