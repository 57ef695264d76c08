/*
 * Keeps a firmware-upgrade screen in step with an UpgradeViewModel and sends clicks on its two
 * upgrade buttons back to the owning FirmwareUpdateFragment. Changes to the view model's
 * observable fields arrive through onFieldChange, which sets one bit per field in mDirtyFlags.
 * setVariable and invalidateAll set their own bits and request a rebind. executeBindings then
 * takes and clears those bits under the object lock, re-reads only the fields whose bits are set,
 * registers for their later changes and writes the results into the views. The primary button
 * drives the core upgrade and the secondary one the vision upgrade, each only from the not-started
 * or failed state.
 */
package app.databinding;

import app.binding3.ObservableField;
import app.binding3.ViewDataBinding;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import remote.BindingAdapters;
import app.click.ItemClickCallback;
import app.click.PositionClickListener;
import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.device.ToastUtils;
import app.firmware.update.FirmwareUpdateCallback;
import app.firmware.update.UpgradeStatus;
import app.observable.ObservableValue;
import com.permissionx.guolindev.PermissionX;
import app.p2p.NetworkBinder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;
import com.dravelio.glasses.home.media.stabilize.MediaStabilizeUtils;
import com.dravelio.glasses.home.setting.firmware.ui.DeviceFirmwareActivity;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateFragment;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpdateRef;
import com.dravelio.glasses.home.setting.firmware.ui.FirmwareUpgradeButtonView;
import device.firmware.UiSettingsHolder;

/**
 * Implements ItemClickCallback so that the two PositionClickListeners built in the constructor
 * call back into onItemClicked with their ids, 1 for the primary button and 2 for the secondary.
 */
public class FirmwareUpdateBinding2 extends FirmwareUpdateBinding implements ItemClickCallback {

    /**
     * Maps the ids of views that carry no binding expressions to fixed slots in the array that
     * mapBindings fills: the title bar goes to slot 7, the main content to slot 8 and the device
     * layout to slot 9. These slots come after the bound views in slots 0 to 6.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView nameText;
    public final TextView statusText;
    public final FirmwareUpgradeButtonView primaryUpgradeButton;
    public final LinearLayout detailLayout;
    public final TextView detailText;
    public final FirmwareUpgradeButtonView secondaryUpgradeButton;
    /**
     * Bit set of pending work. Bits 0x1 through 0x100 stand for the nine observable fields in
     * local field id order 0 to 8, 0x200 for a new viewModel, 0x400 for a new updateHandler and
     * 0x800 for invalidateAll. The starting value of all ones is replaced by 0x800 when the
     * constructor calls invalidateAll. Each access in this class happens while holding this
     * object's lock.
     */
    public long mDirtyFlags = -1L;
    /**
     * Listeners that report id 1 for the primary button and id 2 for the secondary.
     * executeBindings hands each to its button together with a clickable flag computed from the
     * matching upgrade state.
     */
    public final PositionClickListener primaryClickListener;
    public final PositionClickListener secondaryClickListener;

    static {
        sViewsWithIds.put(R.id.title_bar, 7);
        sViewsWithIds.put(R.id.main_content, 8);
        sViewsWithIds.put(R.id.device_layout, 9);
    }

    public FirmwareUpdateBinding2(View root) {
        // Collects the inflated views into a ten-slot array: slots 0 to 6 hold the root layout and
        // the six bound views, and slots 7 to 9 hold the views listed in sViewsWithIds.
        this(root, ViewDataBinding.mapBindings(root, 10, null, sViewsWithIds));
    }

