/*
 * Listens to one guide video's ExoPlayer and reports back to a VideoPreview. A playback error
 * becomes a reason string passed to stopPlayback, and the first rendered frame cancels the
 * preview's pending task. Each listener keeps its own index, player and views, so its callbacks
 * can be checked against the video the preview currently treats as active. State changes are only
 * logged.
 */
package app.keepalive;

import androidx.media3.exoplayer.ExoPlayer;

import app.callback.TaskRunnable;
import app.log.AppLog;

import android.os.Handler;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;

import com.google.protobuf.MiscHelpers;

import androidx.media3.datasource.HttpDataSource;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public final class GuideVideoListener implements Player.Listener {
    public final VideoPreview binding;
    public final int videoIndex;
    public final ExoPlayer player;
    public final PlayerView playerView;
    public final ImageView coverView;

    public GuideVideoListener(VideoPreview baseBinding2, int i, ExoPlayer exoPlayer, PlayerView playerView, ImageView imageView) {
        this.binding = baseBinding2;
        this.videoIndex = i;
        this.player = exoPlayer;
        this.playerView = playerView;
        this.coverView = imageView;
    }

    @Override
    public final void onPlayerError(PlaybackException playerError) {
        String strAppendInt;
        VideoPreview baseBinding2 = this.binding;
        // Walk the cause chain looking for an HTTP response code
        Throwable th = playerError;
        while (true) {
            if (th == null) {
                strAppendInt = "playback_".concat(playerError.getErrorCodeName());
                break;
            }
            // The first InvalidResponseCodeException in the cause chain wins. Statuses 404 and 410
            // get the not_configured_http_ prefix and any other status gets http_, each combined
            // with the code by MiscHelpers.appendInt. With no HTTP cause, the reason is playback_
            // plus the error code name.
            if (th instanceof HttpDataSource.InvalidResponseCodeException) {
                int i = ((HttpDataSource.InvalidResponseCodeException) th).responseCode;
                strAppendInt = (i == 404 || i == 410) ? MiscHelpers.appendInt(i, "not_configured_http_") : MiscHelpers.appendInt(i, "http_");
                break;
            }
            th = th.getCause();
        }
        baseBinding2.stopPlayback(this.videoIndex, this.player, this.playerView, this.coverView, strAppendInt);
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        if (i == 1) {
            AppLog.logMessage("guide video state=IDLE");
            return;
        }
        if (i == 2) {
            AppLog.logMessage("guide video state=BUFFERING");
        } else if (i == 3) {
            AppLog.logMessage("guide video state=READY");
        } else {
            if (i != 4) {
                return;
            }
            AppLog.logMessage("guide video state=ENDED");
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        VideoPreview baseBinding2 = this.binding;
        // A listener whose index or player is no longer the active one is ignored, so an old
        // player cannot cancel the current task.
        if (this.videoIndex == baseBinding2.activeIndex && ((ExoPlayer) baseBinding2.player) == this.player) {
            TaskRunnable taskRunnable = (TaskRunnable) baseBinding2.pendingTask;
            if (taskRunnable != null) {
                ((Handler) baseBinding2.handler).removeCallbacks(taskRunnable);
                baseBinding2.pendingTask = null;
            }
            AppLog.logMessage("guide video rendered first frame");
        }
    }
}
