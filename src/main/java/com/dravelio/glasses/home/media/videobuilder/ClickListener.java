/*
 * Runs the three kinds of tap on the video preview screen, chosen by the mode given at
 * construction: mode 0 closes the screen, mode 1 toggles whether the video is selected, and any
 * other mode toggles playback. The selection toggle edits the activity's count and index fields,
 * then pushes the index to the view model, refreshes the badge and rewrites the result intent, in
 * that order, so the result always reflects the state just set.
 */
package com.dravelio.glasses.home.media.videobuilder;

import androidx.media3.common.Player;

import android.view.View;
import android.widget.Toast;
import com.dravelio.glasses.R;

public final class ClickListener implements View.OnClickListener {

    public final int mode;

    public final VideoBuilderVideoPreviewActivity activity;

    public ClickListener(VideoBuilderVideoPreviewActivity videoBuilderVideoPreviewActivity, int mode) {
        this.mode = mode;
        this.activity = videoBuilderVideoPreviewActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VideoBuilderVideoPreviewActivity videoBuilderVideoPreviewActivity = this.activity;
        switch (this.mode) {
            case 0:
                int marker = VideoBuilderVideoPreviewActivity.INIT_MARKER;
                videoBuilderVideoPreviewActivity.finish();
                return;
            case 1:
                // Deselecting lowers the count without going below zero and uses -1 as the "not
                // selected" index.
                if (videoBuilderVideoPreviewActivity.isSelected) {
                    videoBuilderVideoPreviewActivity.isSelected = false;
                    if (videoBuilderVideoPreviewActivity.selectedCount > 0) {
                        videoBuilderVideoPreviewActivity.selectedCount--;
                    }
                    videoBuilderVideoPreviewActivity.selectionIndex = -1;
                } else {
                    // Selecting past the limit only shows a toast and returns before any state,
                    // badge or result changes.
                    if (videoBuilderVideoPreviewActivity.selectedCount >= videoBuilderVideoPreviewActivity.maxSelectCount) {
                        Toast.makeText(videoBuilderVideoPreviewActivity, videoBuilderVideoPreviewActivity.getString(R.string.video_builder_max_media, Integer.valueOf(videoBuilderVideoPreviewActivity.maxSelectCount)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    videoBuilderVideoPreviewActivity.isSelected = true;
                    int newCount = videoBuilderVideoPreviewActivity.selectedCount + 1;
                    videoBuilderVideoPreviewActivity.selectedCount = newCount;
                    // The new item takes the next 1-based position, e.g. with 2 already selected
                    // the count becomes 3 and the badge shows 3.
                    videoBuilderVideoPreviewActivity.selectionIndex = newCount;
                }
                // Sticky: once the state has differed from the initial one, forceAppend stays true
                // even if toggled back.
                videoBuilderVideoPreviewActivity.forceAppend = (videoBuilderVideoPreviewActivity.isSelected != videoBuilderVideoPreviewActivity.initiallySelected) | videoBuilderVideoPreviewActivity.forceAppend;
                videoBuilderVideoPreviewActivity.viewModel.selection.setValue(videoBuilderVideoPreviewActivity.selectionIndex);
                videoBuilderVideoPreviewActivity.updateSelectionBadge(videoBuilderVideoPreviewActivity.selectionIndex);
                videoBuilderVideoPreviewActivity.setResultIntent();
                return;
            default:
                Player control = videoBuilderVideoPreviewActivity.player;
                if (control != null) {
                    // A player still null, before it is set up, makes the tap do nothing.
                    if (control.isPlaying()) {
                        videoBuilderVideoPreviewActivity.player.pause();
                    } else {
                        // State 4 is Player.STATE_ENDED; rewinding first makes play start over
                        // from the beginning instead of staying at the end.
                        if (videoBuilderVideoPreviewActivity.player.getPlaybackState() == 4) {
                            videoBuilderVideoPreviewActivity.player.seekTo(0L);
                        }
                        videoBuilderVideoPreviewActivity.player.play();
                    }
                    videoBuilderVideoPreviewActivity.updatePlayButton();
                    return;
                }
                return;
        }
    }
}
