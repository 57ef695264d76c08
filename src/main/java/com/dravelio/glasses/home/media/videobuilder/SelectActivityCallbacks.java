/*
 * Result and click callbacks for the video builder's media selection screen, where one instance
 * serves one role picked by mode. As the preview result handler, it applies the selection the
 * preview screen returns. As the picker result handler, it imports up to the remaining slots on an
 * io thread. As the item click handler, it toggles selection or opens a preview, and as the error
 * consumer it reports failed imports. Every path reads and changes the activity's processedItems
 * and selectedItems, and selection is capped at 10.
 */
package com.dravelio.glasses.home.media.videobuilder;

import com.dravelio.glasses.R;
import io.reactivex.rxjava3.core.Observable;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.enhance.MediaFilterPredicate;
import app.func.Callback;
import com.dravelio.base.utils.MediaImportCallback;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.MediaShowActivity;
import app.reminder.StateNames;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class SelectActivityCallbacks implements ActivityResultCallback, Callback {
    /**
     * Picks the branch in each callback: 5 handles preview results in onActivityResult and 1
     * toggles items in onItemClick. Any other value takes the default branches, and the error
     * consumer is created with 6.
     */
    public final int mode;
    public final VideoBuilderSelectActivity activity;

    public SelectActivityCallbacks(VideoBuilderSelectActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        VideoBuilderSelectActivity activity = this.activity;
        switch (mode) {
            case 5: {
                ActivityResult result2 = (ActivityResult) result;
                // A cancelled preview, or a result with no data, leaves the selection untouched.
                if (result2.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result2.getData();
                    if (data != null) {
                        // The image path is preferred and the video path is the fallback. If both
                        // are empty, the result is ignored.
                        String path = data.getStringExtra("result_image_path");
                        if (TextUtils.isEmpty(path)) {
                            path = data.getStringExtra("result_video_path");
                        }
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        // A missing extra reads as false in both lookups.
                        boolean isSelected = data.getBooleanExtra("result_is_selected", data.getBooleanExtra("result_is_selected", false));
                        boolean appendToEnd = data.getBooleanExtra("result_append_to_end", data.getBooleanExtra("result_append_to_end", false));
                        if (isSelected) {
                            ArrayList items = activity.processedItems;
                            int size = items.size();
                            MediaItem found = null;
                            // The item has to already be in processedItems, matched by exact path.
                            // Otherwise the result is dropped.
                            for (int i = 0; i < size; i++) {
                                MediaItem mediaItem = (MediaItem) items.get(i);
                                if (TextUtils.equals(mediaItem.getPath(), path)) {
                                    found = mediaItem;
                                    break;
                                }
                            }
                            if (found == null) {
                                return;
                            }
                            // If the item is already selected and no append was asked for, it only
                            // gets marked processing, so its place in the order does not change.
                            if (!appendToEnd && activity.containsItem(path)) {
                                activity.setItemProcessing(path, true);
                                activity.refreshList();
                                return;
                            }
                            ArrayList selected = activity.selectedItems;
                            // The removeIf pass runs before the add, so the found item is placed
                            // at the end of selectedItems.
                            selected.removeIf(new MediaFilterPredicate(path, 3));
                            found.setSelected(true);
                            selected.add(found);
                            activity.setItemProcessing(path, true);
                            activity.refreshList();
                            return;
                        }
                        // A result that is not selected removes the item by path.
                        activity.removeItem(path);
                    }
                }
                return;
            }
            default: {
                List list = (List) result;
                // pendingFlag is cleared on every picker return, including a null or empty list
                // from a cancel.
                activity.pendingFlag = false;
                if (list != null && !list.isEmpty()) {
                    // Worked example: with 7 items selected and 5 picked, remainingCount is 3, so
                    // only the first 3 are imported and truncated is true.
                    int remainingCount = 10 - activity.selectedItems.size();
                    if (remainingCount <= 0) {
                        Toast.makeText(activity, activity.getString(R.string.video_builder_max_media, Integer.valueOf(10)), Toast.LENGTH_SHORT).show();
                    } else {
                        boolean truncated = list.size() > remainingCount;
                        // The sublist is copied into a new ArrayList, so the worker does not
                        // depend on the picker's list.
                        ArrayList uris = new ArrayList<>(list.subList(0, Math.min(list.size(), remainingCount)));
                        // visibleFlag is set before the import, and accept clears it again on
                        // failure.
                        activity.visibleFlag = true;
                        VideoBuilderWorker worker = new VideoBuilderWorker(activity, uris, 0);
                        // The import runs on an io thread and its disposable is registered with
                        // the activity. Results go to MediaImportCallback with the truncated flag,
                        // and errors go to a new instance in mode 6, whose accept handles them.
                        activity.addDisposable2(Observable.fromCallable(worker)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new MediaImportCallback(activity, truncated), new SelectActivityCallbacks(activity, 6), Functions.EMPTY_ACTION));
                    }
                }
                return;
            }
        }
    }

    public void onItemClick(MediaItem mediaItem) {
        VideoBuilderSelectActivity activity = this.activity;
        switch (mode) {
            case 1: {
                // Selection is toggled by path: a selected item is removed, and an unselected one
                // is added only while fewer than 10 are selected.
                if (activity.containsItem(mediaItem.getPath())) {
                    activity.removeItem(mediaItem.getPath());
                } else {
                    ArrayList selected = activity.selectedItems;
                    if (selected.size() >= 10) {
                        Toast.makeText(activity, activity.getString(R.string.video_builder_max_media, Integer.valueOf(10)), Toast.LENGTH_SHORT).show();
                    } else {
                        mediaItem.setSelected(true);
                        selected.add(mediaItem);
                        activity.refreshList();
                    }
                }
                return;
            }
            default: {
                // Taps are ignored until processedItems has content.
                if (activity.processedItems.isEmpty()) {
                    return;
                }
                int mediaType = mediaItem.getType();
                ArrayList selected = activity.selectedItems;
                // Type 1 opens the image preview, type 2 opens the video preview, and any other
                // type opens MediaShowActivity with a copy of processedItems.
                if (mediaType == 1) {
                    Intent intent = new Intent(activity, VideoBuilderImagePreviewActivity.class);
                    intent.putExtra("image_path", mediaItem.getPath());
                    intent.putExtra("create_millis", mediaItem.getCreateMills());
                    // Each preview gets the item's selection position, the current selected count
                    // and the cap of 10.
                    intent.putExtra("selection_index", activity.indexOfItem(mediaItem));
                    intent.putExtra("selected_count", selected.size());
                    intent.putExtra("max_select_count", 10);
                    activity.videoLauncher.launch(intent);
                    return;
                }
                if (mediaItem.getType() == 2) {
                    Intent intent = new Intent(activity, VideoBuilderVideoPreviewActivity.class);
                    intent.putExtra("video_path", mediaItem.getPath());
                    intent.putExtra("create_millis", mediaItem.getCreateMills());
                    intent.putExtra("selection_index", activity.indexOfItem(mediaItem));
                    intent.putExtra("selected_count", selected.size());
                    intent.putExtra("max_select_count", 10);
                    activity.videoLauncher.launch(intent);
                    return;
                }
                MediaShowActivity.start(activity, mediaItem, new ArrayList<>(activity.processedItems));
                return;
            }
        }
    }

    @Override
    public void accept(Object error) {
        // Used as the error consumer of the import: it clears visibleFlag, logs the throwable, and
        // shows a short toast.
        Throwable throwable = (Throwable) error;
        VideoBuilderSelectActivity activity = this.activity;
        activity.visibleFlag = false;
        StateNames.logThrowableWithBuilder(throwable, new StringBuilder("Import picker media failed: "), "VideoBuilderSelect");
        Toast.makeText(activity, R.string.media_import_failed, Toast.LENGTH_SHORT).show();
    }
}
