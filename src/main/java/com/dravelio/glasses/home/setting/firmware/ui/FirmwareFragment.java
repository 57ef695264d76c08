/*
 * Shows the firmware settings page and keeps two observable flags, whether an update exists and
 * whether it counts as ElveVo, for the layout to bind. getLayoutSpec binds the view model and adds
 * a FragmentHolder for this fragment. initView sets the toolbar and starts observing the firmware
 * state on the view lifecycle. onResume recomputes both flags each time the page returns to the
 * foreground. navigateIfOnFirmware runs an action only while this page is the current destination.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import app.ai.history.ObserverDispatcher;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import app.binding.BleSessionHolder;
import app.databinding.FirmwareBinding;
import app.firmware.update.FragmentHolder;
import app.listeners.ViewClickHandler;
import app.observable.ObservableValue;
import app.prefs2.PrefsHolder;

import layout.LayoutSpec;

import android.util.SparseArray;

import androidx.navigation.NavController;

import com.dravelio.glasses.R;
import com.dravelio.glasses.conn.bean.CRPNewFirmwareVersionInfo;

import device.firmware.UiSettingsHolder;

/**
 * 固件(V)
 */
public class FirmwareFragment extends BaseFragment {
    public FirmwareViewModel viewModel;

    // Runs the navigation action only while the firmware page is the current destination.
    public static void navigateIfOnFirmware(FirmwareFragment fragment, int actionId) {
        NavController navController = fragment.getNavController();
        if (navController != null) {
            // The destination check stops a late or repeated call from firing a firmware-page
            // action after navigation has moved elsewhere.
            if (navController.getCurrentDestination() != null
                    && navController.getCurrentDestination().getId() == R.id.firmwareFragment) {
                navController.navigate(actionId, null, null);
            }
        }
    }

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec loaderConfig = new LayoutSpec(Integer.valueOf(R.layout.firmware), this.viewModel);
        FragmentHolder fragmentHolder = new FragmentHolder(this);
        SparseArray bindingParams = loaderConfig.bindingParams;
        // Slot 7 is filled only when empty, so an entry already placed there is kept.
        if (bindingParams.get(7) == null) {
            bindingParams.put(7, fragmentHolder);
        }
        return loaderConfig;
    }

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(FirmwareViewModel.class);
    }

    @Override
    public final void initView() {
        FirmwareBinding fragmentBinding = (FirmwareBinding) binding;
        fragmentBinding.includedLayout.titleText.setText(getString(R.string.firmware_title));
        fragmentBinding.includedLayout.confirmButton.setOnClickListener(new ViewClickHandler(this, 24));
        // Binding the observer to the view lifecycle owner ends the observation when the view is
        // destroyed rather than the fragment.
        BleSessionHolder.manager.firmwareState
                .observe(getViewLifecycleOwner(), new ObserverDispatcher(this, 19));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The cast object is null when no version info is held, which takes the else branch below.
        CRPNewFirmwareVersionInfo info =
                (CRPNewFirmwareVersionInfo) UiSettingsHolder.delegate.delegate;
        if (info != null && info.isUpgradeAvailable()) {
            // otaType 4 gives true; otaType 1 gives true only if the stored
            // firmware_update_ota_type is 4; with the default 0 or any other type it is false.
            boolean isElveVo = info.getOtaType() == 4
                    || (info.getOtaType() == 1 && PrefsHolder.prefs.preferences
                    .getInt("firmware_update_ota_type", 0) == 4);
            viewModel.isElveVo.set(isElveVo);
        } else {
            viewModel.isElveVo.set(false);
        }
        // This flag is read from the manager directly, independent of whether info is null.
        viewModel.hasFirmwareUpdate.set(BleSessionHolder.manager.hasNewFirmware());
    }

    public static class FirmwareViewModel extends ActivityViewModel {
        /**
         * The initial value is read once at construction; onResume overwrites it each time the
         * page resumes.
         */
        public final ObservableValue hasFirmwareUpdate =
                new ObservableValue(BleSessionHolder.manager.hasNewFirmware());
        public final ObservableValue isElveVo = new ObservableValue(Boolean.FALSE);
    }
}
