package app.home;

import androidx.media3.exoplayer.ExoPlayer;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import app.log.AppLog;

// ExoPlayer事件回调
public final class PlayerListener implements Player.Listener {
    public final VideoPlayer owner;

    public PlayerListener(VideoPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        VideoPlayer.updateFrameRate(owner);
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        AppLog.logTrace("load failed, code=" + error.errorCode + ", message=" + error.getMessage());
        VideoPlayer v = owner;
        // Failures run the finish task on the view's queue, which falls back to the earlier
        // preview or to the placeholder.
        v.playerView.post(v.onLoadFinished);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        if (playbackState == 3) {
            VideoPlayer v = owner;
            VideoPlayer.updateFrameRate(v);
            // Until onRenderedFirstFrame marks the player ready, state 3 only calls play() and
            // does not start frame sync.
            if (!v.ready) {
                v.player.play();
                return;
            }
            v.scheduleFrame();
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
        VideoPlayer v1 = owner;
        // Runs once per player. The starting frame is taken from the current position, so the
        // first tick does not seek to the frame already shown; then the success task is posted.
        if (v1.ready) return;
        v1.ready = true;
        ExoPlayer p = v1.player;
        p.pause();
        v1.lastSyncedFrame = Math.max(0L, Math.round(p.getCurrentPosition() * v1.frameRate / 1000.0));
        v1.scheduleFrame();
        v1.playerView.post(v1.onSuccessTask);
    }
}
