/*
 * Owns the state of the vision OTA session. Listeners carry the generation they were built with.
 * resetSession tears a session down: it cancels the pending timeout, clears the state flags,
 * increments the generation and hands back the registered listener once, so later callbacks of
 * that session find nothing. After a teardown, recordGeneration stores the ended generation and
 * device address, which isCurrentSession uses to vet completion side effects. Locks are taken
 * manager first, then state.
 */
package app.firmware.ota;

import org.greenrobot.eventbus.EventBus;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.dialog.DialogAction;
import app.ai.history.ObserverDispatcher;
import app.binding.DeviceCache;
import device.firmware.DeviceKey;
import device.firmware.UiSettingsHolder;
import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;
import app.format.LogFormatter;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import app.reminder.DispatchTask;

import wifi.WifiConnectors;

import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;

import java.io.File;
import java.util.Locale;

public final class VisionOtaManager {
    /**
     * This handler uses the main looper, so the completion timeout runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final OtaState state = new OtaState();
    public File firmwareFile;
    public boolean reconnectPending;
    public com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener fragment;
    /**
     * This stays -1 until recordGeneration first runs, and isCurrentSession rejects negative
     * values.
     */
    public long generation = -1;
    public String deviceAddress = "";
    public DispatchTask pendingTimeout;
    /**
     * This flag guards stateCallback so it is added and removed at most once per watch.
     */
    public boolean downloading;
    public final ObserverDispatcher stateCallback = new ObserverDispatcher(this, 2);

    /**
     * Without a started session, only the upgrading preference is cleared. Otherwise the session
     * is reset without requiring it to be active. Then the preference, the download watch and the
     * Wi-Fi OTA link are released.
     */
    public void cancelIfActive() {
        boolean started;
        synchronized (this) {
            started = state.isStarted();
        }
        if (!started) {
            clearUpgradingFlag();
            return;
        }
        resetCurrent(false);
        clearUpgradingFlag();
        stopDownloadWatch();
        WifiConnectors.connector.releaseVisionOta();
    }

    /**
     * This is true from the moment progress reaches 100 on a started, active session until that
     * session is reset.
     */
    public synchronized boolean isUpgrading() {
        return state.isStarted() && state.isFinished();
    }

    /**
     * For example, " aa:bb " becomes "AA:BB", and null or blank becomes an empty string. Locale.US
     * keeps the case mapping the same on every device locale.
     */
    public static String normalizeAddress(String address) {
        String trimmed = address != null ? address.trim() : "";
        if (trimmed.isEmpty()) {
            return "";
        }
        return trimmed.toUpperCase(Locale.US);
    }

    public static void clearUpgradingFlag() {
        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
    }

    /**
     * This is called after a successful teardown with the ended generation, and stores it with the
     * device address cached at that moment.
     */
    public synchronized void recordGeneration(long gen) {
        generation = gen;
        deviceAddress = normalizeAddress(DeviceCache.getPref("device_address"));
    }

    // Only a finished session (state already reset) with the recorded generation and device counts as current.
    public synchronized boolean isCurrentSession(long callbackGeneration, String callbackAddress) {
        if (state.isStarted()) {
            return false;
        }
        if (callbackGeneration < 0 || callbackGeneration != generation) {
            return false;
        }
        String expectedAddress = normalizeAddress(deviceAddress);
        String callbackNormalizedAddress = normalizeAddress(callbackAddress);
        // An unknown address on either side falls back to the generation check alone. For example,
        // with AA:BB stored, a blank callback address gives true and CC:DD gives false.
        if (expectedAddress.isEmpty() || callbackNormalizedAddress.isEmpty()) {
            return true;
        }
        return expectedAddress.equals(callbackNormalizedAddress);
    }

