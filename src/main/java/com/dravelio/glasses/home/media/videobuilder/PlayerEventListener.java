/*
 * Keeps the video preview activity in step with player events: the play button follows every
 * playing change, the duration label is filled in once the media is ready, and reaching the end
 * rewinds to the start paused. Both state branches read the activity's player and skip the work if
 * it is null.
 */
package com.dravelio.glasses.home.media.videobuilder;

import androidx.media3.exoplayer.ExoPlayer;


import androidx.media3.common.Player;

import androidx.media3.common.Player;

public final class PlayerEventListener implements Player.Listener {

    public final VideoBuilderVideoPreviewActivity activity;

    public PlayerEventListener(VideoBuilderVideoPreviewActivity videoBuilderVideoPreviewActivity) {
        this.activity = videoBuilderVideoPreviewActivity;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        int marker = VideoBuilderVideoPreviewActivity.INIT_MARKER;
        this.activity.updatePlayButton();
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        VideoBuilderVideoPreviewActivity videoBuilderVideoPreviewActivity = this.activity;
        // State 3 is Player.STATE_READY, the first point at which the duration is known.
        if (state == 3) {
            ExoPlayer player = videoBuilderVideoPreviewActivity.player;
            if (player != null) {
                long duration = player.getDuration();
                // A duration that is unknown comes back negative, so only a positive value
                // replaces the stored duration and label.
                if (duration > 0) {
                    videoBuilderVideoPreviewActivity.videoDuration = duration;
                    videoBuilderVideoPreviewActivity.binding.subtitleView.setText(VideoBuilderVideoPreviewActivity.formatTime(duration));
                }
                videoBuilderVideoPreviewActivity.updatePlayButton();
            }
        }
        // On STATE_ENDED the player is paused and rewound, and the progress display reset to zero,
        // so the next play tap starts from the beginning.
        if (state == 4) {
            Player control = videoBuilderVideoPreviewActivity.player;
            if (control != null) {
                control.pause();
                videoBuilderVideoPreviewActivity.player.seekTo(0L);
                videoBuilderVideoPreviewActivity.updateProgress(0L);
                videoBuilderVideoPreviewActivity.updatePlayButton();
            }
        }
    }
}