    private FirmwareUpdateBinding2(View root, Object[] bindings) {
        // The device layout and the title bar go to the superclass. When the layout has no title
        // bar view, slot 7 is null and no PanelBinding is created.
        super(null, root, ((LinearLayout) bindings[9]), bindings[7] != null ? PanelBinding.bind((View) bindings[7]) : null);
        final LinearLayout updateCoreLayout = (LinearLayout) bindings[0];
        updateCoreLayout.setTag(null);
        this.nameText = (TextView) bindings[1];
        this.nameText.setTag(null);
        this.statusText = (TextView) bindings[2];
        this.statusText.setTag(null);
        this.primaryUpgradeButton = (FirmwareUpgradeButtonView) bindings[3];
        this.primaryUpgradeButton.setTag(null);
        this.detailLayout = (LinearLayout) bindings[4];
        this.detailLayout.setTag(null);
        this.detailText = (TextView) bindings[5];
        this.detailText.setTag(null);
        this.secondaryUpgradeButton = (FirmwareUpgradeButtonView) bindings[6];
        this.secondaryUpgradeButton.setTag(null);
        setRootTag(root);
        this.primaryClickListener = new PositionClickListener(this, 1);
        this.secondaryClickListener = new PositionClickListener(this, 2);
        // Must run last, after the views and both listeners are assigned, because it requests the
        // first binding pass, which writes into those views and hands out those listeners.
        invalidateAll();
    }