    public static void notifyOtaResult(VisionOtaManager fragmentManager, long generation, DialogAction action, boolean hasError) {
        // requireActive is true, so only the first terminal callback of a generation gets past
        // this point. A second one finds the generation already advanced and returns.
        OtaListener fragment = fragmentManager.resetSession(generation, true);
        if (fragment == null) {
            return;
        }
        fragmentManager.recordGeneration(generation);
        VisionOtaManager.clearUpgradingFlag();
        if (hasError) {
            WifiConnectors.connector.releaseVisionOta();
        } else {
            WifiConnectors.connector.finishVisionOta();
        }
        int actionCode = action.kind;
        switch (actionCode) {
            case 18:
                // The generation and address are read from the shared manager, not the parameter,
                // and the address falls back to its stored one when the cached pref is empty.
                VisionOtaManager vm = OtaManagerHolder.manager;
                long callbackGen;
                String callbackAddress;
                synchronized (vm) {
                    callbackGen = vm.generation;
                }
                callbackAddress = DeviceCache.getPref("device_address");
                if (TextUtils.isEmpty(callbackAddress)) {
                    synchronized (vm) {
                        callbackAddress = vm.deviceAddress;
                    }
                }
                if (!vm.isCurrentSession(callbackGen, callbackAddress)) {
                    AppLog.logMessage("Ignore stale Vision OTA onCompleted side effects, generation=" + callbackGen);
                    return;
                }
                com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener otaFragment = (com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) fragment;
                FirmwareUpdateFragment fwFragment = otaFragment.fragment;
                WifiManager wifiManager = FirmwareUpdateFragment.wifiManager;
                boolean handled = fwFragment.isVisionOtaRunning();
                LogFormatter.logWithFlag("visionOtaListener, onCompleted handled=", handled);
                storage.KeyValueStore prefs = PrefsHolder.prefs;
                prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
                // Version info comes from the view model, or else the global delegate. Firmware
                // types 2 and 3 cache their new version under separate keys, and type 3 also
                // leaves the version and device address on the fragment.
                CRPNewFirmwareVersionInfo pending = (CRPNewFirmwareVersionInfo) fwFragment.viewModel.newFirmwareInfo.mValue;
                if (pending == null) {
                    pending = (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
                }
                if (pending != null) {
                    int firmwareType = pending.getFirmwareType();
                    if (firmwareType == 2) {
                        prefs.putString("device_allwinner_firmware_version", pending.getNewVersion());
                    } else if (firmwareType == 3) {
                        prefs.putString("device_audio_firmware_version", pending.getNewVersion());
                        String deviceAddr = callbackAddress;
                        AppLog.logMessage("Audio firmware OTA completed; cache fw3 version=" + pending.getNewVersion());
                        fwFragment.pendingFirmwareVersion = pending.getNewVersion();
                        fwFragment.pendingFirmwareType = deviceAddr;
                    }
                }
                // The firmware info is cleared and the DeviceKey event is posted even when the
                // screen is not running; only the UI updates below depend on it.
                UiSettingsHolder.delegate.clearFirmwareInfo();
                EventBus.getDefault().post(new DeviceKey(callbackAddress, callbackGen));
                if (!handled) {
                    return;
                }
                fwFragment.viewModel.otaRunningFlag.set(Boolean.TRUE);
                fwFragment.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                fwFragment.refreshFirmwareVersions();
                fwFragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_SUCCEED);
                return;
            default:
                com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener otaFragment2 = (com.dravelio.glasses.home.setting.firmware.ui.VisionOtaListener) fragment;
                WifiManager wifiManager2 = FirmwareUpdateFragment.wifiManager;
                FirmwareUpdateFragment fwFragment2 = otaFragment2.fragment;
                boolean handledError = fwFragment2.isVisionOtaRunning();
                if (!handledError) {
                    return;
                }
                AppLog.logTrace("visionOtaListener, onAborted !");
                fwFragment2.viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
                fwFragment2.visionOtaActive = false;
                fwFragment2.cancelPendingCallback();
                fwFragment2.setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);
                return;
        }
    }

    /**
     * The flag flips under the lock and the observer is added outside it, and a second call while
     * watching returns early. LiveData requires observeForever and removeObserver to run on the
     * main thread.
     */
    public void startDownloadWatch() {
        synchronized (this) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        WifiConnectors.connector.stateLiveData.observeForever(stateCallback);
    }

    public void stopDownloadWatch() {
        synchronized (this) {
            if (!downloading) {
                return;
            }
            downloading = false;
        }
        WifiConnectors.connector.stateLiveData.removeObserver(stateCallback);
    }

    /**
     * For example, with a started session of generation 5, resetSession(5, true) returns the
     * listener and moves the generation to 6. A later call with 5 gets null because started is now
     * false. With requireActive false, an inactive session is reset too.
     */
    public synchronized OtaListener resetSession(long callbackGeneration, boolean requireActive) {
        if (!state.isActiveFor(callbackGeneration)) {
            return null;
        }
        if (requireActive && !state.isActive()) {
            return null;
        }
        OtaListener fragment = this.fragment;
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
        synchronized (state) {
            state.started = false;
            state.active = false;
            state.finished = false;
            state.generation++;
        }
        reconnectPending = false;
        firmwareFile = null;
        this.fragment = null;
        return fragment;
    }

    /**
     * The generation is read under the state lock and released before resetSession, which rechecks
     * it under the manager lock and returns null if another reset ran in between.
     */
    public OtaListener resetCurrent(boolean requireActive) {
        long gen;
        synchronized (this.state) {
            gen = this.state.generation;
        }
        return resetSession(gen, requireActive);
    }

    /**
     * Only a started, active session with this generation yields the listener, and progress
     * callbacks use this to drop stale events.
     */
    public static OtaListener getActiveListener(VisionOtaManager manager, long generation) {
        synchronized (manager) {
            if (!manager.state.isActiveFor(generation) || !manager.state.isActive()) {
                return null;
            }
            return manager.fragment;
        }
    }
}
