/*
 * Relays OTA callbacks into the update page. Each callback updates the fragment's view model or
 * upgrade state. When isElveVo is set, the callbacks also report to OtaProgressTracker with this
 * run's startTime and advance the fragment's followUpController. On completion the new version is
 * saved, the cached upgrade info is cleared and a DeviceKey event is posted. Completion, abort and
 * error all finish by calling keepBleAutoReconnect.
 */
package com.dravelio.glasses.home.setting.firmware.ui;



import org.greenrobot.eventbus.EventBus;

import app.binding.DeviceCache;
import app.bluetooth.BtConnectionRegistry;
import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;
import app.log.AppLog;
import app.ota2.OtaProgressTracker;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.conn.listener.CRPOtaListener;

import device.firmware.DeviceKey;
import device.firmware.UiSettingsHolder;

public final class FirmwareOtaListener implements CRPOtaListener {
    public final FirmwareUpdateFragment fragment;
    public final boolean isElveVo;
    /**
     * Passed with every tracker call so progress and status are attributed to this OTA run.
     */
    public final long startTime;

    public FirmwareOtaListener(FirmwareUpdateFragment fragment, boolean isElveVo, long startTime) {
        this.fragment = fragment;
        this.isElveVo = isElveVo;
        this.startTime = startTime;
    }

    @Override
    public final void onDownloadStarting() {
        // Only the non-ElveVo flow marks the device as disconnected when the download starts.
        if (!isElveVo) {
            fragment.viewModel.deviceConnectedFlag.setValue(Boolean.FALSE);
        }
        AppLog.logMessage("CRPOtaListener, onDownloadStarting");
    }

    @Override
    public final void onDownloadComplete() {
        fragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_DEVICE_UPGRADING);
        AppLog.logMessage("CRPOtaListener, onDownloadComplete");
    }

    @Override
    public final void onProgressStarting() {
        AppLog.logMessage("CRPOtaListener, onProgressStarting");
        if (isElveVo) {
            // ElveVo runs advance the follow-up to stage 2 and mark the tracker entry for this
            // startTime before the button switches to the progress style.
            fragment.followUpController.advanceStage(2, "ota_progress_starting");
            OtaProgressTracker.instance.markCompleted(startTime);
        }
        fragment.setCoreUpgradeState(UpgradeStatus.UPGRADE_PROGRESS);
    }

    @Override
    public final void onProgressChanged(int progress) {
        app.format.LogFormatter.log(progress, "CRPOtaListener, onProgressChanged progress = ");
        if (isElveVo) {
            OtaProgressTracker.instance.postProgress(progress, startTime);
        }
        // The value is stored as received, with no clamping here.
        fragment.viewModel.coreProgress.set(progress);
    }

    @Override
    public final void onCompleted() {
        AppLog.logMessage("CRPOtaListener, onCompleted");
        if (isElveVo) {
            OtaProgressTracker.instance.updateStatus(4, startTime);
            fragment.followUpController.advanceStage(4, "ota_completed");
        }
        fragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
        fragment.setCoreUpgradeState(UpgradeStatus.UPGRADE_SUCCEED);
        // newFirmwareInfo may be null. Then saving the new version and refreshing the displayed
        // versions are both skipped.
        CRPNewFirmwareVersionInfo updateInfo =
                (CRPNewFirmwareVersionInfo) fragment.viewModel.newFirmwareInfo.mValue;
        if (updateInfo != null) {
            String visionVer = updateInfo.getNewVersion();
            PrefsHolder.prefs.putString(
                    "device_firmware_version", visionVer
            );
            fragment.refreshFirmwareVersions();
        }
        // Runs whether or not the update info was present.
        UiSettingsHolder.delegate.clearFirmwareInfo();
        if (isElveVo) {
            String address = DeviceCache.getPref("device_address");
            fragment.followUpController.startFollowUp(address);
            AppLog.logMessage("BK OTA completed, wait for reboot and fresh firmware versions");
        }
        // Posted on every completion, ElveVo or not, with the cached device address and -1L.
        EventBus.getDefault().post(new DeviceKey(DeviceCache.getPref("device_address"), -1L));
        FirmwareUpdateFragment.keepBleAutoReconnect(fragment);
    }

    @Override
    public final void onAborted() {
        AppLog.logTrace("CRPOtaListener, onAborted");
        if (isElveVo) {
            OtaProgressTracker.instance.updateStatus(5, startTime);
            // Failure reports status 5 to the tracker and stage 5 tagged ota_failed, then sets the
            // follow-up idle. onError repeats the same steps.
            fragment.followUpController.advanceStage(5, "ota_failed");
            fragment.followUpController.setIdle();
        }
        fragment.setCoreUpgradeState(UpgradeStatus.UPGRADE_FAILED);
        FirmwareUpdateFragment.keepBleAutoReconnect(fragment);
    }

    @Override
    public final void onError(int code, String desc) {
        AppLog.logTrace("CRPOtaListener, onError = " + desc);
        if (isElveVo) {
            OtaProgressTracker.instance.updateStatus(5, startTime);
            fragment.followUpController.advanceStage(5, "ota_failed");
            fragment.followUpController.setIdle();
        }
        fragment.setCoreUpgradeState(UpgradeStatus.UPGRADE_FAILED);
        FirmwareUpdateFragment.keepBleAutoReconnect(fragment);
        // Only the error path also schedules a delayed call of 8000L tagged ota_error on the
        // manager. onAborted does not.
        BtConnectionRegistry.manager.scheduleDelayed(8000L, "ota_error");
    }
}
