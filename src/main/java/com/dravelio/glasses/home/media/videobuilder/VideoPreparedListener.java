/*
 * Runs once the template preview's MediaPlayer is prepared: sizes the video view to fit the right
 * panel at the video's aspect ratio, logs the video size, duration and track counts, applies the
 * stored volume and starts playback. After starting, it restarts the activity's periodic runnable
 * on its handler, shows the playing icon and applies the filter held in the view model's player
 * state.
 */
package com.dravelio.glasses.home.media.videobuilder;

import app.databinding.VideoPreviewBinding;
import dispatch.DispatchRunnable;
import app.log.AppLog;
import app.reminder.StateNames;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoBuilderTemplateActivity activity;

    public VideoPreparedListener(VideoBuilderTemplateActivity videoBuilderTemplateActivity) {
        this.activity = videoBuilderTemplateActivity;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int marker = VideoBuilderTemplateActivity.INIT_MARKER;
        VideoBuilderTemplateActivity videoBuilderTemplateActivity = this.activity;
        videoBuilderTemplateActivity.getClass();
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // Zero sizes, such as audio-only media or a panel not yet laid out, skip resizing and
        // leave the view's layout as it was.
        if (videoWidth > 0 && videoHeight > 0) {
            VideoPreviewBinding videoPreviewBinding = videoBuilderTemplateActivity.binding;
            View rightPanel = videoPreviewBinding.rightPanel;
            int width = (rightPanel.getWidth() - rightPanel.getPaddingLeft()) - rightPanel.getPaddingRight();
            int height = (rightPanel.getHeight() - rightPanel.getPaddingTop()) - rightPanel.getPaddingBottom();
            if (width > 0 && height > 0) {
                float aspect = (float) videoWidth / videoHeight;
                // The side that limits the fit is kept and the other follows the aspect, e.g. a
                // 1920x1080 video (1.78) in an 800x600 panel (1.33) is wider, so height becomes
                // round(800 / 1.78) = 450, giving 800x450.
                if (aspect > (float) width / height) {
                    height = Math.round(width / aspect);
                } else {
                    width = Math.round(height * aspect);
                }
                ViewGroup.LayoutParams layoutParams = videoPreviewBinding.videoView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                videoPreviewBinding.videoView.setLayoutParams(layoutParams);
            }
        }
        MediaPlayer.TrackInfo[] trackInfo = mediaPlayer.getTrackInfo();
        int audioTrackCount = 0;
        for (MediaPlayer.TrackInfo info : trackInfo) {
            // Track type 2 is MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO; the count is only used
            // in the log line.
            if (info.getTrackType() == 2) {
                audioTrackCount++;
            }
        }
        StringBuilder sb = new StringBuilder("Preview prepared: videoSize=");
        sb.append(mediaPlayer.getVideoWidth());
        sb.append("x");
        sb.append(mediaPlayer.getVideoHeight());
        sb.append(", duration=");
        sb.append(mediaPlayer.getDuration());
        sb.append("ms, audioTracks=");
        sb.append(audioTrackCount);
        sb.append(", totalTracks=");
        StateNames.logIntWithBuilder(trackInfo.length, "VideoBuilderTemplate", sb);
        Integer integer = (Integer) videoBuilderTemplateActivity.viewModel.volume.getValue();
        // The 0..100 percent from the view model becomes the 0..1 gain MediaPlayer expects, with
        // 70 percent used while no value is set, e.g. 70 gives 0.7 on both channels.
        float volume = (integer != null ? integer.intValue() : 70) / 100.0f;
        AppLog.logDebug("VideoBuilderTemplate", "Setting preview volume: " + volume);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
        Handler handler = videoBuilderTemplateActivity.handler;
        DispatchRunnable dispatchRunnable = videoBuilderTemplateActivity.dispatchRunnable;
        // Removing the runnable before posting it leaves a single pending copy, even if this runs
        // again after a new prepare.
        handler.removeCallbacks(dispatchRunnable);
        handler.post(dispatchRunnable);
        videoBuilderTemplateActivity.setPlayIcon(true);
        videoBuilderTemplateActivity.applyFilter((TripleKey) videoBuilderTemplateActivity.viewModel.playerState.getValue());
    }
}
