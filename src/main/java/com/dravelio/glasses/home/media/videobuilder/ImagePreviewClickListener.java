/*
 * Click handling for the image preview screen: action 0 closes the preview, and any other action
 * toggles whether the previewed image is selected. A toggle keeps the screen's selection count
 * within maxSelectCount, records whether the selection differs from its starting state, and then
 * updates the view model and the badge and returns the result on every change.
 */
package com.dravelio.glasses.home.media.videobuilder;

import android.view.View;
import android.widget.Toast;
import com.dravelio.glasses.R;

public final class ImagePreviewClickListener implements View.OnClickListener {

    /**
     * 0 closes the screen, and any other value toggles the selection.
     */
    public final int action;
    public final VideoBuilderImagePreviewActivity activity;

    public ImagePreviewClickListener(VideoBuilderImagePreviewActivity videoBuilderImagePreviewActivity, int action) {
        this.action = action;
        this.activity = videoBuilderImagePreviewActivity;
    }

    @Override
    public final void onClick(View view) {
        VideoBuilderImagePreviewActivity videoBuilderImagePreviewActivity = this.activity;
        switch (this.action) {
            case 0:
                videoBuilderImagePreviewActivity.finish();
                return;
            default: {
                // Deselecting lowers the count but never below zero, and it clears the position to
                // -1.
                if (videoBuilderImagePreviewActivity.selected) {
                    videoBuilderImagePreviewActivity.selected = false;
                    int selectedCount = videoBuilderImagePreviewActivity.selectionCount;
                    if (selectedCount > 0) {
                        videoBuilderImagePreviewActivity.selectionCount = selectedCount - 1;
                    }
                    videoBuilderImagePreviewActivity.selectionIndex = -1;
                } else {
                    int selectedCount = videoBuilderImagePreviewActivity.selectionCount;
                    int maxSelectCount = videoBuilderImagePreviewActivity.maxSelectCount;
                    // At the limit a message shows the maximum and nothing changes, not even
                    // changed.
                    if (selectedCount >= maxSelectCount) {
                        // The 0 passed as the duration is Toast.LENGTH_SHORT.
                        Toast.makeText(videoBuilderImagePreviewActivity,
                                videoBuilderImagePreviewActivity.getString(R.string.video_builder_max_media, Integer.valueOf(maxSelectCount)), 0).show();
                        return;
                    }
                    // Worked example with max 10: a count of 9 becomes a count of 10 and a
                    // position of 10, while a count of 10 shows the toast and changes nothing.
                    videoBuilderImagePreviewActivity.selected = true;
                    // The new selection takes the next 1-based position, so the count and
                    // selectionIndex end up equal. For example, a count of 3 becomes 4 and the
                    // position becomes 4.
                    videoBuilderImagePreviewActivity.selectionIndex = videoBuilderImagePreviewActivity.selectionCount = selectedCount + 1;
                }
                // Once true, changed stays true even if the user toggles back to the
                // initial state.
                videoBuilderImagePreviewActivity.changed =
                        videoBuilderImagePreviewActivity.selected != videoBuilderImagePreviewActivity.initiallySelected
                                || videoBuilderImagePreviewActivity.changed;
                SelectViewModel viewModel = videoBuilderImagePreviewActivity.viewModel;
                // The view model, the badge and the returned result are all refreshed after every
                // toggle, so the caller sees each intermediate state.
                viewModel.selectedIndex.setValue(videoBuilderImagePreviewActivity.selectionIndex);
                videoBuilderImagePreviewActivity.updateSelectionBadge(videoBuilderImagePreviewActivity.selectionIndex);
                videoBuilderImagePreviewActivity.returnResult();
                return;
            }
        }
    }
}
