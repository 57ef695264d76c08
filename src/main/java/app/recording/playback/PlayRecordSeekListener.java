/*
 * Shares one seek bar listener among three screens, picked by kind: the recording player, a video
 * page in the media viewer, and the video builder preview. The recording player seeks on each user
 * move with the raw progress value. The media viewer only updates its time label while dragging
 * and seeks when the drag ends. The preview seeks on each move, reading progress as a percentage.
 * Touch start and stop flag dragging on the two video screens, and the media viewer disables view
 * pager paging while the thumb is held.
 */
package app.recording.playback;

import android.widget.SeekBar;

import app.background.MediaBatchProcessor;

import com.dravelio.glasses.audio.recording.ui.activity.PlayRecordActivity;
import com.dravelio.glasses.home.media.MediaShowActivity;
import com.dravelio.glasses.home.media.VideoFragment;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderVideoPreviewActivity;


import androidx.media3.exoplayer.ExoPlayer;


public final class PlayRecordSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind; // 0: play record, 1: media show video, other: video builder preview
    /**
     * Cast to the screen type matching kind in each callback, so a target of another type throws
     * ClassCastException.
     */
    public final Object target;

    public PlayRecordSeekListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreSeekStart(SeekBar seekBar) {
    }

    private final void ignoreSeekStop(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                // Progress changes made by code are ignored, so setting the bar from elsewhere
                // never seeks.
                if (fromUser) {
                    PlayRecordActivity playRecordActivity = (PlayRecordActivity) target;
                    MediaBatchProcessor audioPlayer = playRecordActivity.audioController;
                    if (audioPlayer != null) {
                        audioPlayer.seekPlayer(progress);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (fromUser) {
                    VideoFragment fragment = (VideoFragment) target;
                    ExoPlayer videoPlayer = fragment.player;
                    if (videoPlayer != null) {
                        long duration = videoPlayer == null ? 0L : videoPlayer.getDuration();
                        if (duration > 0) {
                            // Progress is a percentage of the duration: 25 on a 200000 ms clip
                            // gives 50000 ms for the label; the seek itself waits for the drag to
                            // end.
                            long progressTimeMs = (long) ((progress / 100.0f) * duration);
                            String timeText = VideoFragment.formatTime(progressTimeMs) + "/" + VideoFragment.formatTime(duration);
                            fragment.binding.timeText.setText(timeText);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                if (fromUser) {
                    VideoBuilderVideoPreviewActivity previewActivity = (VideoBuilderVideoPreviewActivity) target;
                    ExoPlayer previewPlayer = previewActivity.player;
                    if (previewPlayer != null) {
                        long durationMs = previewActivity.videoDuration;
                        if (durationMs > 0) {
                            // Multiplying before dividing keeps precision in integer math: 37 on
                            // 90000 ms gives 33300 ms, and the activity's progress is set to
                            // match.
                            long positionMs = (durationMs * progress) / 100;
                            previewPlayer.seekTo(positionMs);
                            previewActivity.updateProgress(positionMs);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                return;
            case 1:
                VideoFragment fragment = (VideoFragment) target;
                // Paging stays off while dragging so the drag is not taken as a page swipe;
                // onStopTrackingTouch turns it back on.
                fragment.isTracking = true;
                ((MediaShowActivity) fragment.requireActivity()).binding.viewPager.setPagingEnabled(false);
                return;
            default:
                ((VideoBuilderVideoPreviewActivity) target).isSeeking = true;
                return;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                return;
            case 1:
                VideoFragment fragment = (VideoFragment) target;
                fragment.isTracking = false;
                ((MediaShowActivity) fragment.requireActivity()).binding.viewPager.setPagingEnabled(true);
                ExoPlayer videoPlayer = fragment.player;
                if (videoPlayer != null) {
                    long duration = videoPlayer == null ? 0L : videoPlayer.getDuration();
                    int progress = seekBar.getProgress();
                    // Progress is clamped to 0..100 before scaling, so 120 seeks to the end and -5
                    // to the start; without a positive duration the target is -1 and no seek
                    // happens.
                    long targetPositionMs = duration > 0 ? (duration * Math.max(0, Math.min(100, progress))) / 100 : -1L;
                    if (duration > 0 && targetPositionMs >= 0) {
                        fragment.player.seekTo(targetPositionMs);
                        // The seek target is also kept in resumePositionMs.
                        fragment.resumePositionMs = targetPositionMs;
                        return;
                    }
                    return;
                }
                return;
            default:
                ((VideoBuilderVideoPreviewActivity) target).isSeeking = false;
                return;
        }
    }
}
