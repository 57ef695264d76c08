/*
 * Handles two media-screen interactions: a dialog button that checks Wi-Fi, and a tap on a list
 * item that opens the media viewer. A tap on an item that shouldHideItem flags queues it for
 * stabilization and shows a toast instead. Otherwise the viewer receives the stabilized version of
 * the item together with the playable items around it.
 */
package com.dravelio.glasses.home.media;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import ui.dialog.ClickHandler;
import ai.assistant.FilterPredicate;
import app.log.AppLog;
import app.media.MediaUtils;
import app.device.ToastUtils;
import view.BaseListAdapter;
import view.ViewCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public final class MediaActionListener implements ClickHandler, ViewCallback {
    public final MediaActivity activity;

    public MediaActionListener(MediaActivity activity) {
        this.activity = activity;
    }
    /**
     * When Wi-Fi is off this opens the system Wi-Fi settings screen; when it is on it only logs.
     */
    @Override
    public void onClick() {
        MediaActivity act = activity;
        MediaViewModel model = act.viewModel;
        boolean wifiEnabled = model.wifiManager.isWifiEnabled();
        if (wifiEnabled) {
            AppLog.logMessage("可以使用setWifiEnabled");
        } else {
            AppLog.logMessage("不可以使用setWifiEnabled");
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            act.startActivity(intent);
        }
    }

    @Override
    public void onViewEvent(BaseListAdapter listAdapter, View view, int position) {
        MediaActivity activity = this.activity;
        BaseListAdapter adapter = activity.mediaAdapter;
        MediaItem item = (MediaItem) adapter.getItems().get(position);
        if (MediaUtils.shouldHideItem(item)) {
            MediaUtils.enqueueStabilization(item);
            ToastUtils.show(activity, R.string.anti_shake_not_completed);
            return;
        }
        MediaItem stabilized = MediaUtils.resolveStabilizedItem(item);
        List<MediaItem> source = (List<MediaItem>) activity.viewModel.mediaItems.getValue();
        // The view model's list is used only when it is non-empty and contains the tapped path;
        // otherwise the adapter's items are used.
        List<MediaItem> base = source == null || source.isEmpty() || !MediaViewModel.containsMediaPath(item.getPath(), source)
                ? adapter.getItems()
                : source;
        if (base == null || stabilized == null) {
            return;
        }
        List<MediaItem> playableMedias = (List)base.stream().filter(new FilterPredicate(4)).collect(Collectors.toList());
        List<MediaItem> replaced = MediaUtils.replaceItem(playableMedias, item, stabilized);
        List<MediaItem> showMedias = MediaUtils.filterPlayable(replaced);
        // The viewer opens only when the final list still contains the stabilized item's path, so
        // the item it is given is always part of the list it receives.
        if (showMedias == null || showMedias.isEmpty() || !MediaViewModel.containsMediaPath(stabilized.getPath(), showMedias)) {
            return;
        }
        MediaShowActivity.start(this.activity, stabilized, new ArrayList<>(showMedias));
    }
}
