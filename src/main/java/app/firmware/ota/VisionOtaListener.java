/*
 * Bridges device OTA callbacks for one vision OTA session into VisionOtaManager and the firmware
 * screen. The generation captured at construction ties each callback to its session: each handler
 * asks the manager for that generation's listener and gets null once the session was reset and the
 * generation moved on. Progress updates the screen's view model, and reaching 100 arms a
 * completion timeout. Completion, abort and error end the session through the manager, so only the
 * first of them takes effect.
 */
package app.firmware.ota;

import android.net.wifi.WifiManager;

import app.dialog.DialogAction;
import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;
import app.format.LogFormatter;
import app.log.AppLog;
import app.reminder.DispatchTask;
import wifi.WifiConnectors;

import com.dravelio.glasses.conn.listener.CRPOtaListener;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

public final class VisionOtaListener implements CRPOtaListener {
    public final VisionOtaManager manager;
    public final long generation;

    public VisionOtaListener(VisionOtaManager visionOtaManager, long j) {
        manager = visionOtaManager;
        generation = j;
    }

    @Override
    public void onProgressStarting() {
        OtaListener fragment = VisionOtaManager.getActiveListener(manager, generation);
        if (fragment == null) return;
        com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener otaListener = (com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) fragment;
        WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
        FirmwareUpdateFragment firmwareFragment = otaListener.fragment;
        if (!firmwareFragment.isVisionOtaRunning()) return;
        AppLog.logMessage("visionOtaListener, onProgressStarting !");
    }

    @Override
    public void onProgressChanged(int progress) {
        OtaListener fragment = VisionOtaManager.getActiveListener(manager, generation);
        if (fragment == null) return;

        // Under the manager lock, finished is set only on a started, active session, and
        // completing becomes true only on the first change from unfinished to finished. A first
        // 100 arms the timeout, while a repeated 100 finds wasFinished already true and does
        // nothing here.
        if (progress >= 100) {
            boolean completing = false;
            synchronized (manager) {
                boolean wasFinished = manager.state.isFinished();
                synchronized (manager.state) {
                    if (manager.state.started && manager.state.active) {
                        manager.state.finished = true;
                    }
                }
                boolean isCompleted = !wasFinished && manager.state.isFinished();
                if (isCompleted) {
                    completing = true;
                }
            }
            if (completing) {
                AppLog.logMessage("VisionOtaManager: upload complete, waiting for final completion");
                // Any earlier timeout is removed before a new one is posted, so at most one is
                // pending. It fires after 100000 ms (100 s) unless resetSession removes it first.
                DispatchTask pending = manager.pendingTimeout;
                if (pending != null) {
                    manager.handler.removeCallbacks(pending);
                    manager.pendingTimeout = null;
                }
                manager.pendingTimeout = new DispatchTask(manager, generation, 3);
                manager.handler.postDelayed(manager.pendingTimeout, 100000L);
            }
        }

        com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener otaListener = (com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) fragment;
        WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
        FirmwareUpdateFragment firmwareFragment = otaListener.fragment;
        if (!firmwareFragment.isVisionOtaRunning()) return;

        LogFormatter.log(progress, "visionOtaListener, onProgressChanged progress = ");
        // Values above 100 take part in the completion check but are not shown. For example, 30
        // sets the progress, switches the stage to device upgrading because it is over 25, and
        // sets the progress status if it is not already set.
        if (progress <= 100) {
            firmwareFragment.viewModel.visionProgress.set(progress);
            if (progress > 25 && !UpgradeStage.STAGE_DEVICE_UPGRADING.equals(firmwareFragment.viewModel.upgradeStage.mValue)) {
                firmwareFragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_DEVICE_UPGRADING);
            }
            if (progress > 0 && UpgradeStatus.UPGRADE_PROGRESS != firmwareFragment.viewModel.visionUpgradeState.mValue) {
                firmwareFragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_PROGRESS);
            }
        }
    }

    @Override
    public void onDownloadStarting() {
        VisionOtaManager otaManager = manager;
        long gen = generation;
        VisionOtaManager.getActiveListener(otaManager, gen);
    }

    @Override
    public void onDownloadComplete() {
        VisionOtaManager otaManager = manager;
        long gen = generation;
        VisionOtaManager.getActiveListener(otaManager, gen);
    }

    @Override
    public void onCompleted() {
        // Action 18 with no error finishes the Wi-Fi OTA link and runs the success branch in
        // notifyOtaResult.
        VisionOtaManager.notifyOtaResult(manager, generation, new DialogAction(18), false);
    }

    @Override
    public void onAborted() {
        // Action 19 with an error releases the link and runs the failure branch.
        VisionOtaManager.notifyOtaResult(manager, generation, new DialogAction(19), true);
    }

    @Override
    public void onError(int errorCode, String message) {
        // requireActive is true, so a stale or inactive session returns null and nothing else
        // runs.
        OtaListener fragment = manager.resetSession(generation, true);
        if (fragment == null) {
            return;
        }
        manager.recordGeneration(generation);
        VisionOtaManager.clearUpgradingFlag();
        WifiConnectors.connector.releaseVisionOta();
        ((com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) fragment).onError(message);
    }
}
