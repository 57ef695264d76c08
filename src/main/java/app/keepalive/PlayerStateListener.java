/*
 * Drives a slot made of a cover image and a video player for a KeepAliveManager. An error, or a
 * stop on media with no positive duration, swaps back to the cover from coverSource through
 * showPreviewImage. Any other playing change hides the cover, shows the PlayerView and requests
 * play. Playback state changes are only logged.
 */
package app.keepalive;

import androidx.media3.exoplayer.ExoPlayer;

import app.log.AppLog;

import android.view.View;
import android.widget.ImageView;

import androidx.media3.ui.PlayerView;



import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public final class PlayerStateListener implements Player.Listener {
    public final KeepAliveManager binding;
    public final ImageView coverView;
    public final String coverSource;
    public final PlayerView playerView;

    public PlayerStateListener(KeepAliveManager baseBinding2, ImageView imageView, String str, PlayerView playerView) {
        this.binding = baseBinding2;
        this.coverView = imageView;
        this.coverSource = str;
        this.playerView = playerView;
    }

    @Override
    public final void onIsPlayingChanged(boolean z) {
        app.format.LogFormatter.log("播放状态为 isPlaying = ", z);
        KeepAliveManager baseBinding2 = this.binding;
        ImageView imageView = this.coverView;
        String str = this.coverSource;
        // getDuration is zero or negative while the length is unknown, so such a stop falls back
        // to the cover. A stop with a positive duration still reaches the lines below, which set
        // playWhenReady back to true.
        if (!z && ((ExoPlayer) baseBinding2.player).getDuration() <= 0) {
            baseBinding2.showPreviewImage(imageView, str);
            return;
        }
        // The cover is hidden and the player shown.
        imageView.setVisibility(View.GONE);
        this.playerView.setVisibility(View.VISIBLE);
        ((ExoPlayer) baseBinding2.player).setPlayWhenReady(true);
    }

    @Override
    public final void onPlayerError(PlaybackException playerError) {
        this.binding.showPreviewImage(this.coverView, this.coverSource);
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        if (i == 1) {
            AppLog.logMessage("播放状态为空闲 = STATE_IDLE");
            return;
        }
        if (i == 2) {
            AppLog.logMessage("播放状态为缓冲中 = STATE_BUFFERING");
        } else if (i == 3) {
            AppLog.logMessage("播放状态为准备播放= STATE_READY");
        } else {
            if (i != 4) {
                return;
            }
            AppLog.logMessage("播放状态为完毕 = STATE_ENDED");
        }
    }
}
