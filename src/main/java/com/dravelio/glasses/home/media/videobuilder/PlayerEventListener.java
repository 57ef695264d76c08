package com.dravelio.glasses.home.media.videobuilder;

import callback.ExoPlayerImpl;

import app.databinding.VideoPlayerBaseBinding;

import playback.PlaybackControl;

import player.PlayerListener;

public final class PlayerEventListener implements PlayerListener {

    public final VideoBuilderVideoPreviewActivity activity;

    public PlayerEventListener(VideoBuilderVideoPreviewActivity videoBuilderVideoPreviewActivity) {
        this.activity = videoBuilderVideoPreviewActivity;
    }

    @Override
    public final void onPlayingChanged(boolean isPlaying) {
        int marker = VideoBuilderVideoPreviewActivity.INIT_MARKER;
        this.activity.refreshPlayState();
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        VideoBuilderVideoPreviewActivity videoBuilderVideoPreviewActivity = this.activity;
        // Duration is recorded only when positive; the play state refreshes either way.
        if (state == 3) {
            ExoPlayerImpl player = videoBuilderVideoPreviewActivity.player;
            if (player != null) {
                long duration = player.getDuration();
                if (duration > 0) {
                    videoBuilderVideoPreviewActivity.durationMs = duration;
                    ((VideoPlayerBaseBinding) videoBuilderVideoPreviewActivity.binding).subtitleView.setText(VideoBuilderVideoPreviewActivity.formatDuration(duration));
                }
                videoBuilderVideoPreviewActivity.refreshPlayState();
            }
        }
        // State 4 is handled by pausing, rewinding to zero and resetting progress, so the next
        // play starts over.
        if (state == 4) {
            PlaybackControl control = videoBuilderVideoPreviewActivity.player;
            if (control != null) {
                control.pause();
                videoBuilderVideoPreviewActivity.player.seekInCurrentItem(5, 0L);
                videoBuilderVideoPreviewActivity.updateProgress(0L);
                videoBuilderVideoPreviewActivity.refreshPlayState();
            }
        }
    }
}
