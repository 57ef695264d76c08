/*
 * Applies the result of a screen opened from InspirationSelectImageActivity to that activity's
 * selection state. When the result carries a changed media item and a valid position, the item
 * replaces the adapter entry at that position. Selecting it appends the position to allImages and
 * the item to selectedImages. Deselecting removes both through matchers and redraws that row, and
 * either path then refreshes the selected adapter, the adapter's selected positions and the
 * confirm state.
 */
package app.media.inspiration;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResult;

import android.app.Activity;
import android.content.Intent;

import app.home.MediaPredicate;
import app.log.AppLog;

import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationSelectImageActivity;

public final class SelectImageResultCallback implements ActivityResultCallback {
    public final InspirationSelectImageActivity activity;

    public SelectImageResultCallback(InspirationSelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult result2 = (ActivityResult) result;
        int i = InspirationSelectImageActivity.DEFAULT_INDEX;
        InspirationSelectImageActivity activity = this.activity;
        activity.getClass();
        // All of these must hold for any change to be made: RESULT_OK, an Intent present,
        // is_changed true, a non-null media_item and a select_position other than -1; anything
        // else is ignored silently.
        if (result2.getResultCode() == Activity.RESULT_OK && result2.getData() != null) {
            Intent data = result2.getData();
            boolean isChanged = data.getBooleanExtra("is_changed", false);
            MediaItem mediaItem = (MediaItem) data.getSerializableExtra("media_item");
            if (isChanged && mediaItem != null) {
                int selectPosition = data.getIntExtra("select_position", -1);
                AppLog.logInfoDefault("isChanged = " + isChanged + " , selectPosition = " + selectPosition);
                if (selectPosition != -1) {
                    // selectPosition must index an existing entry of the adapter's items, since
                    // the entry at that position is replaced in place.
                    activity.imageAdapter.getItems().set(selectPosition, mediaItem);
                    // A selected item is added, so the same position and item are appended again
                    // each time this path runs.
                    if (mediaItem.isSelected()) {
                        activity.allImages.add(Integer.valueOf(selectPosition));
                        activity.selectedImages.add(mediaItem);
                        activity.selectedAdapter.submitList(activity.selectedImages, null);
                    } else {
                        // Removes the selectedImages entries that the predicate built from
                        // mediaItem accepts, and the allImages entries the matcher built from
                        // selectPosition accepts.
                        activity.selectedImages.removeIf(new MediaPredicate(mediaItem, 1));
                        activity.selectedAdapter.submitList(activity.selectedImages, null);
                        activity.imageAdapter.notifyItemChanged(selectPosition);
                        activity.allImages.removeIf(new IntegerMatcher(selectPosition, 0));
                    }
                    // Both paths end here, after allImages has been updated, so the adapter and
                    // the confirm state see the new selection.
                    activity.imageAdapter.setSelectedPositions(activity.allImages);
                    activity.updateConfirmState();
                }
            }
        }
    }
}
