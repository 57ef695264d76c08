package com.dravelio.glasses.home.media;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import java.util.List;

import app.audio.record.ActionDispatcher;
import app.base.BindingViewModelActivity;
import app.binding.DeviceCache;
import app.databinding.MediaDownloadBinding2;
import app.device.ToastUtils;
import app.log.AppLog;
import app.media.inspiration.MirroredItemDecoration;
import app.ui.MediaSpanSizeLookup;
import app.ui.adapter.MediaAdapter;
import app.model2.NamedFlag;
import app.util3.AlertDialogBuilder;
import media.download.DownloadHolder;
import media.download.MediaDownloadEvent;
import media.download.MediaDownloadSession;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The gallery: the phone's media in a three-column grid with image, video and expired tabs, the
 * glasses' download bar above it, and a selection sheet (MediaFragment) for deleting and sharing.
 */
public class MediaActivity extends BindingViewModelActivity<MediaDownloadBinding2, MediaViewModel> {
    public static final int DEFAULT_FLAG = 0;
    /** The tab shown last (0 image, 1 video, 2 expired). */
    public static int pageState;

    public final MediaAdapter mediaAdapter = new MediaAdapter();
    public MediaDownloadEvent lastDownloadEvent;
    /** The newest list waiting to be submitted while a submit is still running. */
    public List<MediaItem> pendingItems;
    public boolean submitting;
    public Dialog videoDurationTipDialog;

    @Override
    public final void initView() {
        MediaDownloadBinding2 binding = this.binding;
        binding.setMediaItem(new MediaActivityClickListener(this, 0));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new MediaSpanSizeLookup(this, 2));
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setItemAnimator(null);
        binding.recyclerView.addItemDecoration(new MirroredItemDecoration(this, this, 1));
        binding.recyclerView.setAdapter(mediaAdapter);
        updateTabSelection(R.id.btn_media_image);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The phone's media changed (a deletion's rescan, a stabilised clip): the lists are read again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocalMediaRefreshEvent(NamedFlag event) {
        refreshMedia();
    }

    @Override
    public final void bindListeners() {
        mediaAdapter.clickListener = new MediaActionListener(this);
        binding.downloadView.setOnMediaImportClickListener(new MediaActivityTask(this, 0)::run);
    }

    @Override
    public final void loadData() {
        MediaViewModel model = this.viewModel;
        model.scanState.observe(this, new MediaActivityObserver(this, 2));
        model.setSelectedCount(0);
        MediaDownloadSession downloader = DownloadHolder.session;
        downloader.eventChannel.observe(this, new MediaActivityObserver(this, 0));
        downloader.sessionStateFlow.observe(this, new MediaActivityObserver(this, 1));
        downloader.statusChannel.observe(this, new MediaActivityObserver(this, 8));
        MediaImportSessionState.instance.observe(this, new MediaActivityObserver(this, 7));
        if (!model.restoreFromCacheIfAvailable()) {
            model.scanLocalMedia(false);
        }
    }

    /** Highlights the tab with this id and remembers it as the page state. */
    public final void updateTabSelection(int id) {
        MediaDownloadBinding2 binding = this.binding;
        TextView[] tabs = {binding.titleText, binding.sizeText, binding.statusText};
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = tabs[i].getId() == id;
            tabs[i].setSelected(selected);
            if (selected) {
                pageState = i;
            }
        }
    }

    /** The media list changed: reloads the grid and the download bar's counts. */
    public final void refreshMedia() {
        viewModel.scanLocalMedia(true);
    }

    /**
     * Submits pendingItems unless a submit is still running; MediaActivityTask kind 1 ends the
     * submit and picks up a list that arrived meanwhile.
     */
    public final void submitPendingList() {
        if (submitting || pendingItems == null) {
            return;
        }
        List<MediaItem> items = pendingItems;
        pendingItems = null;
        submitting = true;
        mediaAdapter.submitList(items, new MediaActivityTask(this, 1));
        // The tip points at a stabilised clip, so it comes once the list shows one.
        for (MediaItem item : items) {
            if (item.getType() == MediaItem.TYPE_VIDEO && item.isAntiShake()) {
                binding.recyclerView.post(new MediaActivityTask(this, 3));
                break;
            }
        }
    }

    /**
     * A download that finished with files (types 7 and 8) joins the gallery; a finished one (8)
     * also tells how many new files came, unless the finish toast is suppressed.
     */
    public final void handleDownloadEvent(MediaDownloadEvent event, boolean showFinishToast) {
        lastDownloadEvent = event;
        if (event == null) {
            return;
        }
        if (showFinishToast && event.type == 8 && event.downloadSuccessCount > 0) {
            ToastUtils.show(this, getString(R.string.media_download_count, String.valueOf(event.downloadSuccessCount)));
        }
        if (event.type == 8 || event.type == 7) {
            consumeDownloadedMedia(event, "download_event");
        }
    }

    public final void consumeDownloadedMedia(MediaDownloadEvent event, String reason) {
        if (event == null) {
            return;
        }
        synchronized (event) {
            if (event.downloadPaused || event.downloadSuccessPathList == null || event.downloadSuccessPathList.isEmpty()) {
                return;
            }
            event.downloadPaused = true;
        }
        AppLog.logDebug("MediaActivity", "event=downloaded_media_consumed,reason=" + reason
                + ",fileCount=" + event.downloadSuccessPathList.size());
        refreshMedia();
    }

    /**
     * Downloads need Wi-Fi and at least 30 percent device battery; low phone storage only warns.
     */
    public final void checkDownloadRequirements() {
        MediaViewModel model = this.viewModel;
        if (!model.wifiManager.isWifiEnabled()) {
            AppLog.logDebug("MediaActivity", "event=download_requirement_failed,reason=wifi_disabled");
            new MediaActivityObserver(this, 3).onChanged(true);
            return;
        }
        if (DeviceCache.getDeviceBattery() < 30) {
            AppLog.logDebug("MediaActivity", "event=download_requirement_failed,reason=low_battery");
            return;
        }
        if (getFilesDir().getUsableSpace() < 4194304000L) {
            AppLog.logDebug("MediaActivity", "event=download_requirement_warning,reason=low_storage");
            showStorageDialog();
        }
        MediaImportSessionState.instance.tryStartDownload("MediaActivity");
    }

    public final void showStorageDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.title = getString(R.string.storage_low_title);
        builder.message = getString(R.string.storage_not_available);
        builder.setNeutralButton(R.string.got_it, new ActionDispatcher(22));
        builder.show();
    }
}
