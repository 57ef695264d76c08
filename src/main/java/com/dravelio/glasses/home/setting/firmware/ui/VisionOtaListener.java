/*
 * Resets a FirmwareUpdateFragment's vision upgrade state when the OTA layer reports a failure
 * through OtaListener. Both callbacks return early unless a vision OTA is in progress. Each then
 * sets the view model's upgrade stage to not upgrading, clears the persisted
 * "firmware_vision_ota_is_upgrading" flag and marks the vision upgrade as failed. onError also
 * clears visionOtaActive, cancels the fragment's pending callback, may show a toast and schedules
 * a registry timeout. onWifiEnableFailed instead refreshes the view model's wifiEnabled from the
 * fragment's static WifiManager.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.bluetooth.BtConnectionRegistry;
import app.device.ToastUtils;
import app.firmware.ota.OtaListener;
import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;
import app.log.AppLog;
import app.prefs2.PrefsHolder;

public final class VisionOtaListener implements OtaListener {

    public final FirmwareUpdateFragment fragment;

    public VisionOtaListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(String message) {
        WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
        FirmwareUpdateFragment fragment = this.fragment;
        // onError does nothing, not even logging, unless a vision OTA was running (pauseVisionOta
        // stops it and returns true).
        if (!fragment.pauseVisionOta()) {
            return;
        }
        AppLog.logTrace("visionOtaListener, onError message = " + message);
        fragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);

        // Writing false here keeps the stored flag in step with the in-memory state reset on the
        // lines around it.
        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
        fragment.visionOtaActive = false;

        fragment.cancelPendingCallback();
        fragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);

        // The toast needs a non-empty message and an attached fragment, since getContext returns
        // null once the fragment is detached.
        if (!TextUtils.isEmpty(message)) {
            Context context = fragment.getContext();
            if (context != null) {
                ToastUtils.showToast(context, message);
            }
        }

        // The timeout goes through the shared BtConnectionRegistry singleton, tagged
        // "vision_ota_error", with a duration of 8000.
        BtConnectionRegistry.instance.scheduleTimeout(8000L, "vision_ota_error");
    }

    @Override
    public final void onWifiEnableFailed() {
        WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
        FirmwareUpdateFragment fragment = this.fragment;

        // Unlike onError, this checks isVisionOtaRunning first and then calls
        // pauseVisionOta without using its result.
        if (!fragment.isVisionOtaRunning()) {
            return;
        }
        AppLog.logTrace("visionOtaListener, onWifiEnableFailed !");
        fragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);

        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
        // This reads the live Wi-Fi state, so the UI shows whether Wi-Fi is really on after the
        // enable attempt failed.
        fragment.viewModel.wifiEnabled.set(FirmwareUpdateFragment.wifiManager.isWifiEnabled());

        fragment.pauseVisionOta();
        fragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);
    }
}
