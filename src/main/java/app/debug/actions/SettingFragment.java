/*
 * Drives the device settings screen: it binds two item adapters and a state view model to the
 * layout, keeps a Bluetooth connection prompt in step with the profile store, and decides when to
 * run a firmware check or show an OTA dialog. initViewModel must run first, since it fetches the
 * view models and registers with EventBus; initView then wires the LiveData observers, onResume
 * re-applies cached firmware info, and onDestroy unregisters. Firmware checks are gated by
 * pendingFirmwareCheck, which runs on the next resume or follow-up timeout while connected, and by
 * deferredFirmwareCheck, which waits for a version-ready event. While elveVoState reports active,
 * firmware events and checks are skipped or held back. A persisted "firmware_update_ota_type" of 4
 * stops the type 1 dialog from showing.
 */
package app.debug.actions;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.binding3.ObservableField;
import app.observable.ObservableValue;
import app.bluetooth.BtConnectionRegistry;
import com.dravelio.glasses.R;
import obdavik.BtConnectionPromptState;
import app.bluetooth.state.ProfileSnapshot;
import app.bluetooth.state.StoreHolder;
import app.bluetooth.viewmodel.BtConnectionViewModel;
import app.bridge2.BridgeAdapter;
import app.bridge2.BtPairControllerRegistry;
import app.databinding.ThreeTextBinding;
import app.device.ToastUtils;
import app.dialog.AppDialog;
import enums.ActionKind;
import app.firmware.ota.DialogClickListener;
import app.firmware.ota.OtaDialog;
import app.firmware.ota.OtaManagerHolder;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.bond.BondStateChangeEvent;
import app.ota.stage.OtaStage;
import app.ota2.FirmwareCheckViewModel;
import app.ota2.OtaState;
import app.ota2.OtaStateEvent;
import app.prefs2.PrefsHolder;
import app.reminder.StateNames;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;
import app.ui.items.DurationItem;
import app.setting.PromptType;
import layout.LayoutSpec;
import app.ui.settings.CameraDurationAdapter;
import app.util4.ImageCropUtil;
import app.ai.history.ObserverDispatcher;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.home.media.MediaActionHandler;
import com.dravelio.glasses.home.setting.BtConnectionGuideActivity;
import com.dravelio.glasses.home.setting.RemoveDeviceActivity;
import com.dravelio.glasses.home.setting.firmware.ui.DeviceFirmwareActivity;
import device.firmware.DeviceKey;
import device.firmware.UiSettingsHolder;
import device.firmware.FirmwareVersionHolder;
import device.firmware.DeviceFirmwareVersionEvent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import device.BondCleanup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Locale;

public class SettingFragment extends BaseFragment {
    /**
     * Assigned in initViewModel; refreshDeviceInfo, checkFirmwareState and
     * updateBtConnectionPrompt all write its fields, so they need that call to have happened
     * first.
     */
    public SettingState state;
    /**
     * Reset to false at the start of handleNewFirmwareInfo and on an accepted completion event;
     * set true only for OTA type 4, and its final value is what handleNewFirmwareInfo passes to
     * setFirmwareState.
     */
    public boolean otaUpgrading;
    /**
     * Set when an SDK firmware event is handled; while true, onResume does not re-apply the cached
     * info from UiSettingsHolder over it. The follow-up timeout clears it.
     */
    public boolean newFirmwareReceived;
    public BtConnectionViewModel btConnectionViewModel;
    public FirmwareCheckViewModel firmwareCheckViewModel;
    /**
     * Last dialog built by handleNewFirmwareInfo; isShowing on it keeps a second dialog from
     * stacking, and it is dismissed once no upgrade is available.
     */
    public OtaDialog otaDialog;
    /**
     * Set by the follow-up timeout and consumed either there at once or in onResume, in both cases
     * only while connected with a stored device address.
     */
    public boolean pendingFirmwareCheck;
    /**
     * Set when the link comes up and after an accepted OTA completion. Cleared only by a
     * version-ready event for the stored address outside BK follow-up.
     */
    public boolean deferredFirmwareCheck;
    /**
     * Scanned by setFirmwareState for FIRMWARE items; filled from
     * btConnectionViewModel.settingsLive, while connectionItems is filled from connectionLive.
     */
    public final CameraDurationAdapter settingItems = new CameraDurationAdapter();
    public final CameraDurationAdapter connectionItems = new CameraDurationAdapter();
    /**
     * Last prompt state applied to the view; updateBtConnectionPrompt compares against it to skip
     * redundant updates.
     */
    public BtConnectionPromptState obdaVik = BtConnectionPromptState.defaultState();
    /**
     * Constant instance whose isActive result gates every firmware path in this fragment.
     */
    public final OtaState elveVoState = OtaState.DEFAULT;

