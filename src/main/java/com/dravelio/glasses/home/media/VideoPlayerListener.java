/*
 * Logs a VideoFragment's playback and keeps its UI in step. Changes in playing state and reaching
 * the end refresh the play icon, size changes resync the player view, and reaching READY updates
 * the progress. A MediaEvent(8) is posted on the default EventBus when playback starts and again
 * when it ends.
 */
package com.dravelio.glasses.home.media;

import analytics.MediaEvent;
import app.enhance.StateNames;
import org.greenrobot.eventbus.EventBus;
import app.log.AppLog;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

public final class VideoPlayerListener implements Player.Listener {

    public final VideoFragment fragment;

    public VideoPlayerListener(VideoFragment f) {
        this.fragment = f;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("VideoFragment, ExoPlayer onIsPlayingChanged isPlaying = ");
        sb2.append(isPlaying);
        sb2.append("; videoState = ");
        VideoFragment videoFragment = this.fragment;
        // The logged videoState is read from the player rather than the argument: 2 when the
        // player is null or ended, 1 when not playing, and 0 when playing.
        sb2.append(videoFragment.player == null || videoFragment.player.getPlaybackState() == 4 ? 2 : !this.fragment.player.isPlaying() ? 1 : 0);
        AppLog.logInfoDefault(sb2.toString());
        if (isPlaying) {
            EventBus.getDefault().post(new MediaEvent(8));
        }
        this.fragment.updatePlayIcon();
    }

    @Override
    public final void onVideoSizeChanged(VideoSize dimensions) {
        this.fragment.syncPlayerView();
    }

    @Override
    public final void onPlayerError(PlaybackException playerError) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("ExoPlayer error, code = ");
        sb2.append(playerError.errorCode);
        sb2.append(", codeName = ");
        sb2.append(playerError.getErrorCodeName());
        sb2.append(", videoUrl = ");
        sb2.append(this.fragment.url);
        AppLog.logErrorWithThrowable("VideoFragment", sb2.toString(), playerError);
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        String str;
        // Codes 1 to 4 map to IDLE, BUFFERING, READY and ENDED; any other code is logged through
        // StateNames.concatWithInt.
        if (i == 1) {
            str = "IDLE";
        } else if (i == 2) {
            str = "BUFFERING";
        } else if (i == 3) {
            str = "READY";
        } else if (i == 4) {
            str = "ENDED";
        } else {
            str = StateNames.concatWithInt(i, "UNKNOWN(", ")");
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append("VideoFragment, ExoPlayer state = ");
        sb3.append(str);
        sb3.append("; videoUrl = ");
        sb3.append(this.fragment.url);
        AppLog.logInfoDefault(sb3.toString());
        // ENDED and READY both trigger UI work, while IDLE, BUFFERING and unknown states are only
        // logged.
        if (i == 4) {
            AppLog.logInfoDefault("VideoFragment, ExoPlayer STATE_ENDED");
            EventBus.getDefault().post(new MediaEvent(8));
            this.fragment.updatePlayIcon();
        } else if (i == 3) {
            this.fragment.updateProgress();
        }
    }
}
