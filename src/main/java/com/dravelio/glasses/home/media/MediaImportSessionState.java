/*
 * Keeps one shared record of media import counts, connection flags and download status for the
 * currently bound glasses, and publishes snapshots of it through a VersionedLiveData. A bond
 * change and a change of the stored device_address both wipe the counts, raise minSessionId to the
 * current session id and post a MediaFileResetTask on the main thread. publishState pushes a fresh
 * snapshot on every call but logs only when its summary key differs from the last one.
 * tryStartDownload re-checks the device first, then gates a new download on connection, import
 * stage, item count and the downloader's state.
 */
package com.dravelio.glasses.home.media;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.google.protobuf.MiscHelpers;

import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.bond.BondStateChangeEvent;
import app.live.VersionedLiveData;
import app.log.AppLog;
import logutil.LogHelper;
import state.ImportCountState;

import media.download.DownloadHolder;
import media.download.DownloadStatus;
import media.download.MediaFileChangeDefaults;
import media.download.MediaFileChangeHandler;
import media.download.MediaFileResetTask;
import media.download.MediaDownloadSession;

import wifi.WifiConnector;
import wifi.WifiConnectors;

/**
 * 相册连接状态与导入展示状态的唯一事实源。
 */
public final class MediaImportSessionState {

    public static final MediaImportSessionState instance = new MediaImportSessionState();
    public boolean pendingRefresh;
    public final ImportCountState countState;
    public final VersionedLiveData publisher;
    /**
     * Address the counts belong to; any difference from the stored device_address triggers a reset
     * in checkDeviceChanged.
     */
    public String deviceAddress = "";
    /**
     * Summary key of the last logged snapshot, used only to suppress repeated log lines.
     */
    public String lastPublished = "";

    public MediaImportSessionState() {
        ImportCountState statusHolder = new ImportCountState(0);
        statusHolder.status = DownloadStatus.empty();
        // Starts at -1 so that the Math.max in the reset paths takes the first non-negative
        // session id.
        statusHolder.minSessionId = -1L;
        this.countState = statusHolder;
        this.publisher = new VersionedLiveData(statusHolder.snapshot());
    }

    /** 挂载生命周期并推送最新状态 */
    public void observe(androidx.lifecycle.LifecycleOwner owner, androidx.lifecycle.Observer observer) {
        // A new MediaStartObserver is added on each call, so an owner that observes twice gets two
        // of them.
        owner.getLifecycle().addObserver(new MediaStartObserver());
        this.publisher.l(owner, observer);
    }

    /** 监听设备绑定状态 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBondChanged(BondStateChangeEvent event) {
        // Only an unbind wipes the counts and connection flags; bonded events fall through to the
        // device check and the publish.
        if (!event.bonded) {
            ImportCountState counts = countState;
            // Raises the floor and never lowers it: with minSessionId 3 and a status session id 5
            // it becomes 5, while with 7 and 5 it stays 7.
            counts.minSessionId = Math.max(counts.minSessionId, ((DownloadStatus) counts.status).sessionId);
            counts.status = DownloadStatus.empty();
            counts.savedAudioCount = 0;
            counts.savedMediaCount = 0;
            counts.audioCount = 0;
            counts.mediaCount = 0;
            // Unlike checkDeviceChanged, the unbind path also clears both connection flags.
            counts.setConnection(false, false);
            MediaFileChangeHandler changeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
            changeHandler.runOnMainThread(new MediaFileResetTask(changeHandler, "device_unbound", 1));
        }
        // Runs for bonded events too, so binding a different device resets the counts under the
        // device_changed reason.
        checkDeviceChanged();
        publishState();
    }

    /** 设备切换 */
    public void checkDeviceChanged() {
        String currentDeviceAddress = DeviceCache.getPref("device_address");
        if (!this.deviceAddress.equals(currentDeviceAddress)) {
            ImportCountState counts = countState;
            counts.minSessionId = Math.max(counts.minSessionId, ((DownloadStatus) counts.status).sessionId);
            counts.status = DownloadStatus.empty();
            counts.savedAudioCount = 0;
            counts.savedMediaCount = 0;
            counts.audioCount = 0;
            counts.mediaCount = 0;
            this.deviceAddress = currentDeviceAddress;
            MediaFileChangeHandler changeHandler = MediaFileChangeDefaults.DEFAULT_LISTENER;
            changeHandler.runOnMainThread(new MediaFileResetTask(changeHandler, "device_changed", 1));
        }
    }

