/*
 * Handles two seek bars on the template screen, picked by the mode given at construction: mode 0
 * scrubs the MediaPlayer preview and any other mode sets the volume. While a finger is on a bar a
 * flag on the activity is raised, isDragging for mode 0 and userSeeking for the other, and it is
 * cleared when the touch ends. Scrubbing only updates the time label while dragging and performs
 * the single real seek on release. Volume changes are stored in the view model as a 0 to 100
 * percent and also applied to the system music stream.
 */
package com.dravelio.glasses.home.media.videobuilder;


import json.JsonUtils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final int mode;

    public final VideoBuilderTemplateActivity activity;

    public SeekBarListener(VideoBuilderTemplateActivity videoBuilderTemplateActivity, int mode) {
        this.mode = mode;
        this.activity = videoBuilderTemplateActivity;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Programmatic progress changes are ignored here, so only user drags touch the
                // time label.
                if (fromUser) {
                    MediaPlayer mediaPlayer = videoBuilderTemplateActivity.mediaPlayer;
                    if (mediaPlayer != null) {
                        int duration = mediaPlayer.getDuration();
                        if (duration > 0) {
                            // Progress is treated as parts per thousand of the duration, e.g. 250
                            // on a 80000 ms clip gives 20000 ms; the long cast keeps progress
                            // times duration from overflowing an int on long clips.
                            int positionMs = (int) ((long) progress * duration / 1000L);
                            videoBuilderTemplateActivity.binding.timeView.setText(VideoBuilderTemplateActivity.formatTime(positionMs));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                if (fromUser) {
                    int marker = VideoBuilderTemplateActivity.INIT_MARKER;
                    // The stored percent is clamped to 0..100 even if the bar reports a value
                    // outside it.
                    videoBuilderTemplateActivity.viewModel.volume.setValue(Math.max(0, Math.min(100, progress)));
                    AudioManager audioManager = videoBuilderTemplateActivity.audioManager;
                    if (audioManager != null) {
                        // Stream 3 is AudioManager.STREAM_MUSIC; a maximum of zero or less leaves
                        // the system volume untouched.
                        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
                        if (streamMaxVolume > 0) {
                            int targetVolume = 0;
                            if (streamMaxVolume > 0) {
                                // The percent is scaled onto the stream's 0..max steps and
                                // rounded, e.g. 70 percent with a maximum of 15 gives 10.5,
                                // rounded to 11.
                                targetVolume = JsonUtils.coerceAtMost(Math.round(JsonUtils.coerceAtMost(progress, 100) * streamMaxVolume / 100.0f), streamMaxVolume);
                            }
                            // setStreamVolume is called only when the level actually differs, with
                            // flags 0 so no system volume UI appears.
                            if (videoBuilderTemplateActivity.audioManager.getStreamVolume(3) != targetVolume) {
                                videoBuilderTemplateActivity.audioManager.setStreamVolume(3, targetVolume, 0);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                this.activity.isDragging = true;
                return;
            default:
                this.activity.userSeeking = true;
                return;
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
                MediaPlayer mediaPlayer = videoBuilderTemplateActivity.mediaPlayer;
                if (mediaPlayer != null) {
                    int duration = mediaPlayer.getDuration();
                    if (duration > 0) {
                        // The seek happens once, on release, using the same per-thousand mapping
                        // as the label, so the shown time and the seek target agree.
                        videoBuilderTemplateActivity.mediaPlayer.seekTo((int) ((long) seekBar.getProgress() * duration / 1000L));
                    }
                }
                videoBuilderTemplateActivity.isDragging = false;
                return;
            default:
                VideoBuilderTemplateActivity videoBuilderTemplateActivity2 = this.activity;
                videoBuilderTemplateActivity2.userSeeking = false;
                // After the drag ends the volume bar is set again from getDefaultVolumePercent.
                videoBuilderTemplateActivity2.setVolumeProgress(videoBuilderTemplateActivity2.getDefaultVolumePercent());
                return;
        }
    }
}