    /**
     * A click does something only when an updateHandler is set and that button's own upgrade state
     * is UPGRADE_UNSTART or UPGRADE_FAILED. Any other id, a null handler, or an upgrade that is
     * running or finished makes the click do nothing. Id 2 works on visionUpgradeState and id 1 on
     * coreUpgradeState.
     */
    @Override
    public final void onItemClicked(int sourceId) {
        UpgradeStatus failed = UpgradeStatus.UPGRADE_FAILED;
        UpgradeStatus unstart = UpgradeStatus.UPGRADE_UNSTART;
        if (sourceId != 1) {
            if (sourceId == 2) {
                FirmwareUpdateRef updateHandler = this.updateHandler;
                if (updateHandler != null) {
                    FirmwareUpdateFragment fragment = updateHandler.fragment;
                    UpgradeStatus watchState = (UpgradeStatus) fragment.viewModel.visionUpgradeState.mValue;
                    if (watchState == unstart || watchState == failed) {
                        Boolean notConnected = Boolean.FALSE;
                        // the BLE link's connection state (false once the link drops)
                        AuthClock config = BleSessionHolder.connection;
                        // Only a connection state equal to FALSE stops the click with the
                        // connect-first toast. A null or TRUE state lets the click go on.
                        if (notConnected.equals(config.connectionState.getValue())) {
                            ToastUtils.show(fragment.requireContext(), fragment.getString(R.string.firmware_connect_first));
                            return;
                        }
                        // Refreshes the Wi-Fi flag from the system Wi-Fi manager just before the
                        // test below, so the test sees the current radio state rather than an
                        // older value held in the view model.
                        fragment.viewModel.wifiEnabled.set(FirmwareUpdateFragment.wifiManager.isWifiEnabled());
                        // The vision upgrade needs network, device link and Wi-Fi all on. If any
                        // of the three is missing, the click falls through to
                        // onConnectStateChanged(true) instead of starting anything.
                        if (fragment.networkConnected && fragment.deviceConnected && Boolean.TRUE.equals(fragment.viewModel.wifiEnabled.mValue)) {
                            // Copies the latest firmware info from the shared settings holder into
                            // the view model and reads it back, so the value checked below is the
                            // one the view model now holds.
                            fragment.viewModel.newFirmwareInfo.set((CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate);
                            CRPNewFirmwareVersionInfo otaInfo = (CRPNewFirmwareVersionInfo) fragment.viewModel.newFirmwareInfo.mValue;
                            // With no info, or info that reports no upgrade available, the click
                            // sets the vision state to UPGRADE_SUCCEED instead of starting the
                            // pipeline.
                            if (otaInfo != null && otaInfo.isUpgradeAvailable()) {
                                // On Android 13 and later, a device without P2P support first asks
                                // for NEARBY_WIFI_DEVICES, and the result goes to
                                // FirmwareUpdateCallback. Every other case starts the pipeline
                                // directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    if (!NetworkBinder.supportsP2p()) {
                                        PermissionX.init(fragment.requireActivity())
                                                .permissions("android.permission.NEARBY_WIFI_DEVICES")
                                                .explainReasonBeforeRequest()
                                                .request(new FirmwareUpdateCallback(fragment, 1));
                                        return;
                                    }
                                    fragment.startElveVoPipeline();
                                    return;
                                }
                                fragment.startElveVoPipeline();
                                return;
                            }
                            fragment.setVisionUpgradeState(UpgradeStatus.UPGRADE_SUCCEED);
                            return;
                        }
                        fragment.onConnectStateChanged(true);
                        return;
                    }
                }
            }
        } else {
            FirmwareUpdateRef updateHandler = this.updateHandler;
            if (updateHandler != null) {
                FirmwareUpdateFragment fragment = updateHandler.fragment;
                UpgradeStatus value = (UpgradeStatus) fragment.viewModel.coreUpgradeState.mValue;
                if (value == unstart || value == failed) {
                    // The resume state is reset and the exit_recovery extras are cleared before
                    // the connection check. A click that ends in the connect-first toast has
                    // therefore still cleared them.
                    fragment.resumeElveVo = false;
                    fragment.elveVoGeneration = -1L;
                    DeviceFirmwareActivity.clearResumeExtras(fragment.requireActivity().getIntent(), "exit_recovery");
                    Boolean notConnected = Boolean.FALSE;
                    // the BLE link's connection state (false once the link drops)
                    AuthClock config = BleSessionHolder.connection;
                    if (notConnected.equals(config.connectionState.getValue())) {
                        ToastUtils.show(fragment.requireContext(), fragment.getString(R.string.firmware_connect_first));
                        return;
                    }
                    // Unlike the secondary button, the core upgrade checks only the network and
                    // device links: it does not check Wi-Fi or whether an update is available.
                    if (fragment.networkConnected && fragment.deviceConnected) {
                        fragment.startElveVoPipeline();
                        return;
                    }
                    // Marks no OTA running (FALSE, the same object held in notConnected), so the page shows the
                    // disconnected state.
                    fragment.viewModel.otaRunningFlag.set(notConnected);
                    fragment.onConnectStateChanged(true);
                }
            }
        }
    }

    @Override
    public final void executeBindings() {
        // Takes the dirty bits and clears them in one locked step. Changes that arrive while this
        // pass runs then set fresh bits for the next pass instead of being lost.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        FirmwareUpdateFragment.UpgradeViewModel viewModel = this.viewModel;
        String viewModelWatchVersionGet = null;
        String viewModelDeviceNameGet;
        int deviceNameVisibility;
        String viewModelFirmwareTextGet;
        String deviceVersionText;
        Integer viewModelFirmwareProgressGet;
        String viewModelFirmwareWatchTextGet;
        Integer viewModelFirmwareWatchProgressGet;
        UpgradeStatus viewModelFirmwareStateGet;
        boolean viewModelFirmwareStateUnstart;
        UpgradeStatus viewModelFirmwareWatchStateGet;
        boolean viewModelFirmwareWatchStateUnstart;
        String watchVersionText;
        int watchVersionVisibility;

        // 0xbff is every bit except 0x400, so a new updateHandler on its own skips all reads and
        // writes. Clicks look up updateHandler at the moment they happen, so no view depends on
        // it.
        if ((dirtyFlags & 0xbffL) != 0L) {
            // Each read mask is the field's own bit plus 0x200 and 0x800. A field is therefore
            // re-read when it changed, when the view model was replaced or after invalidateAll.
            // For example, 0xa01 is 0x800 | 0x200 | 0x1 for coreUpgradeTip, which feeds nameText.
            long deviceNameDirty = dirtyFlags & 0xa01L;
            if (deviceNameDirty != 0L) {
                ObservableField viewModelDeviceName = null;
                if (viewModel != null) {
                    // read ViewModel.coreUpgradeTip
                    viewModelDeviceName = viewModel.coreUpgradeTip;
                }
                // Ties local field id 0 to this observable, so its later changes come back through
                // onFieldChange with that id. With a null view model, null is passed here and the
                // value read is null.
                updateRegistration(0, viewModelDeviceName);
                viewModelDeviceNameGet = viewModelDeviceName != null ? (String) viewModelDeviceName.mValue : null;
                boolean viewModelDeviceNameGetIsEmpty = TextUtils.isEmpty(viewModelDeviceNameGet);
                if (deviceNameDirty != 0L) {
                    dirtyFlags |= viewModelDeviceNameGetIsEmpty ? 0x80000L : 0x40000L;
                }
                // an empty name keeps its space but is not shown
                deviceNameVisibility = viewModelDeviceNameGetIsEmpty ? View.INVISIBLE : View.VISIBLE;
            } else {
                deviceNameVisibility = View.VISIBLE;
                viewModelDeviceNameGet = null;
            }
            if ((dirtyFlags & 0xa02L) != 0L) {
                ObservableField viewModelFirmwareText = null;
                if (viewModel != null) {
                    // read ViewModel.coreStatusText
                    viewModelFirmwareText = viewModel.coreStatusText;
                }
                updateRegistration(1, viewModelFirmwareText);
                viewModelFirmwareTextGet = viewModelFirmwareText != null ? (String) viewModelFirmwareText.mValue : null;
            } else {
                viewModelFirmwareTextGet = null;
            }
            if ((dirtyFlags & 0xa04L) != 0L) {
                ObservableField viewModelDeviceVersion = null;
                if (viewModel != null) {
                    // read ViewModel.deviceFirmwareVersion
                    viewModelDeviceVersion = viewModel.deviceFirmwareVersion;
                }
                updateRegistration(2, viewModelDeviceVersion);
                String viewModelDeviceVersionGet = viewModelDeviceVersion != null ? (String) viewModelDeviceVersion.mValue : null;
                // deviceFirmwareVersion is formatted into the firmware_version string using
                // statusText's resources, and the result is shown in statusText.
                deviceVersionText = statusText.getResources().getString(R.string.firmware_version, viewModelDeviceVersionGet);
            } else {
                deviceVersionText = null;
            }
            if ((dirtyFlags & 0xa08L) != 0L) {
                ObservableField viewModelFirmwareProgress = null;
                if (viewModel != null) {
                    // read ViewModel.coreProgress
                    viewModelFirmwareProgress = viewModel.coreProgress;
                }
                updateRegistration(3, viewModelFirmwareProgress);
                viewModelFirmwareProgressGet = viewModelFirmwareProgress != null ? (Integer) viewModelFirmwareProgress.mValue : null;
            } else {
                viewModelFirmwareProgressGet = null;
            }
            if ((dirtyFlags & 0xa10L) != 0L) {
                ObservableField viewModelFirmwareWatchText = null;
                if (viewModel != null) {
                    // read ViewModel.visionStatusText
                    viewModelFirmwareWatchText = viewModel.visionStatusText;
                }
                updateRegistration(4, viewModelFirmwareWatchText);
                viewModelFirmwareWatchTextGet = viewModelFirmwareWatchText != null ? (String) viewModelFirmwareWatchText.mValue : null;
            } else {
                viewModelFirmwareWatchTextGet = null;
            }
            if ((dirtyFlags & 0xa20L) != 0L) {
                ObservableField viewModelFirmwareWatchProgress = null;
                if (viewModel != null) {
                    // read ViewModel.visionProgress
                    viewModelFirmwareWatchProgress = viewModel.visionProgress;
                }
                updateRegistration(5, viewModelFirmwareWatchProgress);
                viewModelFirmwareWatchProgressGet = viewModelFirmwareWatchProgress != null ? (Integer) viewModelFirmwareWatchProgress.mValue : null;
            } else {
                viewModelFirmwareWatchProgressGet = null;
            }
            long firmwareStateDirty = dirtyFlags & 0xa40L;
            if (firmwareStateDirty != 0L) {
                ObservableField viewModelFirmwareState = null;
                if (viewModel != null) {
                    // read ViewModel.coreUpgradeState
                    viewModelFirmwareState = viewModel.coreUpgradeState;
                }
                updateRegistration(6, viewModelFirmwareState);
                viewModelFirmwareStateGet = viewModelFirmwareState != null ? (UpgradeStatus) viewModelFirmwareState.mValue : null;
                viewModelFirmwareStateUnstart = viewModelFirmwareStateGet == UpgradeStatus.UPGRADE_UNSTART;
                if (firmwareStateDirty != 0L) {
                    // UPGRADE_UNSTART records 0x2000 and any other state records 0x1000. Only
                    // 0x1000 is read later, to test for UPGRADE_FAILED.
                    dirtyFlags |= viewModelFirmwareStateUnstart ? 0x2000L : 0x1000L;
                }
            } else {
                viewModelFirmwareStateGet = null;
                viewModelFirmwareStateUnstart = false;
            }
            long firmwareWatchStateDirty = dirtyFlags & 0xa80L;
            if (firmwareWatchStateDirty != 0L) {
                ObservableField viewModelFirmwareWatchState = null;
                if (viewModel != null) {
                    // read ViewModel.visionUpgradeState
                    viewModelFirmwareWatchState = viewModel.visionUpgradeState;
                }
                updateRegistration(7, viewModelFirmwareWatchState);
                viewModelFirmwareWatchStateGet = viewModelFirmwareWatchState != null ? (UpgradeStatus) viewModelFirmwareWatchState.mValue : null;
                viewModelFirmwareWatchStateUnstart = viewModelFirmwareWatchStateGet == UpgradeStatus.UPGRADE_UNSTART;
                if (firmwareWatchStateDirty != 0L) {
                    dirtyFlags |= viewModelFirmwareWatchStateUnstart ? 0x20000L : 0x10000L;
                }
            } else {
                viewModelFirmwareWatchStateGet = null;
                viewModelFirmwareWatchStateUnstart = false;
            }
            long watchVersionDirty = dirtyFlags & 0xb00L;
            if (watchVersionDirty != 0L) {
                ObservableField viewModelWatchVersion = null;
                if (viewModel != null) {
                    // read ViewModel.allwinnerFirmwareVersion
                    viewModelWatchVersion = viewModel.allwinnerFirmwareVersion;
                }
                updateRegistration(8, viewModelWatchVersion);
                if (viewModelWatchVersion != null) {
                    viewModelWatchVersionGet = (String) viewModelWatchVersion.mValue;
                }
                boolean viewModelWatchVersionGetIsEmpty = TextUtils.isEmpty(viewModelWatchVersionGet);
                watchVersionText = detailText.getResources().getString(R.string.firmware_version, viewModelWatchVersionGet);
                if (watchVersionDirty != 0L) {
                    dirtyFlags |= viewModelWatchVersionGetIsEmpty ? 0x8000L : 0x4000L;
                }
                // The version text is formatted even when the version is empty, but the whole
                // detail layout is then GONE. Unlike the name, which becomes INVISIBLE, it takes
                // no space.
                watchVersionVisibility = viewModelWatchVersionGetIsEmpty ? View.GONE : View.VISIBLE;
            } else {
                watchVersionText = null;
                watchVersionVisibility = View.VISIBLE;
            }
        } else {
            // With no read bit set, nothing below is written, because every write step tests a
            // mask inside 0xbff. These values only keep the locals assigned.
            watchVersionText = null;
            viewModelFirmwareWatchStateGet = null;
            viewModelFirmwareTextGet = null;
            viewModelFirmwareWatchTextGet = null;
            viewModelDeviceNameGet = null;
            deviceVersionText = null;
            viewModelFirmwareProgressGet = null;
            viewModelFirmwareWatchProgressGet = null;
            viewModelFirmwareStateGet = null;
            deviceNameVisibility = View.VISIBLE;
            watchVersionVisibility = View.VISIBLE;
            viewModelFirmwareStateUnstart = false;
            viewModelFirmwareWatchStateUnstart = false;
        }
        // a button is clickable while its upgrade has not started or has failed
        boolean watchButtonClickable = (dirtyFlags & 0x10000L) != 0L && viewModelFirmwareWatchStateGet == UpgradeStatus.UPGRADE_FAILED;
        boolean firmwareButtonClickable = (dirtyFlags & 0x1000L) != 0L && viewModelFirmwareStateGet == UpgradeStatus.UPGRADE_FAILED;
        // Worked cases for the primary button when coreUpgradeState was re-read. UPGRADE_FAILED
        // sets 0x1000 and is true from the test above. UPGRADE_UNSTART sets 0x2000, fails that
        // test and is turned true here. UPGRADE_SUCCEED sets 0x1000 but is not FAILED, so it stays
        // false.
        long firmwareStateChanged = dirtyFlags & 0xa40L;
        if (firmwareStateChanged != 0L) {
            if (viewModelFirmwareStateUnstart) {
                firmwareButtonClickable = true;
            }
        } else {
            // The flag is forced false when the state was not re-read. setOnClick is skipped in
            // that case, so the button keeps the setting from the last pass that read its state.
            firmwareButtonClickable = false;
        }
        long firmwareWatchStateChanged = dirtyFlags & 0xa80L;
        if (firmwareWatchStateChanged != 0L) {
            if (viewModelFirmwareWatchStateUnstart) {
                watchButtonClickable = true;
            }
        } else {
            watchButtonClickable = false;
        }
        if ((dirtyFlags & 0xa01L) != 0L) {
            MediaStabilizeUtils.setText(this.nameText, viewModelDeviceNameGet);
            this.nameText.setVisibility(deviceNameVisibility);
        }
        if ((dirtyFlags & 0xa04L) != 0L) {
            MediaStabilizeUtils.setText(this.statusText, deviceVersionText);
        }
        if ((dirtyFlags & 0xa08L) != 0L) {
            this.primaryUpgradeButton.setFirmwareButtonProgress(viewModelFirmwareProgressGet);
        }
        if (firmwareStateChanged != 0L) {
            // The button state, listener and clickable flag are refreshed together, only in passes
            // that re-read coreUpgradeState.
            this.primaryUpgradeButton.setFirmwareButtonState(viewModelFirmwareStateGet);
            BindingAdapters.setOnClick(this.primaryUpgradeButton, primaryClickListener, firmwareButtonClickable);
        }
        if ((dirtyFlags & 0xa02L) != 0L) {
            this.primaryUpgradeButton.setFirmwareButtonText(viewModelFirmwareTextGet);
        }
        if ((dirtyFlags & 0xb00L) != 0L) {
            this.detailLayout.setVisibility(watchVersionVisibility);
            MediaStabilizeUtils.setText(this.detailText, watchVersionText);
        }
        if ((dirtyFlags & 0xa20L) != 0L) {
            this.secondaryUpgradeButton.setFirmwareButtonProgress(viewModelFirmwareWatchProgressGet);
        }
        if (firmwareWatchStateChanged != 0L) {
            this.secondaryUpgradeButton.setFirmwareButtonState(viewModelFirmwareWatchStateGet);
            // Mirrors the primary button: visionUpgradeState drives the secondary button's state
            // and its clickable flag.
            BindingAdapters.setOnClick(this.secondaryUpgradeButton, secondaryClickListener, watchButtonClickable);
        }
        if ((dirtyFlags & 0xa10L) != 0L) {
            this.secondaryUpgradeButton.setFirmwareButtonText(viewModelFirmwareWatchTextGet);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        // The marker bits such as 0x1000 are added only to executeBindings' local copy. They never
        // reach mDirtyFlags, so they never make this return true.
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. 0x800 lies in every read and write mask, so dropping other
            // pending bits loses nothing and every field is re-read.
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int arg1, Object obj) {
        // The local field id is the number passed to updateRegistration in executeBindings. Ids 0
        // to 8 each set bit 1 << id, and any other id is ignored and returns false.
        switch (localFieldId) {
            case 0: {
                return onChangeViewModelDeviceName((ObservableValue) obj, arg1);
            }
            case 1: {
                return onChangeViewModelFirmwareText((ObservableValue) obj, arg1);
            }
            case 2: {
                return onChangeViewModelDeviceVersion((ObservableValue) obj, arg1);
            }
            case 3: {
                return onChangeViewModelFirmwareProgress((ObservableValue) obj, arg1);
            }
            case 4: {
                return onChangeViewModelFirmwareWatchText((ObservableValue) obj, arg1);
            }
            case 5: {
                return onChangeViewModelFirmwareWatchProgress((ObservableValue) obj, arg1);
            }
            case 6: {
                return onChangeViewModelFirmwareState((ObservableValue) obj, arg1);
            }
            case 7: {
                return onChangeViewModelFirmwareWatchState((ObservableValue) obj, arg1);
            }
            case 8: {
                return onChangeViewModelWatchVersion((ObservableValue) obj, arg1);
            }
        }
        return false;
    }

    /**
     * Tracks coreUpgradeTip (id 0, bit 0x1), shown in nameText. Only fieldId 0 marks it dirty and
     * returns true; any other property id leaves the flags alone.
     */
    private boolean onChangeViewModelDeviceName(ObservableValue ViewModelDeviceName, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks coreStatusText (id 1, bit 0x2), written as the primary button's text.
     */
    private boolean onChangeViewModelFirmwareText(ObservableValue ViewModelFirmwareText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks deviceFirmwareVersion (id 2, bit 0x4), formatted into statusText.
     */
    private boolean onChangeViewModelDeviceVersion(ObservableValue ViewModelDeviceVersion, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks coreProgress (id 3, bit 0x8), the primary button's progress.
     */
    private boolean onChangeViewModelFirmwareProgress(ObservableValue ViewModelFirmwareProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks visionStatusText (id 4, bit 0x10), the secondary button's text.
     */
    private boolean onChangeViewModelFirmwareWatchText(ObservableValue ViewModelFirmwareWatchText, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks visionProgress (id 5, bit 0x20), the secondary button's progress.
     */
    private boolean onChangeViewModelFirmwareWatchProgress(ObservableValue ViewModelFirmwareWatchProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks coreUpgradeState (id 6, bit 0x40), which sets the primary button's state and
     * clickability.
     */
    private boolean onChangeViewModelFirmwareState(ObservableValue ViewModelFirmwareState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks visionUpgradeState (id 7, bit 0x80), which sets the secondary button's state and
     * clickability.
     */
    private boolean onChangeViewModelFirmwareWatchState(ObservableValue ViewModelFirmwareWatchState, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Tracks allwinnerFirmwareVersion (id 8, bit 0x100), which sets the detail layout's visibility
     * and detailText.
     */
    private boolean onChangeViewModelWatchVersion(ObservableValue ViewModelWatchVersion, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Id 36 replaces the view model and sets 0x200, which re-reads every field. Id 7 replaces the
     * update handler and sets 0x400. Each notifies listeners of its id and requests a rebind; any
     * other id returns false and changes nothing.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        if (36 == variableId) {
            this.viewModel = (FirmwareUpdateFragment.UpgradeViewModel) variable;
            synchronized (this) {
                mDirtyFlags |= 0x200L;
            }
            notifyPropertyChanged(36);
            requestRebind();
            return true;
        }
        if (7 == variableId) {
            this.updateHandler = (FirmwareUpdateRef) variable;
            synchronized (this) {
                mDirtyFlags |= 0x400L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }
}
