/*
 * Handles clicks on VideoFragment controls, with behavior picked by mode: 0 toggles playback or
 * replays from the start, and any other value toggles mute.
 */
package com.dravelio.glasses.home.media;

import android.view.View;

import app.log.AppLog;

public final class VideoClickListener implements View.OnClickListener {

    /**
     * 0 selects the playback toggle. Every other value selects the mute toggle.
     */
    public final int mode;

    public final VideoFragment fragment;

    public VideoClickListener(VideoFragment f, int i) {
        this.mode = i;
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                VideoFragment videoFragment = this.fragment;
                if (videoFragment.player != null) {
                    // When the playback state is 4, the player seeks to position 0 of window 0,
                    // resumes, and restarts the progress timer. Otherwise it pauses or plays
                    // depending on isPlaying.
                    if (videoFragment.player.getPlaybackState() == 4) {
                        if (this.fragment.player != null) {
                            AppLog.logInfoDefault("VideoFragment, replay !!!");
                            this.fragment.player.seekTo(0, 0L);
                            this.fragment.player.setPlayWhenReady(true);
                            this.fragment.startProgressTimer();
                            return;
                        }
                        return;
                    } else if (this.fragment.player.isPlaying()) {
                        this.fragment.player.pause();
                        return;
                    } else {
                        this.fragment.player.play();
                        return;
                    }
                } else {
                    return;
                }
            default:
                // zFlag is true only when a player exists and its volume is exactly 0. A muted
                // player is unmuted, while a non-zero volume or a missing player leads to
                // setMuted(true).
                boolean zFlag = false;
                VideoFragment videoFragment2 = this.fragment;
                if (videoFragment2.player != null) {
                    if (videoFragment2.player.getVolume() == 0.0f) {
                        zFlag = true;
                    }
                }
                this.fragment.setMuted(!zFlag);
                return;
        }
    }
}
