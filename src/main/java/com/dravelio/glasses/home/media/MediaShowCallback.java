/*
 * Routes MediaShowActivity results. Save outcomes become toasts, the delete answer calls
 * exportMedia, and an image path returned by a launched activity is inserted into the pager at the
 * current page.
 */
package com.dravelio.glasses.home.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import app.ui.adapter.FragmentPagerStateAdapter;
import app.callback.DelayedCallback;
import time.DateFormatUtils;
import app.device.ToastUtils;
import util.FileTimeUtils;

import java.io.File;
import java.util.List;

/**
 * One class serves several callbacks, chosen by type. Only accept and onClick branch on type;
 * onClick is the delete question's answer (0 deletes the gallery copy too, 1 keeps it).
 */
public final class MediaShowCallback implements ActivityResultCallback<ActivityResult>, app.func.Callback, ui.dialog.ClickHandler {
    public final int type;
    public final MediaShowActivity activity;

    public MediaShowCallback(MediaShowActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void accept(Object value) {
        // Only type 3 reads value, as a SaveResult: DUPLICATE shows media_already_saved, SUCCESS
        // shows published, and anything else shows save_failed. Every other type shows save_failed
        // and ignores value.
        int errorRes = R.string.save_failed;
        MediaShowActivity activity = this.activity;
        switch (type) {
            case 3:
                SaveResult result = (SaveResult) value;
                if (result == SaveResult.DUPLICATE) {
                    ToastUtils.showToast(activity, R.string.media_already_saved);
                } else {
                    ToastUtils.showToast(activity, result == SaveResult.SUCCESS ? R.string.published : errorRes);
                }
                return;
            default:
                ToastUtils.showToast(activity, R.string.save_failed);
        }
    }

    @Override
    public void onClick() {
        MediaShowActivity activity = this.activity;
        switch (type) {
            case 0:
                activity.exportMedia(true);
                return;
            default:
                activity.exportMedia(false);
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        MediaShowActivity activity = this.activity;
        // Any other result, or a missing extra, leaves the list
        // unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            String newPath = data == null ? null : data.getStringExtra("saved_image_path");
            if (activity.mediaItems != null && activity.pagerAdapter != null && !TextUtils.isEmpty(newPath)) {
                File file = new File(newPath);
                // Only an existing regular file is added; its creation time supplies both the
                // formatted date and the millisecond timestamp.
                if (file.isFile()) {
                    long modified = FileTimeUtils.getCreateTime(file);
                    MediaItem item = new MediaItem(newPath, DateFormatUtils.formatDate(modified), modified);
                    // Clamped to 0..size, the index puts the new image at the current page and
                    // shifts the old current item right. For example, with page 2 of 5 showing,
                    // the image is inserted at 2 and the old page 2 becomes 3.
                    int targetIndex = Math.max(0, Math.min(activity.binding.viewPager.getCurrentItem(), activity.mediaItems.size()));
                    activity.mediaItems.add(targetIndex, item);
                    // Refresh the pager adapter with the updated list
                    FragmentPagerStateAdapter adapter = activity.pagerAdapter;
                    List items = activity.mediaItems;
                    // The adapter's list is refilled from mediaItems, not shared with it, and
                    // fully refreshed before the pager jumps to the new item without animation.
                    adapter.items.clear();
                    adapter.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    activity.binding.viewPager.setCurrentItem(targetIndex, false);
                    activity.binding.viewPager.post(new DelayedCallback(targetIndex, 15, activity));
                }
            }
        }
    }
}