    public void publishState() {
        // Takes a fresh snapshot of countState; callers reset the counts first so the published
        // state already includes the reset.
        MediaFeatureState state = countState.snapshot();
        int stage = state.stage;
        boolean connected = state.connected;
        boolean deviceConnected = state.mediaPresent;
        boolean bound = state.audioPresent;
        int count = state.totalCount;
        long revision = state.sessionId;
        // The key covers stage name, connected, mediaPresent, audioPresent, totalCount and
        // sessionId. state.revision is logged but left out of the key, so a change only in
        // revision publishes without a new log line.
        String key = MiscHelpers.mediaImportStageName(stage) + "," + connected + "," + deviceConnected + "," + bound + "," + count + "," + revision;
        if (!key.equals(this.lastPublished)) {
            this.lastPublished = key;
            LogHelper.appendAndLog(new StringBuilder()
                    .append("event=display_published,stage=")
                    .append(MiscHelpers.mediaImportStageName(stage)).append(",connected=").append(connected).append(",media=").append(deviceConnected)
                    .append(",audio=").append(bound).append(",total=").append(count).append(",sessionId=").append(revision).append(",revision="),
                    state.revision, "MediaImportSessionState");
        }
        // Set on every call, even when the key matches, so observers still receive the new
        // snapshot.
        this.publisher.setValue(state);
    }

    public boolean tryStartDownload(String scene) {
        // Resets first if the bound device changed, so the checks below read counts for the
        // current device.
        checkDeviceChanged();
        MediaDownloadSession downloader = DownloadHolder.session;
        // With a session already active the call returns false without logging or querying the
        // device.
        if (!downloader.hasActiveSession()) {
            ImportCountState counts = countState;
            MediaFeatureState state = counts.snapshot();
            boolean connected = state.connected;
            if (connected) {
                int stage = state.stage;
                // Starts only in stage 2 or 7 with at least one item; for example, a connected
                // state in stage 7 with total 0 is rejected.
                if ((stage == 2 || stage == 7) && state.totalCount > 0) {
                    // A status state of 7 restores the live counts from the saved counts before
                    // starting.
                    if (((DownloadStatus) counts.status).state == 7) {
                        counts.mediaCount = counts.savedMediaCount;
                        counts.audioCount = counts.savedAudioCount;
                    }
                    boolean importActive = downloader.hasActiveSession();
                    boolean downloading = downloader.isDownloading();
                    WifiConnector wifiConnector = WifiConnectors.connector;
                    AppLog.logDebug("MediaFileDownloader",
                            "event=start_request,importActive=" + importActive + ",downloading=" + downloading + ",wifiConnecting=" + wifiConnector.connecting);
                    // Checked in order: downloading, active session, then Wi-Fi connecting; the
                    // first one that applies names the logged reason.
                    if (downloader.isDownloading()) {
                        AppLog.logDebug("MediaFileDownloader", "event=start_ignored,reason=downloading");
                        return false;
                    }
                    if (downloader.hasActiveSession()) {
                        AppLog.logDebug("MediaFileDownloader", "event=start_ignored,reason=import_active");
                        return false;
                    }
                    if (wifiConnector.connecting) {
                        AppLog.logDebug("MediaFileDownloader", "event=start_ignored,reason=wifi_connecting");
                        return false;
                    }
                    // startSession can still refuse after the checks above; that case is logged as
                    // import_active too.
                    if (!downloader.startSession()) {
                        AppLog.logDebug("MediaFileDownloader", "event=start_ignored,reason=import_active");
                        return false;
                    }
                    // The event is sent only after startSession accepts, and then the download
                    // session starts with the download_start tag.
                    BtConnectionRegistry.manager.notifyEvent("media_download_start");
                    downloader.startDownloadSession("download_start");
                    return true;
                }
            }
            AppLog.logDebug("MediaImportSessionState", "event=start_rejected,source=".concat(scene));
            // When connected but the stage or count is not ready, the device is asked for its
            // running status; a disconnected request only logs.
            if (connected) {
                BtConnectionRegistry.manager.queryRunningStatus();
            }
        }
        return false;
    }
}
