/*
 * Shows device and firmware details read from cached preferences. Every view model field is seeded
 * from DeviceCache or the shared preferences when the view model is built. initView sets the
 * toolbar and refreshes the audio version. When the vision version is empty, or the Allwinner
 * version is empty while isAllwinnerOptional is false, it asks the manager for the firmware
 * version and re-reads four cached values into the view model.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import app.binding.DeviceCache;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.databinding.FirmwareInfoBinding;
import app.listeners.ViewClickHandler;
import app.log.AppLog;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import android.text.TextUtils;

public class FirmwareInfoFragment extends BaseFragment {
    public FirmwareInfoViewModel viewModel;

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec loaderConfig = new LayoutSpec(Integer.valueOf(R.layout.firmware_info), viewModel);
        return loaderConfig;
    }

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(FirmwareInfoViewModel.class);
    }

    @Override
    public final void initView() {
        FirmwareInfoBinding firmwareInfoBinding = (FirmwareInfoBinding) binding;

        firmwareInfoBinding.sharedBinding.titleText.setText(getString(R.string.firmware_info_title));
        firmwareInfoBinding.sharedBinding.confirmButton.setOnClickListener(new ViewClickHandler(this, 25));
        AiModule btManager = BtConnectionRegistry.manager;
        // The value named isConnected comes from isAllwinnerOptional; when it is true, an empty
        // Allwinner version alone does not trigger a query.
        boolean isConnected = btManager.isAllwinnerOptional();
        // The audio version is refreshed on every initView, whereas the other versions are
        // refreshed only in the query branch.
        viewModel.audioFirmwareVersion.set(DeviceCache.getPref("device_audio_firmware_version"));
        boolean isVisionVersionEmpty = TextUtils.isEmpty(DeviceCache.getPref("device_firmware_version"));
        boolean isAllwinnerVersionEmpty = TextUtils.isEmpty(DeviceCache.getPref("device_allwinner_firmware_version"));
        // For example, an empty vision version always queries. A set vision version with an empty
        // Allwinner version queries only when isAllwinnerOptional is false.
        if (isVisionVersionEmpty || (!isConnected && isAllwinnerVersionEmpty)) {
            AppLog.logTrace("FirmwareInfoFragment, initView visionVersion is empty, queryFirmwareVersion again !");
            btManager.queryFirmwareVersion();
            // These reads take whatever the cache holds at the moment queryFirmwareVersion
            // returns.
            viewModel.firmwareVersion.set(DeviceCache.getPref("device_firmware_version"));
            viewModel.allwinnerFirmwareVersion.set(DeviceCache.getPref("device_allwinner_firmware_version"));
            viewModel.firmwareHashcode.set(DeviceCache.getPref("device_firmware_hashcode"));
            viewModel.tpFirmwareVersion.set(PrefsHolder.prefs.preferences
                    .getString("device_firmware_tp_version", ""));
        }
    }

    /**
     * deviceName, deviceAddress and serialNumber are read only here and keep their
     * construction-time values for the view model's life.
     */
    public static class FirmwareInfoViewModel extends ActivityViewModel {
        public final ObservableValue deviceName =
                new ObservableValue(DeviceCache.getPref("device_name"));
        public final ObservableValue firmwareVersion =
                new ObservableValue(DeviceCache.getPref("device_firmware_version"));
        public final ObservableValue allwinnerFirmwareVersion =
                new ObservableValue(DeviceCache.getPref("device_allwinner_firmware_version"));
        public final ObservableValue audioFirmwareVersion =
                new ObservableValue(DeviceCache.getPref("device_audio_firmware_version"));
        public final ObservableValue tpFirmwareVersion =
                new ObservableValue(PrefsHolder.prefs.preferences
                        .getString("device_firmware_tp_version", ""));
        public final ObservableValue deviceAddress =
                new ObservableValue(DeviceCache.getPref("device_address"));
        public final ObservableValue serialNumber =
                new ObservableValue(DeviceCache.getPref("device_serial_number"));
        public final ObservableValue firmwareHashcode =
                new ObservableValue(DeviceCache.getPref("device_firmware_hashcode"));
    }
}