    /**
     * Static entry for prompt actions; an action of 0 is ignored, and any other value is mapped
     * through ActionKind.toKind before dispatch.
     */
    public static void performObdaVikAction(SettingFragment settingFragment, int i) {
        AppLog.logDebug("SettingFragment", "performObdaVikAction, mode=" + StateNames.visibilityName(settingFragment.obdaVik.mode) + ", action=" + StateNames.btActionName(i));
        if (i == 0) {
            return;
        }
        switch (ActionKind.toKind(i)) {
            case 1:
                // With a bonded profile, the stored "setting_manual_prompt" result decides the
                // outcome: 4 writes prompt result 3, 5 opens the connect dialog, and any other
                // value does nothing. Without a bond, the dialog opens straight away.
                if (BtConnectionRegistry.manager.isProfileBonded()) {
                    int mode = StoreHolder.store.getPromptResult("setting_manual_prompt");
                    AppLog.logDebug("SettingFragment", "manual bonded profile recovery result=" + StateNames.connectionStatusName(mode));
                    if (mode == 4) {
                        StoreHolder.store.setPromptResult(3);
                        return;
                    } else {
                        if (mode == 5) {
                            settingFragment.showBtConnectDialog();
                            return;
                        }
                        return;
                    }
                }
                settingFragment.showBtConnectDialog();
                return;
            case 2:
                // Acts only while the fragment is added and has a view, because requireContext
                // would throw otherwise.
                if (settingFragment.getView() != null && settingFragment.isAdded()) {
                    Context context = settingFragment.requireContext();
                    // A false return from setPromptResult(3) shows the already-connected toast; a
                    // true return finishes silently.
                    if (!StoreHolder.store.setPromptResult(3)) {
                        ToastUtils.showToast(context, R.string.device_already_connected);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            case 0:
                StoreHolder.store.setPromptResult(3);
                return;
            case 3:
                settingFragment.showBtConnectDialog();
                return;
            case 4:
                settingFragment.startActivity(new Intent(settingFragment.requireContext(), BtConnectionGuideActivity.class));
                return;
            default:
                return;
        }
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.settings_2), this.state);
        // A fresh listener is built on each call but is used only when binding slot 7 is still
        // empty.
        FragmentActionListener actionListener = new FragmentActionListener(this);
        // Binding variables are only filled in where no value is set yet
        SparseArray params = spec.bindingParams;
        if (params.get(7) == null) {
            params.put(7, actionListener);
        }
        if (params.get(34) == null) {
            params.put(34, this.settingItems);
        }
        if (params.get(4) == null) {
            params.put(4, this.connectionItems);
        }
        return spec;
    }

