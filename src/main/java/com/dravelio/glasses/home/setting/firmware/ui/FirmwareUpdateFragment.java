/*
 * Runs the glasses firmware-update screen. It reads the cached firmware info, decides whether a
 * core or vision upgrade may start, reuses a cached package or downloads one, and pushes progress
 * into UpgradeViewModel observables that the layout binds. Core packages go to the device through
 * the Bluetooth command controller. Vision packages go through VisionOtaManager once a Wi-Fi
 * transfer connection is opened. In BK mode a shared OtaState, changed only under its own lock,
 * gates starts and server re-queries, and EventBus events delivered on the main thread move it
 * along. initView must run before any refresh, and onDestroy unregisters and cancels a download
 * that deviceConnectedFlag marks as running.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import androidx.core.content.ContextCompat;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;

import app.device.ToastUtils;

import app.bluetooth.BtConnectionRegistry;
import app.bluetooth.AiModule;

import com.dravelio.glasses.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import device.firmware.DeviceKey;
import device.firmware.DeviceFirmwareVersionEvent;
import device.firmware.UiSettingsHolder;

import app.firmware.ota.DownloadApiHolder;
import app.firmware.ota.FirmwareDownloadCallback;
import app.firmware.ota.PrintersPresenter;
import app.firmware.ota.OtaDialog;
import app.firmware.ota.OtaManagerHolder;
import app.firmware.ota.OtaListener;
import app.firmware.ota.VisionOtaManager;

import app.databinding.FirmwareUpdateBinding;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;

import app.firmware.update.FirmwareUpdateCallback;
import app.firmware.update.FirmwareResultObserver;
import app.firmware.update.UpgradeStage;
import app.firmware.update.UpgradeStatus;

import app.live.VersionedLiveData;

import app.binding3.ObservableField;

import app.observable.ObservableValue;

import app.prefs2.PrefsHolder;

import app.log.AppLog;

import app.util3.AlertDialogBuilder;

import app.ota.stage.OtaStage;
import text.StringUtils;

import app.util4.ImageBackupUtils;

import checksum.Md5Utils;



import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import app.net.HttpClientHolder;

import download.SaveFileFunction;


import layout.LayoutSpec;

import enums.ActionKind;

import app.dialog.DialogAction;

import app.listeners.ViewClickHandler;

import wifi.WifiConnector;
import wifi.WifiConnectors;

import app.model.types.SourceType;

import app.reminder.DispatchTask;

import app.translation2.DialogueTask;

import translation.dialogue.NetworkStateViewModel;

import app.ota2.FirmwareVersionsEvent;
import app.ota2.OtaProgressEvent;
import app.ota2.OtaProgressTracker;
import app.ota2.OtaRecoveryController;
import app.ota2.OtaRecoveryRecord;
import app.ota2.OtaRecoveryStore;
import app.ota2.OtaState;
import app.ota2.OtaStateEvent;
import app.ota2.StateValue;
import app.ota2.FirmwareCheckViewModel;


import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.update.DownloadApi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FirmwareUpdateFragment extends BaseFragment {

    /**
     * Built once when the class loads, so ImageBackupUtils.appContext must already be set by then.
     * UpgradeViewModel reads it only once, to seed wifiEnabled.
     */
    public static final WifiManager wifiManager = ImageBackupUtils.appContext.getApplicationContext().getSystemService(WifiManager.class);
    public FirmwareUpdateBinding binding;
    public UpgradeViewModel viewModel;
    public NetworkStateViewModel deviceStateObserver;
    public OtaDialog waitingDialog;
    public FirmwareCheckViewModel followUpQueryHelper;
    public OtaDialog otaDialog;
    public String pendingFirmwareType;
    public String pendingFirmwareVersion;
    /**
     * visionOtaActive and visionOtaPaused together decide isVisionOtaRunning, and
     * visionOtaGeneration goes up by one on every vision start, resume or listener rebind.
     */
    public boolean visionOtaActive;
    public boolean visionOtaPaused;
    public long visionOtaGeneration;
    /**
     * Runnable queued on mainHandler. cancelPendingCallback removes it and nulls the field;
     * pausing, marking the vision OTA as upgrading, and onDestroy all go through that method.
     */
    public DispatchTask pendingCallback;
    /**
     * Copied from the "resume_bk_ota" intent extra. When true, initView rebuilds the page from
     * OtaProgressTracker and skips the normal refresh, and back presses are checked against the
     * tracker.
     */
    public boolean resumeElveVo;
    /**
     * Set only by a firmware-complete event for the current session. It is cleared only when a
     * version-ready event for the same device arrives while the follow-up is inactive.
     */
    public boolean deferredFirmwareCheck;
    /**
     * Both flags start true. onConnectStateChanged and onBackPressed read them to choose prompts,
     * and initView reseeds deviceConnected from the live connection.
     */
    public boolean networkConnected = true;
    public boolean deviceConnected = true;
    /**
     * Set when a BK follow-up is ready but BLE is down, so the restart can run once BLE returns. A
     * start, a rejected claim or resetElveVoState clears it.
     */
    public boolean elveVoRetryPending = false;
    public boolean elveVoFollowUpReady = false;
    /**
     * Holds the id of the running follow-up server query; -1 means none. Only a positive value is
     * ever cancelled, and a positive value stops queryElveVoFollowUp from issuing a second query.
     */
    public long followUpQueryHandle = -1L;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OtaState elveVoState = OtaState.DEFAULT;
    public final OtaRecoveryController followUpController = OtaRecoveryController.instance;
    /**
     * Comes from the "bk_ota_generation" extra and stays -1 when the extra is absent.
     * isCurrentElveVo compares it with the tracker's token, so progress from another session is
     * ignored.
     */
    public long elveVoGeneration = -1L;
    /**
     * The single listener instance stored in manager.fragment each time a vision session is
     * started, resumed or rebound, so callbacks always reach this fragment.
     */
    public final VisionOtaListener visionOtaCallback = new VisionOtaListener(this);

    /**
     * Builds a file name from untrusted text. Each character in the class becomes "_", for example
     * "fw:1?.bin" becomes "fw_1_.bin". Names that end up empty after trimming, ".", or ".." return
     * null, so the caller falls back to a generated name rather than the directory itself or its
     * parent.
     */
    public static String sanitizeFileName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String safeName = fileName.replaceAll("[\\/:*?\"<>|]", "_").trim();
        if (TextUtils.isEmpty(safeName) || ".".equals(safeName) || "..".equals(safeName)) {
            return null;
        }
        return safeName;
    }

    /**
     * Static so that callbacks holding only the fragment can report failure. Nothing happens when
     * the view model has no firmware info. A core package in BK mode whose follow-up state is 8
     * sets the controller idle first, so the follow-up does not keep waiting for an upgrade that
     * has failed.
     */
    public static void handleUpgradeFailure(FirmwareUpdateFragment fragment) {
        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) fragment.viewModel.newFirmwareInfo.mValue;
        if (firmwareInfo != null) {
            if (BtConnectionRegistry.manager.isBkMode() && isCoreFirmware(firmwareInfo)) {
                OtaState state = fragment.elveVoState;
                boolean awaitingWriteback;
                synchronized (state) {
                    awaitingWriteback = state.state == 8;
                }
                if (awaitingWriteback) {
                    fragment.followUpController.setIdle();
                }
            }
            // Type 1 is the same test isCoreFirmware applies. Every other type, including ones
            // isVisionFirmware rejects, is shown as a vision failure.
            if (firmwareInfo.getFirmwareType() == 1) {
                fragment.setCoreUpgradeState(UpgradeStatus.UPGRADE_FAILED);
                return;
            }
            fragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);
        }
    }

    /**
     * Turns BLE auto-reconnect back on, triggers a reconnect, and marks the OTA as running so
     * onConnectStateChanged does not show the waiting dialog while the device reboots.
     */
    public static void keepBleAutoReconnect(FirmwareUpdateFragment fragment) {
        AuthClock connection = BleSessionHolder.connection;
        connection.autoReconnect = true;
        connection.reconnect();
        fragment.viewModel.otaRunningFlag.set(Boolean.TRUE);
    }

    /**
     * Adds the cached audio firmware version after the main version, using StringUtils.join with
     * ", ", only when withAudio is true and both strings are non-empty. Otherwise the input comes
     * back unchanged, including null.
     */
    public static String appendAudioVersion(String version, boolean withAudio) {
        if (!TextUtils.isEmpty(version) && withAudio) {
            String audioVersion = DeviceCache.getPref("device_audio_firmware_version");
            if (!TextUtils.isEmpty(audioVersion)) {
                version = StringUtils.join(version, ", ", audioVersion);
            }
        }
        return version;
    }

    public final boolean isVisionOtaRunning() {
        return visionOtaActive && !visionOtaPaused;
    }

    /**
     * Returns false without changing anything when no transfer is running. After a pause both
     * flags mean "not running", so the visionOtaActive guard in startUpgradeFirmware no longer
     * blocks a new start.
     */
    public final boolean pauseVisionOta() {
        if (!isVisionOtaRunning()) {
            return false;
        }
        visionOtaPaused = true;
        visionOtaActive = false;
        cancelPendingCallback();
        return true;
    }

    /**
     * The extras are copied into fields before DeviceFirmwareActivity.clearResumeExtras receives
     * the intent, so this order must be kept. The call happens only when a resume or auto-update
     * extra is set.
     */
    public final void readOtaIntentExtras() {
        Intent intent = requireActivity().getIntent();
        resumeElveVo = intent.getBooleanExtra("resume_bk_ota", false);
        elveVoGeneration = intent.getLongExtra("bk_ota_generation", -1L);
        if (resumeElveVo || intent.getBooleanExtra("is_auto_update_firmware", false)) {
            DeviceFirmwareActivity.clearResumeExtras(intent, "fragment_read");
        }
    }

    /**
     * Holds the state the layout binds. The version and firmware-info fields are seeded from
     * DeviceCache and UiSettingsHolder once, at construction, and later refreshes update them with
     * set().
     */
    public static class UpgradeViewModel extends ActivityViewModel {

        public final ObservableValue deviceFirmwareVersion = new ObservableValue(DeviceCache.getPref("device_firmware_version"));

        public final ObservableValue allwinnerFirmwareVersion = new ObservableValue(DeviceCache.getPref("device_allwinner_firmware_version"));

        public final ObservableValue newFirmwareInfo = new ObservableValue((CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate);

        public final ObservableValue coreUpgradeState;

        public final ObservableValue coreUpgradeTip;

        public final ObservableValue coreProgress;

        public final ObservableValue coreStatusText;

        /**
         * Despite its name, it holds a resolved color int, because updateCoreUpgradeView stores
         * ContextCompat.getColor here. visionIconRes works the same way.
         */
        public final ObservableValue coreIconRes;

        /**
         * Holds the status drawable, or null when the caller passes -1 as the icon.
         */
        public final ObservableField coreStatusEvent;

        public final ObservableValue visionUpgradeState;

        public final ObservableValue visionProgress;

        public final ObservableValue visionStatusText;

        public final ObservableValue visionIconRes;

        public final ObservableField visionStatusEvent;

        /**
         * TRUE from the moment a core upload is handed to the device until a rejection or reset.
         * While it is FALSE and the device is disconnected, onConnectStateChanged shows the
         * waiting dialog.
         */
        public final ObservableValue otaRunningFlag;

        public final ObservableValue wifiEnabled;

        public final ObservableValue upgradeStage;

        /**
         * Despite its name, it is posted TRUE when a package download begins and FALSE when one is
         * cancelled. onDestroy and the follow-up event handlers cancel the download only while it
         * reads TRUE.
         */
        public final VersionedLiveData deviceConnectedFlag;

        /**
         * Both firmware sides start at UPGRADE_LATEST with 0 progress and empty text until
         * refreshUpgradeState or a start overwrites them.
         */
        public UpgradeViewModel() {
            UpgradeStatus latest = UpgradeStatus.UPGRADE_LATEST;
            coreUpgradeState = new ObservableValue(latest);
            coreUpgradeTip = new ObservableValue("");
            coreProgress = new ObservableValue(0);
            coreStatusText = new ObservableValue("");
            coreIconRes = new ObservableValue(0);
            coreStatusEvent = new ObservableField();
            visionUpgradeState = new ObservableValue(latest);
            visionProgress = new ObservableValue(0);
            visionStatusText = new ObservableValue("");
            visionIconRes = new ObservableValue(0);
            visionStatusEvent = new ObservableField();
            Boolean initialFlag = Boolean.FALSE;
            otaRunningFlag = new ObservableValue(initialFlag);
            wifiEnabled = new ObservableValue(FirmwareUpdateFragment.wifiManager.isWifiEnabled());
            upgradeStage = new ObservableValue(UpgradeStage.STAGE_NOT_IN_UPGRADING);
            deviceConnectedFlag = new VersionedLiveData(initialFlag);
        }
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        // The FirmwareUpdateRef is stored under binding key 7 only if that slot is empty, so an
        // entry added earlier is kept.
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.firmware_update), viewModel);
        FirmwareUpdateRef ref = new FirmwareUpdateRef(this);
        SparseArray bindingParams = layoutSpec.bindingParams;
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, ref);
        }
        return layoutSpec;
    }

    @Override
    public final void initViewModel() {
        // The upgrade state is scoped to this fragment. The network-state and firmware-check view
        // models are application-scoped, so their LiveData and query handles are shared beyond
        // this page.
        viewModel = getFragmentScopeViewModel(UpgradeViewModel.class);
        deviceStateObserver = getApplicationScopeViewModel(NetworkStateViewModel.class);
        followUpQueryHelper = getApplicationScopeViewModel(FirmwareCheckViewModel.class);
        getLifecycle().addObserver(deviceStateObserver);
    }

    /**
     * EventBus registration and reading the intent extras come before any branch that depends on
     * resumeElveVo or BK state.
     */
    @Override
    public final void initView() {
        EventBus.getDefault().register(this);
        binding = (FirmwareUpdateBinding) super.binding;
        readOtaIntentExtras();
        // 初始化导航栏
        binding.headerBar.titleText.setText(getString(R.string.firmware_update_title));
        // ViewClickHandler with code 27 handles the header's confirm button.
        binding.headerBar.confirmButton.setOnClickListener(new ViewClickHandler(this, 27));
        refreshFirmwareVersions();
        // Observer indexes 0 to 4 pick the handler inside FirmwareResultObserver. The first three
        // follow the view lifecycle and end when the view is destroyed.
        deviceStateObserver.internetState.observe(getViewLifecycleOwner(), new FirmwareResultObserver(this, 0));
        AuthClock connection = BleSessionHolder.connection;
        connection.connectionState.observe(getViewLifecycleOwner(), new FirmwareResultObserver(this, 1));
        // Seeded here so the first onConnectStateChanged call reads the real link state rather
        // than the default true.
        deviceConnected = connection.isConnected();
        viewModel.deviceConnectedFlag.observe(getViewLifecycleOwner(), new FirmwareResultObserver(this, 2));
        // These two observe with the fragment as owner, not the view owner, so they stay attached
        // until the fragment itself is destroyed.
        followUpQueryHelper.firmwareResult.observe(this, new FirmwareResultObserver(this, 3));
        followUpQueryHelper.failureEvents.observe(this, new FirmwareResultObserver(this, 4));

        // Shows a checking message until refreshUpgradeState or the follow-up path replaces it.
        viewModel.coreUpgradeTip.set(getString(R.string.firmware_checking));
        // Cleared on every view creation. Only the state-7 path below, or a timeout event with
        // stage 7, sets it again.
        elveVoFollowUpReady = false;
        if (resumeElveVo) {
            restoreElveVoPage();
            return;
        }
        // While a BK follow-up is active, the cached firmware info may be stale, so the normal
        // refresh is skipped and the follow-up stage decides what happens. Active stages other
        // than 4, 5, 6 and 7 leave the page as it is and return.
        if (elveVoState.isActive()) {
            AppLog.logMessage("Skip cached firmware state during BK OTA follow-up, state=" + OtaStage.toString(elveVoState.getState()));
            int state = elveVoState.getState();
            // In state 4 with BLE up, nothing is done here. The FirmwareVersionsEvent handler
            // later refreshes the versions and calls queryElveVoFollowUp.
            if (state == 4 && connection.isConnected()) {
                AppLog.logMessage("Resume BK OTA follow-up and wait for firmware version fallback");
                return;
            }
            // State 5 is claimed into 6 by queryElveVoFollowUp, and state 6 resumes the query that
            // is already claimed.
            if (state == 5 || state == 6) {
                AppLog.logMessage("Resume BK OTA follow-up server query");
                queryElveVoFollowUp();
                return;
            }
            // State 7 can only resume when UiSettingsHolder still holds info that offers an
            // upgrade. The ready flag then lets startUpgradeByOtaType restart through the BLE
            // check.
            if (state == 7) {
                CRPNewFirmwareVersionInfo info = (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
                if (info != null && info.isUpgradeAvailable()) {
                    AppLog.logMessage("Resume BK OTA follow-up ready state");
                    viewModel.newFirmwareInfo.set(info);
                    elveVoFollowUpReady = true;
                    refreshUpgradeState();
                    return;
                }
                // Without usable info the follow-up is set idle, and the refresh then shows
                // whatever the cache holds.
                AppLog.logTrace("Cannot resume BK OTA follow-up without cached firmware info");
                followUpController.setIdle();
                refreshUpgradeState();
            }
            return;
        }
        refreshUpgradeState();
    }

    /**
     * isConnect only controls user-facing prompts (toasts and the reboot dialog). Failure states
     * and the waiting dialog follow from the flags either way. Nothing runs unless the view-model
     * info offers an upgrade. Example: stage ordinal 2, otaRunningFlag FALSE, device disconnected
     * gives the waiting dialog, a failed state, and an early return before the Wi-Fi check.
     */
    public final void onConnectStateChanged(boolean isConnect) {
        AppLog.logMessage("networkConnected: " + networkConnected + ", deviceConnected: " + deviceConnected);
        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
        if (firmwareInfo != null && firmwareInfo.isUpgradeAvailable()) {
            AppLog.logMessage("updateConnectState upgradingStage ：" + viewModel.upgradeStage.mValue);
            int ordinal = ((UpgradeStage) viewModel.upgradeStage.mValue).ordinal();
            // In stage ordinal 1, losing the network and losing the device while no OTA runs each
            // mark the upgrade failed, and both checks can fire in one call.
            if (ordinal == 1) {
                if (!networkConnected) {
                    if (isConnect) {
                        ToastUtils.showToastResId(requireContext(), R.string.network_error);
                    }
                    setUpgradeFailedState(firmwareInfo);
                }
                if (Boolean.FALSE.equals(viewModel.otaRunningFlag.mValue) && !deviceConnected) {
                    showWaitingDialog();
                    setUpgradeFailedState(firmwareInfo);
                }
            } else if (ordinal == 2) {
                if (Boolean.FALSE.equals(viewModel.otaRunningFlag.mValue) && !deviceConnected) {
                    showWaitingDialog();
                    setUpgradeFailedState(firmwareInfo);
                    return;
                }
                if (isVisionFirmware(firmwareInfo) && !(Boolean) viewModel.wifiEnabled.mValue) {
                    if (isConnect) {
                        showRebootWarningDialog();
                    }
                    setUpgradeFailedState(firmwareInfo);
                }
            } else if (ordinal == 3) {
                if (Boolean.FALSE.equals(viewModel.otaRunningFlag.mValue) && !deviceConnected) {
                    showWaitingDialog();
                }
            } else {
                if (!networkConnected && isConnect) {
                    ToastUtils.showToastResId(requireContext(), R.string.network_error);
                }
                if (isVisionFirmware(firmwareInfo) && !(Boolean) viewModel.wifiEnabled.mValue && isConnect) {
                    showRebootWarningDialog();
                }
                if (Boolean.FALSE.equals(viewModel.otaRunningFlag.mValue) && !deviceConnected) {
                    showWaitingDialog();
                }
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back can arrive after detach, and requireContext or getActivity below would then fail.
        if (!isAdded() || getActivity() == null) {
            AppLog.logMessage("FirmwareUpdateFragment back ignored, fragment not attached");
            return;
        }
        AppLog.logMessage("click back, deviceConnected = " + deviceConnected + ";upgradeCoreFirmwareState = " + viewModel.coreUpgradeState.mValue + ";upgradeVisionFirmwareState = " + viewModel.visionUpgradeState.mValue);

        // A resumed BK page blocks leaving while the tracker shows type 3 for this page's
        // generation and device.
        if (resumeElveVo) {
            DialogueTask progress = OtaProgressTracker.instance.getProgressState();
            if (isCurrentElveVo(progress)
                    && progress.type == 3) {
                ToastUtils.showToast(requireContext(), getString(R.string.firmware_updating_wait));
                return;
            }
        }

        // Reads the shared UiSettingsHolder info, not the view-model copy. A null info is not
        // core, so it takes the vision branch below.
        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
        if (isCoreFirmware(firmwareInfo)) {
            // 核心固件升级中，点击返回， 不可退出该界面
            if (viewModel.coreUpgradeState.mValue == UpgradeStatus.UPGRADE_PROGRESS) {
                ToastUtils.showToast(requireContext(), getString(R.string.firmware_updating_wait));
                return;
            }
        } else {
            // 视觉固件升级中，点击返回， 不可退出该界面
            if (deviceConnected) {
                if (viewModel.visionUpgradeState.mValue == UpgradeStatus.UPGRADE_PROGRESS) {
                    ToastUtils.showToast(requireContext(), getString(R.string.firmware_updating_wait));
                    return;
                }
            } else if (UpgradeStage.STAGE_DEVICE_UPGRADING.equals(viewModel.upgradeStage.mValue)) {
                PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", true);
                AppLog.logTrace("click back, deviceDisconnected, ota_core upgrading, save visionOtaState = RESUME_PROGRESS !!!");
            }
        }

        // Stores type 4 for an OTA type 1 package. On a later visit startUpgradeByOtaType treats
        // type 1 with stored 4 like type 4 and only marks the upgrade as not started. A finished
        // upgrade stores 0 again.
        if (firmwareInfo != null && firmwareInfo.isUpgradeAvailable() && firmwareInfo.getOtaType() == 1) {
            AppLog.logMessage("isHasUpgrade back()：可关闭弹窗-->转为红点提示 !!!");
            PrefsHolder.prefs.putInt(4, "firmware_update_ota_type");
        }
        // The activity finishes only if the navigation stack has no screen to pop.
        if ((getNavController() == null || !getNavController().popBackStack()) && !getActivity().isDestroyed()) {
            getActivity().finish();
        }
    }

    public static boolean isCoreFirmware(CRPNewFirmwareVersionInfo info) {
        return info != null && 1 == info.getFirmwareType();
    }

    /**
     * Type 2 is always vision. Type 3 counts as vision only in BK mode, and outside it type 3 is
     * neither core nor vision and goes down the unsupported paths.
     */
    public static boolean isVisionFirmware(CRPNewFirmwareVersionInfo info) {
        return info != null
                && (info.getFirmwareType() == 2
                || (info.getFirmwareType() == 3 && BtConnectionRegistry.manager.isBkMode()));
    }

    /**
     * Full start path: rebind to a vision session already waiting for its final result, claim the
     * follow-up state, set the progress UI, check recoverability, then use the cached package if
     * its MD5 matches or download it. Returns silently when the view model has no info.
     */
    public final void startElveVoPipeline() {
        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
        if (firmwareInfo == null) {
            return;
        }
        if (isVisionFirmware(firmwareInfo) && markVisionOtaUpgrading()) {
            AppLog.logMessage("Vision OTA wait-final, skip download and new start");
            return;
        }
        OtaRecoveryController controller = followUpController;
        boolean claimed = false;
        // A start is allowed only when the bound device checks out and followUpState is not timed
        // out and is 1 or 7. State 1 is claimed unchanged; state 7 becomes 8 with a deadline
        // 1800000 ms (30 minutes) after now. This runs in every mode, not only BK.
        if (controller.verifyBoundDevice("ota_start")) {
            OtaState otaState = controller.followUpState;
            synchronized (otaState) {
                if (!otaState.isTimedOut()) {
                    if (otaState.state == 1) {
                        claimed = true;
                    } else if (otaState.state == 7) {
                        otaState.state = 8;
                        otaState.timeoutDeadline = SystemClock.elapsedRealtime() + 1800000L;
                        claimed = true;
                    }
                }
            }
            if (claimed) {
                // scheduleDeadline() runs outside the OtaState lock and only after a successful claim, so
                // the stored state never shows a claim that did not happen.
                controller.scheduleDeadline();
            }
        }
        // A rejected claim must clear elveVoRetryPending, otherwise a later reconnect would retry
        // the same blocked start. State 1 is reset so the page re-queries instead of staying
        // stuck.
        if (!claimed) {
            AppLog.logMessage("Block duplicate BK OTA start, state=" + OtaStage.toString(elveVoState.getState()));
            elveVoRetryPending = false;
            if (elveVoState.getState() == 1) {
                resetElveVoState();
            }
            return;
        }

        // The progress state is set before the recoverability check. If that check fails and state
        // 1 is reset, the progress state is not rolled back here.
        if (isCoreFirmware(firmwareInfo)) {
            setCoreUpgradeState(UpgradeStatus.UPGRADE_PROGRESS);
        } else if (isVisionFirmware(firmwareInfo)) {
            setVisionUpgradeState(UpgradeStatus.UPGRADE_PROGRESS);
        } else {
            AppLog.logTrace("Unsupported firmware type: " + firmwareInfo.getFirmwareType());
            setUpgradeFailedState(firmwareInfo);
            return;
        }
        CRPNewFirmwareVersionInfo latestInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
        if (latestInfo == null) {
            AppLog.logMessage("getNewFirmwareVersionInfo = null, break upgrade !!!");
            return;
        }
        // When the follow-up cannot carry the pipeline, state 1 is reset so the page re-queries,
        // and any other state shows a failure.
        if (!followUpController.isPipelineRecoverable()) {
            AppLog.logMessage("Stop stale BK OTA pipeline, state=" + OtaStage.toString(elveVoState.getState()));
            if (elveVoState.getState() == 1) {
                resetElveVoState();
            } else {
                setUpgradeFailedState(latestInfo);
            }
            return;
        }

        // This stage is set before the cache check. startUpgradeFirmware replaces it with the
        // phone-local stage when the cached file is used.
        viewModel.upgradeStage.set(UpgradeStage.STAGE_DOWNLOAD_FILE_FROM_SERVER);
        String path = getFirmwarePath();
        CRPNewFirmwareVersionInfo fInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
        boolean validFile = false;
        // An empty path, meaning no info, or a null info skips the MD5 check, so the package is
        // downloaded.
        if (!TextUtils.isEmpty(path)
                && fInfo != null) {
            validFile = Md5Utils.verifyMd5(new File(path), fInfo.getMd5());
        }
        if (validFile) {
            // 有缓存的升级包， 文件md5效验通过
            startUpgradeFirmware(getFirmwarePath());
            return;
        }
        // 无缓存的升级包，下载固件
        viewModel.deviceConnectedFlag.postValue(Boolean.TRUE);
        PrintersPresenter downloader = PrintersPresenter.getInstance();
        String fileUrl = latestInfo.getFileUrl();
        String firmwareDir = getFirmwareDir();
        String firmwarePath = getFirmwarePath();
        FirmwareUpdateArgs callback = new FirmwareUpdateArgs(this, latestInfo);
        // Double-checked lazy creation under the holder's class lock, so concurrent first
        // downloads build the Retrofit API once.
        if (DownloadApiHolder.api == null) {
            synchronized (DownloadApiHolder.class) {
                if (DownloadApiHolder.api == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    builder.client(HttpClientHolder.client);
                    builder.baseUrl("https://app.firmware.example/");
                    builder.addConverterFactory(GsonConverterFactory.create());
                    RxJava3CallAdapterFactory callAdapterFactory = RxJava3CallAdapterFactory.create();
                    builder.addCallAdapterFactory(callAdapterFactory);
                    DownloadApiHolder.api = builder.build().create(DownloadApi.class);
                }
            }
        }
        // The request runs on the io scheduler, SaveFileFunction writes the body to firmwarePath
        // inside firmwareDir, and FirmwareDownloadCallback receives the result on the main thread
        // together with the presenter, the arguments and the target path.
        DownloadApiHolder.api.downloadFile(fileUrl)
                .map(new SaveFileFunction(firmwarePath, firmwareDir))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FirmwareDownloadCallback(downloader, callback, firmwarePath));
    }

    /**
     * 开始升级设备固件
     *
     * @param path 设备固件绝对路径
     */
    public final void startUpgradeFirmware(String path) {
        app.format.LogFormatter.logValue("startUpgradeFirmware: ", path);
        // Set before any check, so the stage reads phone-local even when a guard below returns
        // early.
        viewModel.upgradeStage.set(UpgradeStage.STAGE_DOWNLOAD_FILE_FROM_PHONE_LOCAL);
        File file = new File(path);

        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
        if (firmwareInfo != null) {
            AiModule cmdManager = BtConnectionRegistry.manager;
            // In BK mode a follow-up that cannot carry the pipeline blocks the device upload.
            // State 1 is reset so the page re-queries, and other states only tell the user to
            // wait.
            if (cmdManager.isBkMode()
                    && !followUpController.isPipelineRecoverable()) {
                AppLog.logMessage("Skip BK firmware OTA while follow-up recovery is active, state=" + OtaStage.toString(elveVoState.getState()));
                if (elveVoState.getState() == 1) {
                    resetElveVoState();
                } else if (getContext() != null) {
                    ToastUtils.showToast(getContext(), getString(R.string.firmware_updating_wait));
                }
                return;
            }
            if (isCoreFirmware(firmwareInfo)) {
                if (file.exists()) {
                    CRPNewFirmwareVersionInfo latestInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
                    if (latestInfo == null) {
                        return;
                    }
                    // New and old versions are captured before the upload so the recovery record
                    // can compare them after the device reboots.
                    String newVersion = latestInfo.getNewVersion();
                    String oldVersion = DeviceCache.getPref("device_firmware_version");
                    cmdManager.markOta("ota_start");
                    boolean bkMode = cmdManager.isBkMode();
                    long sessionId = -1L;
                    // Only BK mode takes a tracker generation for this device address. The same id
                    // goes into the listener and the intent extras, and a rollback checks against
                    // it; outside BK it stays -1.
                    if (bkMode) {
                        sessionId = OtaProgressTracker.instance.nextGeneration(DeviceCache.getPref("device_address"));
                    }
                    viewModel.otaRunningFlag.set(Boolean.TRUE);
                    // BK mode keeps auto-reconnect on, so the link returns after the device
                    // reboots. Other modes turn it off for the transfer and turn it back on only
                    // if the command is rejected.
                    if (bkMode) {
                        BleSessionHolder.connection.autoReconnect = true;
                        AppLog.logMessage("startUpgradeCoreFirmware keep ble auto reconnect for BK");
                    } else {
                        BleSessionHolder.connection.setAutoReconnect(false);
                    }
                    AppLog.logMessage("startUpgradeCoreFirmware");
                    FirmwareOtaListener listener = new FirmwareOtaListener(this, bkMode, sessionId);
                    // The upload is dispatched only when the connection accepts commands. A
                    // rejection must undo everything set above.
                    boolean accepted = BleSessionHolder.connection.canSendCommand();
                    if (accepted) {
                        cmdManager.controller.uploadFirmware(file, listener);
                    }
                    // The resume extras go back into the activity intent, and a recovery record is
                    // saved under the store lock, so a recreated page or a later process can find
                    // this session. The BLE session id is stored before restoreRecord runs.
                    if (bkMode && accepted) {
                        Intent intent = requireActivity().getIntent();
                        intent.putExtra("resume_bk_ota", true);
                        intent.putExtra("bk_ota_generation", sessionId);
                        OtaRecoveryController controller = followUpController;
                        String address = DeviceCache.getPref("device_address");
                        OtaRecoveryStore store = OtaRecoveryStore.instance;
                        String sessionTag = OtaRecoveryController.processInstanceId;
                        synchronized (store) {
                            OtaRecoveryStore.saveRecord(new OtaRecoveryRecord(1, System.currentTimeMillis(), address, newVersion, oldVersion, sessionTag));
                        }
                        controller.bleSessionId = BleSessionHolder.connection.currentSessionId();
                        controller.restoreRecord("ota_started");
                    } else if (!accepted) {
                        if (bkMode) {
                            OtaProgressTracker tracker = OtaProgressTracker.instance;
                            synchronized (tracker) {
                                DialogueTask progress = tracker.progressState;
                                if (progress.token == sessionId && progress.type == 2) {
                                    tracker.progressState = new DialogueTask(1, 0, "", 0L);
                                }
                            }
                        }
                        AppLog.logTrace("startUpgradeCoreFirmware rejected before OTA session started");
                        if (!bkMode) {
                            BleSessionHolder.connection.setAutoReconnect(true);
                        }
                        viewModel.otaRunningFlag.set(Boolean.FALSE);
                        viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                        setCoreUpgradeState(UpgradeStatus.UPGRADE_FAILED);
                    }
                }
            } else if (isVisionFirmware(firmwareInfo)) {
                // A missing file or a detached or finishing page drops the request without
                // changing any state.
                if (!file.exists() || !isFragmentAlive()) {
                    AppLog.logMessage("startUpgradeVisionFirmware ignored, fragment not available");
                    return;
                }
                VisionOtaManager manager = OtaManagerHolder.manager;
                boolean sessionActive;
                synchronized (manager) {
                    sessionActive = manager.state.isStarted();
                }
                // With a session already started, the order of attempts is: rebind one that is
                // waiting for its final result, then resume the transfer. Only if both fail is the
                // old session cancelled and the local flags cleared for a fresh start.
                if (sessionActive) {
                    if (markVisionOtaUpgrading()) {
                        AppLog.logMessage("startUpgradeVisionFirmware wait-final, skip new start");
                        return;
                    }
                    if (resumeVisionOta()) {
                        AppLog.logMessage("startUpgradeVisionFirmware resumed active transfer");
                        return;
                    }
                    AppLog.logMessage("startUpgradeVisionFirmware abort then start new, session not resumable");
                    manager.cancelIfActive();
                    visionOtaActive = false;
                    visionOtaPaused = false;
                }
                if (visionOtaActive) {
                    AppLog.logMessage("startUpgradeVisionFirmware ignored, OTA already running");
                    return;
                }
                // The flags and generation change before the file and duplicate checks below, so
                // an early return there still leaves visionOtaActive true.
                visionOtaActive = true;
                visionOtaPaused = false;
                visionOtaGeneration += 1L;
                cmdManager.markOta("vision_ota_start");
                AppLog.logMessage("startUpgradeVisionFirmware`");
                VisionOtaListener listener = visionOtaCallback;
                // Checked again because the file can disappear between the earlier check and this
                // point. The listener reports the failure through onError with the localized
                // failed message.
                if (!file.exists()) {
                    listener.onError(ContextCompat.getString(ImageBackupUtils.appContext.getApplicationContext(), R.string.firmware_update_failed));
                    return;
                }
                // Lock order is manager, then session, the same as in resumeVisionOta. Keep this
                // order everywhere to avoid deadlock. The inner check and set of session.started
                // make a second start a no-op even if the earlier isActive() read is stale.
                synchronized (manager) {
                    app.firmware.ota.OtaState session = manager.state;
                    boolean started;
                    synchronized (session) {
                        started = !session.started;
                        if (started) {
                            session.started = true;
                            session.active = false;
                            session.finished = false;
                        }
                    }
                    if (!started) {
                        AppLog.logMessage("VisionOtaManager: duplicate start ignored, active=" + manager.state.isStarted()
                                + ", uploadFinished=" + manager.state.isFinished());
                        return;
                    }
                    // The file and listener are stored under the manager lock in the same step
                    // that claimed the session, so callbacks see a complete session.
                    manager.firmwareFile = file;
                    manager.fragment = listener;
                    manager.reconnectPending = false;
                }
                // The watch starts outside the lock, and the started-but-not-active state is then
                // checked again under the lock.
                manager.startDownloadWatch();
                synchronized (manager) {
                    // Wi-Fi 尚未准备好时，连接后需重新发起
                    if (manager.state.isStarted() && !manager.state.isActive()) {
                        manager.reconnectPending = true;
                    }
                }
                WifiConnector connector = WifiConnectors.connector;
                // When the transfer connection is busy, the watch, the session, the upgrading flag
                // and the Wi-Fi claim are all released. The listener the manager still held is
                // told that Wi-Fi could not be enabled.
                if (!connector.connect(SourceType.OTA)) {
                    AppLog.logMessage("VisionOtaManager: start rejected, transfer connection is busy");
                    manager.stopDownloadWatch();
                    OtaListener current = manager.resetCurrent(false);
                    VisionOtaManager.clearUpgradingFlag();
                    connector.releaseVisionOta();
                    if (current != null) {
                        ((VisionOtaListener) current).onWifiEnableFailed();
                    }
                }
            } else {
                AppLog.logTrace("Unsupported firmware type: " + firmwareInfo.getFirmwareType());
                setUpgradeFailedState(firmwareInfo);
            }
        }
    }

    /**
     * Returns true only when a started, unfinished session is picked up again. The listener is
     * rebound first, under the manager and session locks. Then either the firmware listener is
     * attached again, if Wi-Fi is already prepared, or the Wi-Fi connect is restarted. Any failure
     * fully tears the session down.
     */
    public final boolean resumeVisionOta() {
        VisionOtaManager manager = OtaManagerHolder.manager;
        VisionOtaListener listener = visionOtaCallback;
        boolean wifiPrepared;
        long resumeOffset;
        synchronized (manager) {
            app.firmware.ota.OtaState session = manager.state;
            boolean resumable;
            synchronized (session) {
                resumable = session.started && !session.finished;
            }
            if (!resumable) {
                AppLog.logMessage("VisionOtaManager: resume ignored, active=" + manager.state.isStarted()
                        + ", uploadFinished=" + manager.state.isFinished());
                return false;
            }
            manager.fragment = listener;
            wifiPrepared = manager.state.isActive();
            app.firmware.ota.OtaState current = manager.state;
            synchronized (current) {
                // The session's generation value is read inside the lock and passed to the new SDK
                // listener as its resume point.
                resumeOffset = current.generation;
            }
        }
        boolean accepted;
        // With Wi-Fi ready, only the command controller's listener needs replacing, and that
        // happens only if the connection accepts commands.
        if (wifiPrepared) {
            // 继续升级
            AiModule cmdManager = BtConnectionRegistry.manager;
            app.firmware.ota.VisionOtaListener resumeListener = new app.firmware.ota.VisionOtaListener(manager, resumeOffset);
            accepted = BleSessionHolder.connection.canSendCommand();
            if (accepted) {
                AppLog.logMessage("DeviceCmdManager : resumeVisionOta");
                cmdManager.controller.setFirmwareListener(resumeListener);
            }
            AppLog.logMessage("DeviceCmdManager : resumeVisionOta accepted=" + accepted);
            AppLog.logMessage("VisionOtaManager: SDK listener rebound, dispatched=" + accepted);
            if (!accepted) {
                AppLog.logMessage("VisionOtaManager: resume dispatch failed, abort active session");
                manager.resetCurrent(false);
                VisionOtaManager.clearUpgradingFlag();
                manager.stopDownloadWatch();
                WifiConnectors.connector.releaseVisionOta();
            }
        } else {
            // reconnectPending is set before the connect starts, so the session carries on once
            // Wi-Fi comes up. finishVisionOta runs before connect, so the new connect is not
            // refused by the earlier one.
            AppLog.logMessage("VisionOtaManager: Wi-Fi preparation incomplete, restart connect");
            synchronized (manager) {
                manager.reconnectPending = true;
            }
            manager.startDownloadWatch();
            WifiConnector connector = WifiConnectors.connector;
            connector.finishVisionOta();
            accepted = connector.connect(SourceType.OTA);
            if (!accepted) {
                AppLog.logMessage("VisionOtaManager: resume Wi-Fi reconnect rejected");
                manager.stopDownloadWatch();
                manager.resetCurrent(false);
                VisionOtaManager.clearUpgradingFlag();
                connector.releaseVisionOta();
            }
        }
        // Local flags change only on success, so a failed resume leaves the page free to start a
        // new session.
        if (accepted) {
            visionOtaActive = true;
            visionOtaPaused = false;
            visionOtaGeneration += 1L;
        }
        return accepted;
    }

    /**
     * The user's OK on the low-battery and the waiting-for-Bluetooth dialogs: no upgrade can run
     * now, so the page is left the way back leaves it.
     */
    public final void onUserConfirmed() {
        onBackPressed();
    }

    /**
     * 重启启动弹窗
     */
    public final void showRebootWarningDialog() {
        // The dialog is not stored in a field, so dismissOtaDialog does not close it. OK goes to
        // FirmwareUpdateCallback with code 2.
        AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
        builder.title = getString(R.string.delete_confirm_title);
        builder.cancelable = true;
        builder.setNegativeButton(R.string.dialog_cancel, new DialogAction(17));
        builder.setNeutralButton(R.string.action_ok, new FirmwareUpdateCallback(this, 2));
        builder.show();
    }

    /**
     * 显示等待连接蓝牙对话框
     */
    public final void showWaitingDialog() {
        // A dialog that is already showing is reused rather than stacked. A dismissed one is
        // rebuilt, because it is created again below.
        Dialog dialog = waitingDialog;
        if (dialog != null && dialog.isShowing()) {
            waitingDialog.show();
            return;
        }

        AlertDialogBuilder waitingBuilder = new AlertDialogBuilder(requireContext());
        waitingBuilder.title = getString(R.string.glasses_not_connected);
        waitingBuilder.cancelable = true;
        waitingBuilder.setPositiveButton(R.string.action_ok, new FirmwareUpdateCallback(this, 0));

        waitingDialog = new OtaDialog(waitingBuilder);
        // Back and outside touches cannot close it, so only the OK button, handled by
        // FirmwareUpdateCallback with code 0, closes it.
        waitingDialog.setCancelable(false);
        waitingDialog.setCanceledOnTouchOutside(false);
        waitingDialog.show();
    }

    /**
     * OTA type 4, or type 1 when onBackPressed has stored 4, only marks the side as not started
     * and leaves the start to the user. Example: type 1 with the stored value 0 goes on to start
     * or wait. Any other type starts the pipeline, unless a follow-up restart must wait for BLE.
     */
    public final void startUpgradeByOtaType(CRPNewFirmwareVersionInfo firmwareInfo) {
        if (firmwareInfo.getOtaType() == 4
                || (firmwareInfo.getOtaType() == 1
                && 4 == PrefsHolder.prefs.preferences.getInt("firmware_update_ota_type", 0))) {
            if (isCoreFirmware(firmwareInfo)) {
                viewModel.coreUpgradeState.set(UpgradeStatus.UPGRADE_UNSTART);
            } else if (isVisionFirmware(firmwareInfo)) {
                viewModel.visionUpgradeState.set(UpgradeStatus.UPGRADE_UNSTART);
            } else {
                AppLog.logTrace("Unsupported firmware type: " + firmwareInfo.getFirmwareType());
            }
        } else {
            // After a BK follow-up, the restart waits for BLE. elveVoRetryPending records the wait,
            // and the restart happens only if the info still offers an upgrade.
            if (elveVoFollowUpReady) {
                if (!BleSessionHolder.connection.isConnected()) {
                    elveVoRetryPending = true;
                    return;
                }
                CRPNewFirmwareVersionInfo latest = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
                if (latest != null && latest.isUpgradeAvailable()) {
                    elveVoRetryPending = false;
                    startElveVoPipeline();
                }
                return;
            }
            startElveVoPipeline();
        }
    }

    /**
     * Cancels and resets when the bound device changed. Otherwise it claims state 5 into 6 with a
     * 125000 ms deadline, lets state 6 through unchanged, and ignores every other state. A second
     * call in state 6 reuses the query already running.
     */
    public final void queryElveVoFollowUp() {
        if (!followUpController.verifyBoundDevice("server_query")) {
            long handle = followUpQueryHandle;
            if (handle > 0L) {
                followUpQueryHelper.cancelRequest(handle);
            }
            followUpQueryHandle = -1L;
            AppLog.logTrace("Skip BK OTA follow-up server query after device changed");
            resetElveVoState();
            return;
        }
        int state = elveVoState.getState();
        if (state == 5) {
            OtaRecoveryController controller = followUpController;
            OtaState otaState = controller.followUpState;
            boolean claimed;
            synchronized (otaState) {
                // The claim runs under the lock, so only one caller moves 5 to 6. A caller that
                // loses, or finds the state timed out, returns without starting a query.
                if (!otaState.isTimedOut() && otaState.state == 5) {
                    otaState.state = 6;
                    otaState.timeoutDeadline = SystemClock.elapsedRealtime() + 125000L;
                    claimed = true;
                } else {
                    claimed = false;
                }
            }
            if (claimed) {
                controller.scheduleDeadline();
            }
            if (!claimed) {
                AppLog.logTrace("BK OTA follow-up server query claim failed");
                return;
            }
        } else if (state != 6) {
            AppLog.logMessage("Ignore BK OTA follow-up server query, state=" + OtaStage.toString(state));
            return;
        }
        // A query starts only when no handle is held, and requestFirmwareCheck() returning 0 or less means
        // it did not start. In that case the follow-up is set idle and all follow-up flags are
        // cleared, so the page does not wait for a result that will never come.
        if (followUpQueryHandle <= 0L && (followUpQueryHandle = followUpQueryHelper.requestFirmwareCheck()) <= 0L) {
            AppLog.logTrace("BK OTA follow-up server query not started");
            followUpController.setIdle();
            followUpQueryHandle = -1L;
            elveVoFollowUpReady = false;
            // The refresh is skipped once the view is gone, because it touches the binding and may
            // build dialogs.
            if (isAdded() && getView() != null) {
                refreshUpgradeState();
            }
        }
    }

    /**
     * 设置升级Core固件流程
     *
     * @param state
     */
    public final void setCoreUpgradeState(UpgradeStatus state) {
        // Every change of the core state goes through here, so the text, color and icon stay in
        // step with it.
        viewModel.coreUpgradeState.set(state);
        updateCoreUpgradeUi();
    }

    /**
     * Ordinals 1 to 4 pick the downloading, installing, done and failed looks. The done look also
     * resets the stored OTA type to 0, so the next visit does not treat an OTA type 1 package as
     * deferred. Any other ordinal shows the latest look, and clears the tip only when the info
     * says no upgrade is available.
     */
    public final void updateCoreUpgradeUi() {
        UpgradeStatus upgradeStatus = (UpgradeStatus) viewModel.coreUpgradeState.mValue;
        if (upgradeStatus != null) {
            int ordinal = upgradeStatus.ordinal();
            if (ordinal == 1) {
                updateCoreUpgradeView(R.string.firmware_state_downloading, R.color.option_desc_normal, R.drawable.ic_firmware_progress);
                return;
            }
            if (ordinal == 2) {
                updateCoreUpgradeView(R.string.firmware_state_installing, R.color.option_desc_normal, -1);
                return;
            }
            if (ordinal == 3) {
                updateCoreUpgradeView(R.string.firmware_update_done, R.color.firmware_status_text, -1);
                viewModel.coreUpgradeTip.set("");
                PrefsHolder.prefs.putInt(0, "firmware_update_ota_type");
                viewModel.coreProgress.set(0);
                return;
            }
            if (ordinal == 4) {
                updateCoreUpgradeView(R.string.firmware_update_failed, R.color.option_desc_normal, R.drawable.ic_firmware_error);
                viewModel.coreProgress.set(0);
                return;
            }
            // The tip is kept when the info still offers an upgrade, so the latest look can appear
            // under an available-update tip.
            updateCoreUpgradeView(R.string.firmware_latest, R.color.firmware_status_text, -1);
            CRPNewFirmwareVersionInfo info = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
            if (info != null && !info.isUpgradeAvailable()) {
                viewModel.coreUpgradeTip.set("");
            }
        }
    }

    public final void setVisionUpgradeState(UpgradeStatus state) {
        viewModel.visionUpgradeState.set(state);
        updateVisionUpgradeUi();
    }

    /**
     * Matches updateCoreUpgradeUi, but writes the vision fields. The done and latest looks also
     * clear the persisted vision-upgrading flag, so a later refresh does not try to resume. The
     * tip cleared here is the core tip, because the page has only one tip field.
     */
    public final void updateVisionUpgradeUi() {
        UpgradeStatus upgradeStatus = (UpgradeStatus) viewModel.visionUpgradeState.mValue;
        if (upgradeStatus != null) {
            int ordinal = upgradeStatus.ordinal();
            if (ordinal == 1) {
                updateVisionUpgradeView(R.string.firmware_state_downloading, R.color.option_desc_normal, R.drawable.ic_firmware_progress);
                return;
            }
            if (ordinal == 2) {
                updateVisionUpgradeView(R.string.firmware_state_installing, R.color.option_desc_normal, -1);
                return;
            }
            if (ordinal == 3) {
                updateVisionUpgradeView(R.string.firmware_update_done, R.color.firmware_status_text, -1);
                viewModel.coreUpgradeTip.set("");
                PrefsHolder.prefs.putInt(0, "firmware_update_ota_type");
                PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
                viewModel.visionProgress.set(0);
                return;
            }
            if (ordinal == 4) {
                updateVisionUpgradeView(R.string.firmware_update_failed, R.color.option_desc_normal, R.drawable.ic_firmware_error);
                viewModel.visionProgress.set(0);
                return;
            }
            updateVisionUpgradeView(R.string.firmware_latest, R.color.firmware_status_text, -1);
            PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
            CRPNewFirmwareVersionInfo info = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
            if (info != null && !info.isUpgradeAvailable()) {
                viewModel.coreUpgradeTip.set("");
            }
        }
    }

    /**
     * Runs only for a resumed BK page. If the tracker holds this generation and device and its
     * type is not 1, the page is rebuilt from that snapshot. Otherwise the activity is finished,
     * because there is nothing to show.
     */
    public final void restoreElveVoPage() {
        DialogueTask progress = OtaProgressTracker.instance.getProgressState();
        if (isCurrentElveVo(progress) && progress.type != 1) {
            viewModel.coreUpgradeTip.set(getString(R.string.firmware_update_available, Integer.valueOf(1)));
            applyElveVoState(progress);
            updateVisionUpgradeUi();
            binding.container.setVisibility(View.VISIBLE);
            return;
        }
        AppLog.logTrace("Cannot restore BK OTA page, generation=" + elveVoGeneration);
        requireActivity().finish();
    }

    /**
     * ActionKind.toAction turns the tracker's type into a case. Cases 1 and 2 keep the OTA running
     * flag on, case 2 copies the snapshot's state field into coreProgress, and 3 and 4 end the
     * stage with success or failure. Any other value changes nothing.
     */
    public final void applyElveVoState(DialogueTask progress) {
        switch (ActionKind.toAction(progress.type)) {
            case 1:
                viewModel.otaRunningFlag.set(Boolean.TRUE);
                viewModel.upgradeStage.set(UpgradeStage.STAGE_DOWNLOAD_FILE_FROM_PHONE_LOCAL);
                viewModel.coreProgress.set(0);
                setCoreUpgradeState(UpgradeStatus.UPGRADE_PROGRESS);
                break;
            case 2:
                viewModel.otaRunningFlag.set(Boolean.TRUE);
                viewModel.upgradeStage.set(UpgradeStage.STAGE_DEVICE_UPGRADING);
                viewModel.coreProgress.set(progress.state);
                setCoreUpgradeState(UpgradeStatus.UPGRADE_PROGRESS);
                break;
            case 3:
                viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                setCoreUpgradeState(UpgradeStatus.UPGRADE_SUCCEED);
                break;
            case 4:
                viewModel.upgradeStage.set(UpgradeStage.STAGE_NOT_IN_UPGRADING);
                setCoreUpgradeState(UpgradeStatus.UPGRADE_FAILED);
                break;
            default:
                break;
        }
    }

    /**
     * Only a resumed BK page reacts. The tracker's current snapshot is applied rather than the
     * event itself, so stale or foreign generations are filtered by isCurrentElveVo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElveVoRealtimeEvent(OtaProgressEvent event) {
        if (resumeElveVo && event != null) {
            DialogueTask progress = OtaProgressTracker.instance.getProgressState();
            if (isCurrentElveVo(progress)) {
                applyElveVoState(progress);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElveVoFollowUpDeviceChangedEvent(StateValue event) {
        AppLog.logTrace("BK OTA follow-up device changed, previousState=" + OtaStage.toString(event.value));
        if (followUpQueryHandle > 0L) {
            followUpQueryHelper.cancelRequest(followUpQueryHandle);
            followUpQueryHandle = -1L;
        }
        if (Boolean.TRUE.equals(viewModel.deviceConnectedFlag.getValue())) {
            PrintersPresenter.getInstance().cancelDownload();
            viewModel.deviceConnectedFlag.postValue(Boolean.FALSE);
        }
        resetElveVoState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElveVoFollowUpVersionReadyEvent(FirmwareVersionsEvent event) {
        AppLog.logMessage("BK OTA fresh firmware versions ready, core=" + event.coreVersion
                + ", vision=" + event.visionVersion);
        refreshFirmwareVersions();
        queryElveVoFollowUp();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElveVoFollowUpTimeoutEvent(OtaStateEvent event) {
        final int state = event.stage;
        if (state == 6 && followUpQueryHandle > 0L) {
            followUpQueryHelper.cancelRequest(followUpQueryHandle);
        }
        followUpQueryHandle = -1L;
        if (state == 8) {
            if (Boolean.TRUE.equals(viewModel.deviceConnectedFlag.getValue())) {
                PrintersPresenter.getInstance().cancelDownload();
                viewModel.deviceConnectedFlag.postValue(Boolean.FALSE);
            }
            CRPNewFirmwareVersionInfo info = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
            if (info != null && isAdded() && getView() != null) {
                setUpgradeFailedState(info);
            }
            return;
        }
        elveVoFollowUpReady = state == 7;
        if (isAdded() && getView() != null) {
            refreshUpgradeState();
        }
    }

    /**
     * The product value is trimmed and matched exactly, case included. The audio version is added
     * to the device version for "bk200" or "bk200_800", and to the allwinner version for "bk800"
     * or "bk800_1300".
     */
    public final void refreshFirmwareVersions() {
        ObservableValue deviceVersion = viewModel.deviceFirmwareVersion;
        String version = DeviceCache.getPref("device_firmware_version");
        String product = DeviceCache.getCameraValue().trim();
        deviceVersion.set(appendAudioVersion(version, "bk200".equals(product) || "bk200_800".equals(product)));
        ObservableValue allwinnerVersion = viewModel.allwinnerFirmwareVersion;
        String allwinner = DeviceCache.getPref("device_allwinner_firmware_version");
        String allwinnerProduct = DeviceCache.getCameraValue().trim();
        allwinnerVersion.set(appendAudioVersion(allwinner, "bk800".equals(allwinnerProduct) || "bk800_1300".equals(allwinnerProduct)));
    }

    /**
     * Resources are resolved through the application context, so this still works after the
     * fragment detaches. An icon of -1 clears the drawable.
     */
    public final void updateCoreUpgradeView(int textRes, int colorRes, int iconRes) {
        Context appContext = ImageBackupUtils.appContext.getApplicationContext();
        viewModel.coreStatusEvent.set(iconRes == -1 ? null : ContextCompat.getDrawable(appContext, iconRes));
        viewModel.coreStatusText.set(ContextCompat.getString(appContext, textRes));
        viewModel.coreIconRes.set(ContextCompat.getColor(appContext, colorRes));
    }

    public final void updateVisionUpgradeView(int textRes, int colorRes, int iconRes) {
        Context appContext = ImageBackupUtils.appContext.getApplicationContext();
        viewModel.visionStatusEvent.set(iconRes == -1 ? null : ContextCompat.getDrawable(appContext, iconRes));
        viewModel.visionStatusText.set(ContextCompat.getString(appContext, textRes));
        viewModel.visionIconRes.set(ContextCompat.getColor(appContext, colorRes));
    }

    /**
     * A null info is not core, so it is marked as a vision failure.
     */
    public final void setUpgradeFailedState(CRPNewFirmwareVersionInfo firmwareInfo) {
        if (isCoreFirmware(firmwareInfo)) {
            setCoreUpgradeState(UpgradeStatus.UPGRADE_FAILED);
        } else {
            setVisionUpgradeState(UpgradeStatus.UPGRADE_FAILED);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFirmwareVersionReadyEvent(DeviceFirmwareVersionEvent address) {
        if (!deferredFirmwareCheck || address == null) {
            return;
        }
        String current = DeviceCache.getPref("device_address");
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(address.address)
                || !current.equalsIgnoreCase(address.address)) {
            return;
        }
        if (elveVoState.isActive()) {
            AppLog.logMessage("Keep deferred firmware check pending during BK OTA follow-up, state="
                    + OtaStage.toString(elveVoState.getState()));
            return;
        }
        deferredFirmwareCheck = false;
        AppLog.logMessage("Resume firmware check after fresh device versions");
        followUpQueryHelper.requestFirmwareCheck();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateCompleteEvent(DeviceKey key) {
        boolean currentSession = false;
        if (key != null) {
            String ble = DeviceCache.getPref("device_address");
            String eventAddr = key.address;
            if (!TextUtils.isEmpty(eventAddr)) {
                String current = TextUtils.isEmpty(ble) ? "" : ble.trim().toUpperCase(Locale.US);
                if (!eventAddr.isEmpty()
                        && !current.isEmpty()
                        && eventAddr.equals(current)) {
                    currentSession = key.sessionId == -1L
                            || OtaManagerHolder.manager.isCurrentSession(key.sessionId, ble);
                }
            } else {
                currentSession = key.sessionId == -1L
                        || OtaManagerHolder.manager.isCurrentSession(key.sessionId, ble);
            }
        }
        if (!currentSession) {
            AppLog.logMessage("Ignore firmware complete event, generation="
                    + (key == null ? -1L : key.sessionId));
            return;
        }
        if (elveVoState.isActive()) {
            AppLog.logMessage("Skip immediate firmware check after BK OTA completion, state=" + OtaStage.toString(elveVoState.getState()));
            return;
        }
        // The check is deferred because the device's versions are still old right after the OTA.
        // The version-ready event sends the query once fresh versions arrive.
        deferredFirmwareCheck = true;
        AppLog.logMessage("Defer firmware check until device versions ready after OTA");
        requestDeferredFirmwareCheck("ota_complete");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Retries a pending version request each time the page returns, for the case where BLE was
        // down when the OTA completed.
        requestDeferredFirmwareCheck("onResume");
    }

    /**
     * Asks the device for its versions only when BLE is connected. The deferred flag stays set
     * either way, so a later resume or version event can still finish the check.
     */
    public final void requestDeferredFirmwareCheck(String reason) {
        if (!deferredFirmwareCheck) {
            return;
        }
        if (elveVoState.isActive()) {
            AppLog.logMessage(new StringBuilder("Keep deferred firmware version query pending during BK follow-up, reason=").append(reason).append(", state=").append(OtaStage.toString(elveVoState.getState())).toString());
            return;
        }
        if (BleSessionHolder.connection.isConnected()) {
            AppLog.logMessage("Request deferred firmware versions, reason=" + reason
                    + ", accepted=" + BtConnectionRegistry.manager.requestFirmwareVersions());
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
        // 视觉固件升级中
        if (isVisionFirmware(firmwareInfo)) {
            VisionOtaManager manager = OtaManagerHolder.manager;
            boolean sessionActive;
            synchronized (manager) {
                sessionActive = manager.state.isStarted();
            }
            if (sessionActive
                    || UpgradeStage.STAGE_DEVICE_UPGRADING.equals(viewModel.upgradeStage.mValue)) {
                PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", true);
                AppLog.logMessage("onStop, ota_vision upgrading, save visionOtaState = RESUME_PROGRESS !!!");
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Both run before super.onDestroy so nothing queued can restart the transfer logic during
        // teardown.
        cancelPendingCallback();
        visionOtaActive = false;
        super.onDestroy();

        // A download cut off here cannot complete, so a follow-up in state 8 is set idle instead
        // of waiting for its deadline.
        if (Boolean.TRUE.equals(viewModel.deviceConnectedFlag.getValue())) {
            PrintersPresenter.getInstance().cancelDownload();
            viewModel.deviceConnectedFlag.postValue(Boolean.FALSE);
            boolean awaitingWriteback;
            synchronized (elveVoState) {
                awaitingWriteback = elveVoState.state == 8;
            }
            if (awaitingWriteback) {
                followUpController.setIdle();
            }
        }
        EventBus.getDefault().unregister(this);
        dismissOtaDialog();
    }

    public final boolean isFragmentAlive() {
        Activity activity = getActivity();
        return isAdded() && activity != null && getView() != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * The cache directory is the "firmware" folder under the app's internal files directory, and
     * both the download and the MD5 check use it.
     */
    public final String getFirmwareDir() {
        return StringUtils.appendAll(new StringBuilder().append(requireContext().getFilesDir().getAbsolutePath()), File.separator, "firmware");
    }

    /**
     * 得到对应设备升级包存储路径
     */
    public final String getFirmwarePath() {
        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) viewModel.newFirmwareInfo.mValue;
        if (firmwareInfo == null) {
            // An empty path makes startElveVoPipeline skip the cache check and download.
            return "";
        }

        String fileName = null;
        String fileUrl = firmwareInfo.getFileUrl();
        if (!TextUtils.isEmpty(fileUrl)) {
            fileName = sanitizeFileName(Uri.parse(fileUrl).getLastPathSegment());
        }

        if (TextUtils.isEmpty(fileName)) {
            String version = sanitizeFileName(firmwareInfo.getNewVersion());
            if (TextUtils.isEmpty(version)) {
                version = "firmware";
            }
            if (isCoreFirmware(firmwareInfo)) {
                fileName = StringUtils.appendSuffix(version, ".ufw");
            } else {
                fileName = "vision-" + version + ".bin";
            }
        }

        String upgradeFirmwarePath = new StringBuilder().append(getFirmwareDir()).append(File.separator).append(fileName).toString();
        app.format.LogFormatter.logValue("upgradeFirmwarePath === ", upgradeFirmwarePath);
        return upgradeFirmwarePath;
    }

    public final void cancelPendingCallback() {
        DispatchTask callback = pendingCallback;
        if (callback != null) {
            mainHandler.removeCallbacks(callback);
            pendingCallback = null;
        }
    }

    /**
     * 更新固件升级状态：
     * 1. 弹窗 状态（获取到升级数据包时展示弹窗）
     * 2. UI界面 升级状态
     */
    public final void refreshUpgradeState() {
        CRPNewFirmwareVersionInfo firmwareInfo = (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
        AppLog.logMessage("FirmwareUpdateFragment === " + firmwareInfo);
        refreshFirmwareVersions();
        if (firmwareInfo != null) {
            if (firmwareInfo.isUpgradeAvailable()) {
                if (DeviceCache.getDeviceBattery() < 60) {
                    // 电量低于60%，弹窗限制升级
                    AlertDialogBuilder builder = new AlertDialogBuilder(requireContext());
                    builder.title = getString(R.string.firmware_low_battery_title);
                    builder.cancelable = true;
                    builder.message = getString(R.string.firmware_low_battery_message);
                    builder.showMessage = true;
                    builder.setPositiveButton(R.string.action_ok, new FirmwareUpdateCallback(this, 0));
                    Dialog dialog = new OtaDialog(builder);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    return;
                }
                viewModel.coreUpgradeTip.set(String.format(getString(R.string.firmware_update_available), Integer.valueOf(1)));
                VisionOtaManager manager = OtaManagerHolder.manager;
                boolean sessionActive;
                synchronized (manager) {
                    sessionActive = manager.state.isStarted();
                }
                boolean visionOtaIsUpgrading = sessionActive
                        || PrefsHolder.prefs.preferences.getBoolean("firmware_vision_ota_is_upgrading", false);
                app.format.LogFormatter.logBoolean("visionOtaIsUpgrading ：", visionOtaIsUpgrading);
                if (visionOtaIsUpgrading && isVisionFirmware(firmwareInfo)) {
                    if (markVisionOtaUpgrading()) {
                        AppLog.logMessage("Vision OTA wait-final, skip new start");
                    } else if (!resumeVisionOta()) {
                        // The flag is cleared after the new start is requested. The new start sets
                        // the state itself, so no stale flag can trigger a resume later.
                        manager.cancelIfActive();
                        startUpgradeByOtaType(firmwareInfo);
                        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
                    } else {
                        // 视觉固件升级数据传输中
                        viewModel.visionUpgradeState.set(UpgradeStatus.UPGRADE_PROGRESS);
                        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", true);
                    }
                } else {
                    startUpgradeByOtaType(firmwareInfo);
                }
            } else {
                // 已经是最新版本
                viewModel.coreUpgradeTip.set("");
                viewModel.coreUpgradeState.set(UpgradeStatus.UPGRADE_LATEST);
                viewModel.visionUpgradeState.set(UpgradeStatus.UPGRADE_LATEST);
            }
        } else {
            // 没检测到升级
            viewModel.coreUpgradeTip.set("");
        }
        binding.container.setVisibility(View.VISIBLE);
        updateCoreUpgradeUi();
        updateVisionUpgradeUi();
    }

    public final void dismissOtaDialog() {
        Dialog dialog = otaDialog;
        if (dialog != null) {
            try {
                // requireActivity throws once the fragment is detached, so the check sits inside
                // the try and a late call only logs the exception.
                if (dialog.isShowing() && !requireActivity().isFinishing() && !requireActivity().isDestroyed()) {
                    otaDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only for progress belonging to the generation this page resumed and to the stored
     * device address, checked through matchesTag.
     */
    public final boolean isCurrentElveVo(DialogueTask progress) {
        return progress != null
                && progress.token == elveVoGeneration
                && progress.matchesTag(DeviceCache.getPref("device_address"));
    }

    /**
     * Clears both ready flags and the cached info in the shared holder and the view model, then
     * starts a new check. If the check does not start, the refresh redraws with no info, so the
     * page does not wait for a result that will never come.
     */
    public final void resetElveVoState() {
        elveVoRetryPending = false;
        elveVoFollowUpReady = false;
        UiSettingsHolder.delegate.clearFirmwareInfo();
        viewModel.newFirmwareInfo.set(null);
        if (followUpQueryHelper.requestFirmwareCheck() <= 0L) {
            AppLog.logTrace("Firmware query for current device not started after BK OTA device change");
            refreshUpgradeState();
        }
    }

    /**
     * isUpgrading (waiting for the final result) is checked again under the lock before the callback is rebound. The UI and
     * the persisted flag then show the device as upgrading.
     */
    public final boolean markVisionOtaUpgrading() {
        VisionOtaManager manager = OtaManagerHolder.manager;
        // The first read is a quick exit outside the lock. The listener is stored only if the
        // second read, under the lock, still sees the session as upgrading.
        if (!manager.isUpgrading()) {
            return false;
        }
        VisionOtaListener listener = visionOtaCallback;
        synchronized (manager) {
            if (manager.isUpgrading()) {
                manager.fragment = listener;
            }
        }
        // The local flags and the UI change even when the locked recheck failed, and true is still
        // returned in that case.
        visionOtaActive = true;
        visionOtaPaused = false;
        visionOtaGeneration += 1L;
        cancelPendingCallback();
        viewModel.visionUpgradeState.set(UpgradeStatus.UPGRADE_PROGRESS);
        viewModel.upgradeStage.set(UpgradeStage.STAGE_DEVICE_UPGRADING);
        PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", true);
        return true;
    }

}
