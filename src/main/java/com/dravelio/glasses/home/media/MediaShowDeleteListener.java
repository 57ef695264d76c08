package com.dravelio.glasses.home.media;

import app.device.ToastUtils;
import app.log.AppLog;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import java.util.Iterator;
import java.util.List;

/**
 * The media viewer's delete of one file: the progress dialog closes and the next delete is
 * allowed; a deleted file leaves the pager (the viewer closes when none is left), a failure shows
 * the viewer's error message.
 */
public final class MediaShowDeleteListener implements MediaDeletionListener {
    public final MediaShowActivity activity;
    public final String path;

    public MediaShowDeleteListener(MediaShowActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onFinished(boolean deleted) {
        MediaShowActivity activity = this.activity;
        activity.saving = false;
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        if (!deleted) {
            ToastUtils.showToast(activity, R.string.save_failed);
            return;
        }
        if (activity.mediaItems == null || activity.pagerAdapter == null) {
            activity.finish();
            return;
        }
        removePath(activity.mediaItems);
        removePath(activity.pagerAdapter.items);
        if (activity.mediaItems.isEmpty()) {
            activity.finish();
            return;
        }
        activity.pagerAdapter.notifyDataSetChanged();
        // The pager keeps its index when the list shrinks, so the last page's removal moves it back.
        int index = Math.min(activity.binding.viewPager.getCurrentItem(), activity.mediaItems.size() - 1);
        activity.binding.viewPager.setCurrentItem(index, false);
        activity.onPageSelected(index);
    }

    @Override
    public void onSelectionChanged(MediaSelectionState newState) {
        AppLog.logDebug("MediaShowActivity", "delete " + path + ": deleted=" + newState.items.size() + ", failed=" + newState.excluded.size());
    }

    private void removePath(List items) {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            if (path.equals(((MediaItem) it.next()).getPath())) {
                it.remove();
            }
        }
    }
}