    @Override
    public final void initViewModel() {
        this.state = getViewModel(SettingState.class);
        this.firmwareCheckViewModel = getViewModel(FirmwareCheckViewModel.class);
        this.btConnectionViewModel = getViewModel(BtConnectionViewModel.class);
        // Paired with the unregister in onDestroy, so events reach this fragment for its whole
        // lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void initView() {
        // One listener instance serves both adapters.
        SettingItemClickListener listener = new SettingItemClickListener(this);
        this.settingItems.clickListener = listener;
        this.connectionItems.clickListener = listener;
        // Device info and firmware state are initialised from the current cache before any
        // observer is attached.
        refreshDeviceInfo();
        checkFirmwareState();
        // Each SettingObserver id chooses its branch; every observer is tied to the view
        // lifecycle, so all are dropped when the view is destroyed.
        BleSessionHolder.manager.bandConnected.observe(getViewLifecycleOwner(), new SettingObserver(this, 1));
        this.btConnectionViewModel.settingsLive.observe(getViewLifecycleOwner(), new ObserverDispatcher(this.settingItems, 14));
        this.btConnectionViewModel.connectionLive.observe(getViewLifecycleOwner(), new ObserverDispatcher(this.connectionItems, 14));
        this.btConnectionViewModel.showPrompt(requireContext(), PromptType.NULL);
        ((VersionedLiveData) config.SharedPools.dispatcher.target).observe(getViewLifecycleOwner(), new SettingObserver(this, 2));
        this.firmwareCheckViewModel.firmwareResult.observe(getViewLifecycleOwner(), new SettingObserver(this, 3));
        StoreHolder.store.connectionState.observe(getViewLifecycleOwner(), new SettingObserver(this, 4));
        BtPairControllerRegistry.manager.connectLiveData.observe(getViewLifecycleOwner(), new SettingObserver(this, 5));
        ((VersionedLiveData) SharedPools.POOL.store).observe(getViewLifecycleOwner(), new SettingObserver(this, 6));
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        SettingObserver profileObserver = new SettingObserver(this, 0);
        StoreHolder.store.profileState.observe(viewLifecycleOwner, profileObserver);
        // Computes the prompt once from the current snapshot so the view is correct before any
        // profile change arrives.
        updateBtConnectionPrompt();
    }

    /**
     * When connected, a pending check is replaced by one deferred until the glasses' versions are
     * fresh, unless BK follow-up is active, in which case it stays pending. When disconnected, the prompt is hidden and the stored OTA type resets to 0,
     * dropping the cancel marker 4 that suppresses type 1 dialogs.
     */
    public final void checkFirmwareState() {
        if (BleSessionHolder.manager.isConnected()) {
            if (elveVoState.isActive()) {
                AppLog.logMessage("Skip Setting reconnect firmware check during BK OTA follow-up, state=" + OtaStage.toString(elveVoState.getState()));
            } else {
                pendingFirmwareCheck = false;
                deferredFirmwareCheck = true;
                AppLog.logMessage("Wait for connection initialization firmware check");
            }
            // Runs in both branches; it does nothing unless deferredFirmwareCheck is set and
            // follow-up is inactive. For example, connected and inactive means the flag is set and
            // versions are requested with reason "ble_connected".
            requestDeferredFirmwareVersions("ble_connected");
            return;
        }
        this.state.wearDetectionMode.set(Boolean.FALSE);
        PrefsHolder.prefs.putInt(0, "firmware_update_ota_type");
    }

    /**
     * The state comes from the profile snapshot plus the A2DP timeout flag, then falls back to the
     * default when BLE is down, when pairing to the stored address is in progress, or when the
     * device is paired elsewhere.
     */
    public final void updateBtConnectionPrompt() {
        ProfileSnapshot snapshot = StoreHolder.store.getProfileSnapshot();
        BtConnectionPromptState computedState = BtConnectionPromptState.forSnapshot(snapshot, BtPairControllerRegistry.manager.a2dpProfileTimeoutWaiting);
        // A second snapshot is read for the bleConnected test; only that read decides the
        // fallback.
        ProfileSnapshot currentSnapshot = StoreHolder.store.getProfileSnapshot();
        if (!BleSessionHolder.manager.isConnected() || !currentSnapshot.bleConnected) {
            computedState = BtConnectionPromptState.defaultState();
        } else if (SharedPools.POOL.isPairingTo(DeviceCache.getPref("device_address"))) {
            computedState = BtConnectionPromptState.defaultState();
        }
        if (StoreHolder.store.isPairedElsewhere(DeviceCache.getPref("device_address"))) {
            computedState = BtConnectionPromptState.defaultState();
        }
        // The prompt is visible only with a stored address; the manual variant is chosen when mode
        // is 3.
        boolean showPrompt = DeviceCache.hasDeviceAddress() && computedState.visible;
        boolean showManualPrompt = computedState.mode == 3;
        // Returns early when the state and both view flags already match, so nothing is logged or
        // re-set. For example, equal state, prompt hidden and manual flag false on both sides
        // leads to an immediate return.
        if (computedState.equals(this.obdaVik)
                && this.state.wearDetectionMode.mValue.booleanValue() == showPrompt
                && this.state.obdaVikEnabled.mValue.booleanValue() == showManualPrompt) {
            return;
        }
        this.obdaVik = computedState;
        AppLog.logDebug("SettingFragment", "applyBtConnectionPrompt: " + this.obdaVik);
        this.state.obdaVikEnabled.set(showManualPrompt);
        this.state.wearDetectionMode.set(showPrompt);
    }

    public final void openRemoveDeviceScreen() {
        // The result is discarded; the call only fails fast with IllegalStateException when the
        // fragment is detached.
        requireContext();
        // A null session means there is no device to unpair, so a toast is shown instead;
        // otherwise the flow id and address go to the removal screen.
        BindingStatus session = BondCleanup.start(4);
        if (session == null) {
            Toast.makeText(requireContext(), R.string.unpair_no_device, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(requireContext(), RemoveDeviceActivity.class);
        intent.putExtra("extra_flow_id", session.flowId);
        intent.putExtra("extra_device_address", session.address);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBandStateChangeEvent(BondStateChangeEvent event) {
        // Any bond state change re-reads the cached device name and address.
        refreshDeviceInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onElveVoFollowUpTimeoutEvent(OtaStateEvent event) {
        newFirmwareReceived = false;
        pendingFirmwareCheck = true;
        if (BleSessionHolder.manager.isConnected() && DeviceCache.hasDeviceAddress() && isResumed()) {
            AppLog.logMessage("Resume Setting firmware check after BK OTA follow-up timeout, state=" + OtaStage.toString(event.stage));
            pendingFirmwareCheck = false;
            this.firmwareCheckViewModel.requestFirmwareCheck();
        }
    }

    @Override
    public final void onDestroy() {
        StoreHolder.store.logEvent("setting_fragment_destroyed");
        super.onDestroy();
        // Unregistering follows super.onDestroy, after the destruction event has been logged.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFirmwareVersionReadyEvent(DeviceFirmwareVersionEvent event) {
        // Needs the deferred flag and a non-null event. Addresses are compared case-insensitively,
        // so a stored "aa:bb" matches an event "AA:BB".
        if (!this.deferredFirmwareCheck || event == null) {
            return;
        }
        String currentAddress = DeviceCache.getPref("device_address");
        if (currentAddress == null || event.address == null || !currentAddress.equalsIgnoreCase(event.address)) {
            return;
        }
        if (elveVoState.isActive()) {
            AppLog.logMessage("Keep Setting deferred firmware check pending during BK follow-up, state=" + OtaStage.toString(elveVoState.getState()));
            return;
        }
        this.deferredFirmwareCheck = false;
        AppLog.logMessage("Resume Setting firmware check after fresh device versions");
        this.firmwareCheckViewModel.requestFirmwareCheck();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNewFirmwareVersionEvent(FirmwareVersionHolder event) {
        if (elveVoState.isActive()) {
            AppLog.logMessage("Ignore SDK firmware event during BK OTA follow-up, state=" + OtaStage.toString(elveVoState.getState()));
            return;
        }
        newFirmwareReceived = true;
        handleNewFirmwareInfo(event.versionInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFirmwareUpdateCompleteEvent(DeviceKey event) {
        boolean accepted = false;
        if (event != null) {
            long sessionId = event.sessionId;
            String currentAddress = DeviceCache.getPref("device_address");
            if (event.address != null && !event.address.isEmpty()) {
                String normalizedCurrentAddress = TextUtils.isEmpty(currentAddress) ? "" : currentAddress.trim().toUpperCase(Locale.US);
                accepted = !event.address.isEmpty() && !normalizedCurrentAddress.isEmpty() && event.address.equals(normalizedCurrentAddress)
                        && (sessionId == -1 || OtaManagerHolder.manager.isCurrentSession(sessionId, currentAddress));
            } else {
                accepted = sessionId == -1 || OtaManagerHolder.manager.isCurrentSession(sessionId, currentAddress);
            }
        }
        if (!accepted) {
            AppLog.logMessage("Ignore Setting firmware complete event, generation=" + (event != null ? event.sessionId : -1L));
            return;
        }
        this.otaUpgrading = false;
        setFirmwareState(false);
        if (elveVoState.isActive()) {
            AppLog.logMessage("Skip Setting firmware check after BK OTA completion, state=" + OtaStage.toString(elveVoState.getState()));
            return;
        }
        // Instead of checking now, waits for fresh device versions;
        // onDeviceFirmwareVersionReadyEvent clears this and runs the check.
        this.deferredFirmwareCheck = true;
        AppLog.logMessage("Defer Setting firmware check until device versions ready after OTA");
        requestDeferredFirmwareVersions("ota_complete");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cached info, which may be null, held by UiSettingsHolder.delegate.
        CRPNewFirmwareVersionInfo info = (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
        boolean tiOtaActive = elveVoState.isActive();
        if (!newFirmwareReceived && !tiOtaActive) {
            AppLog.logMessage("SettingFragment onResume");
            handleNewFirmwareInfo(info);
        }
        // Type 1 after a stored cancel (4): handleNewFirmwareInfo leaves the marker off, and this
        // line turns it back on, even when disconnected.
        if (!tiOtaActive && info != null && info.isUpgradeAvailable() && info.getOtaType() == 1) {
            if (PrefsHolder.prefs.preferences.getInt("firmware_update_ota_type", 0) == 4) {
                setFirmwareState(true);
            }
        }
        if (pendingFirmwareCheck && !tiOtaActive && BleSessionHolder.manager.isConnected() && DeviceCache.hasDeviceAddress()) {
            pendingFirmwareCheck = false;
            this.firmwareCheckViewModel.requestFirmwareCheck();
        }
        // Repeats the version query on every resume while a deferred check is outstanding.
        requestDeferredFirmwareVersions("onResume");
    }

    /**
     * Does not clear deferredFirmwareCheck; the version-ready handler does. The query is sent only
     * while connected, and whether it was accepted is only logged.
     */
    public final void requestDeferredFirmwareVersions(String trigger) {
        if (!deferredFirmwareCheck) {
            return;
        }
        if (elveVoState.isActive()) {
            AppLog.logMessage("Keep Setting deferred firmware version query pending during BK follow-up, reason=" + trigger
                    + ", state=" + OtaStage.toString(elveVoState.getState()));
            return;
        }
        if (BleSessionHolder.manager.isConnected()) {
            AppLog.logMessage("Request Setting deferred firmware versions, reason=" + trigger + ", accepted="
                    + BtConnectionRegistry.manager.requestFirmwareVersions());
        }
    }

    public final void showBtConnectDialog() {
        ImageCropUtil.logAnalyticsEvent(null, "bt_connect");
        AppDialog dialog = new AppDialog(requireContext(), 2);
        dialog.adapter = new MediaActionHandler(14, this, dialog);
        dialog.show();
    }

    /**
     * autoInstall is passed to DeviceFirmwareActivity as "is_auto_update_firmware".
     */
    public final void openFirmwareUpdate(boolean autoInstall) {
        Intent intent = new Intent(requireContext(), DeviceFirmwareActivity.class);
        intent.putExtra("is_auto_update_firmware", autoInstall);
        // An instance already on top is reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public final void refreshDeviceInfo() {
        boolean hasAddress = DeviceCache.hasDeviceAddress();
        this.state.bandConnected.set(hasAddress);
        this.state.deviceName.set(hasAddress ? DeviceCache.getPref("device_name") : "");
        this.state.deviceAddress.set(hasAddress ? DeviceCache.getPref("device_address") : "");
        // Without a stored address, the prompt is hidden, cached firmware info is cleared and the
        // firmware marker is turned off.
        if (!hasAddress) {
            this.state.wearDetectionMode.set(Boolean.FALSE);
            UiSettingsHolder.delegate.clearFirmwareInfo();
            setFirmwareState(false);
        }
    }

    public final void setFirmwareState(boolean visible) {
        AppLog.logDebug("SettingFragment", "updateFirmwareState: " + visible);
        // Only FIRMWARE items change, through their showFirstDivider field; all other items are
        // left as they are.
        for (DurationItem item : (List<DurationItem>) this.settingItems.getItems()) {
            if (item.type == PromptType.FIRMWARE) {
                item.showFirstDivider.set(visible);
            }
        }
    }

    public final void handleNewFirmwareInfo(CRPNewFirmwareVersionInfo firmwareInfo) {
        AppLog.logMessage("SettingFragment, onEvent CRPNewFirmwareVersionInfo：" + firmwareInfo);
        // Read only for logging; the no-upgrade path below resets it to false.
        boolean k1IsUpgrading = PrefsHolder.prefs.preferences.getBoolean("firmware_vision_ota_is_upgrading", false);
        AppLog.logMessage("firmware_vision_ota_is_upgrading : " + k1IsUpgrading);
        this.otaUpgrading = false;
        // No info or no upgrade: the dialog is dismissed, the stored OTA type and upgrading flag
        // are reset, and the marker is hidden.
        if (firmwareInfo == null || !firmwareInfo.isUpgradeAvailable()) {
            Dialog dialog = this.otaDialog;
            if (dialog != null && dialog.isShowing()) {
                this.otaDialog.dismiss();
            }
            PrefsHolder.prefs.putInt(0, "firmware_update_ota_type");
            PrefsHolder.prefs.putBoolean("firmware_vision_ota_is_upgrading", false);
            setFirmwareState(this.otaUpgrading);
            return;
        }
        // When disconnected, returns without touching the marker, so it keeps its previous state.
        if (!BleSessionHolder.manager.isConnected()) {
            return;
        }
        switch (firmwareInfo.getOtaType()) {
            case 1:
                if (PrefsHolder.prefs.preferences.getInt("firmware_update_ota_type", 0) == 4) {
                    AppLog.logTrace("break OTA_TYPE_CLOSE_POPUP, user click cancel !!!");
                    setFirmwareState(this.otaUpgrading);
                    return;
                }
                // Type 1 without a previous cancel shows the same dialog as type 2
            case 2:
                Dialog shownDialog = this.otaDialog;
                if (shownDialog == null || !shownDialog.isShowing()) {
                    Context context = requireContext();
                    OtaDialog dialog = new OtaDialog(context, 0);
                    ThreeTextBinding binding = ThreeTextBinding.inflate(dialog.getLayoutInflater());
                    dialog.setContentView(binding.getRoot());
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(0));
                        WindowManager.LayoutParams lp = window.getAttributes();
                        // Dialog width is 84% of screen width; for example, 1080 px gives 907.
                        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.84);
                        window.setAttributes(lp);
                    }
                    int otaType = firmwareInfo.getOtaType();
                    if (otaType == 3) {
                        binding.thirdText.setText(context.getString(R.string.firmware_up_to_date));
                    } else {
                        binding.thirdText.setText(context.getString(R.string.firmware_new_version, firmwareInfo.getNewVersion()));
                    }
                    // Not cancelable, so back presses and outside touches do not close it; only
                    // the button listeners act.
                    dialog.setCancelable(false);
                    // For types 2 and 3 the first button is hidden.
                    if (otaType == 2 || otaType == 3) {
                        binding.firstText.setVisibility(View.GONE);
                    }
                    binding.firstText.setOnClickListener(new DialogClickListener(dialog, 0));
                    binding.secondText.setOnClickListener(new DialogClickListener(dialog, 1));
                    // Stored before show so that later calls see a showing dialog and skip
                    // building another.
                    this.otaDialog = dialog;
                    dialog.payload = new BridgeAdapter(this, 26);
                    dialog.show();
                }
                break;
            case 3:
                openFirmwareUpdate(true);
                setFirmwareState(this.otaUpgrading);
                return;
            case 4:
                this.otaUpgrading = true;
                setFirmwareState(true);
                break;
            default:
                break;
        }
        // Type 4 leaves the marker on; types 1, 2 and unknown types leave it off.
        setFirmwareState(this.otaUpgrading);
    }

    /**
     * View-bound fields start as false or empty strings; the binding watches them as ObservableValues.
     */
    public static class SettingState extends ActivityViewModel {
        public final ObservableField<Boolean> bandConnected = new ObservableValue(false);
        public final ObservableField<String> deviceName = new ObservableValue("");
        public final ObservableField<String> deviceAddress = new ObservableValue("");
        /**
         * This fragment uses it as the prompt's visibility: updateBtConnectionPrompt sets it, and
         * checkFirmwareState and refreshDeviceInfo clear it.
         */
        public final ObservableField<Boolean> wearDetectionMode = new ObservableValue(false);
        /**
         * True when the applied prompt mode is 3.
         */
        public final ObservableField<Boolean> obdaVikEnabled = new ObservableValue(false);

        public SettingState() {
        }
    }
}
