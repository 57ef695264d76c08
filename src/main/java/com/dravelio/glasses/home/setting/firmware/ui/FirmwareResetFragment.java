/*
 * Shows a reset status line for the device firmware. initView sets the toolbar, writes an initial
 * status through updateResetStatus, and then hands a TaskDispatcher carrying the manager and a
 * callback bound to this fragment to ImageBackupUtils.runIfAllowed. updateResetStatus maps the
 * status code through ActionKind.ordinal to one of three strings: running, failed or idle.
 */
package com.dravelio.glasses.home.setting.firmware.ui;

import app.base.activity.ActivityViewModel;
import app.base.activity.BaseFragment;
import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;
import app.databinding.FirmwareResetBinding;
import app.device.bk.CommandResultCallback;
import app.dispatch.TaskDispatcher;
import app.listeners.ViewClickHandler;
import app.observable.ObservableValue;
import app.util4.ImageBackupUtils;

import androidx.core.content.ContextCompat;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import enums.ActionKind;

public class FirmwareResetFragment extends BaseFragment {
    public FirmwareResetViewModel viewModel;

    @Override
    public final LayoutSpec getLayoutSpec() {
        LayoutSpec loaderConfig = new LayoutSpec(Integer.valueOf(R.layout.firmware_reset), viewModel);
        return loaderConfig;
    }

    @Override
    public final void initViewModel() {
        viewModel = getViewModel(FirmwareResetViewModel.class);
    }

    @Override
    public final void initView() {
        ((FirmwareResetBinding) binding).toolbar.titleText.setText(getString(R.string.firmware_reset_title));
        ((FirmwareResetBinding) binding).toolbar.confirmButton.setOnClickListener(new ViewClickHandler(this, 26));
        // The status is written before the task is dispatched, so the text is set before any
        // callback can update it.
        updateResetStatus(1);
        AiModule aiModule = BtConnectionRegistry.manager;
        CommandResultCallback commandResultCallback = new CommandResultCallback(this, 10);
        ImageBackupUtils.runIfAllowed(new TaskDispatcher(15, aiModule, commandResultCallback));
    }

    public final void updateResetStatus(int status) {
        // Callbacks can arrive after the fragment detaches or before the view model is assigned;
        // getString needs an attached fragment, so both cases return early.
        if (!isAdded() || viewModel == null) {
            return;
        }

        // Only results 1 and 2 get their own text; every other result, including unknown ones,
        // shows the idle string.
        int result = ActionKind.ordinal(status);
        if (result == 1) {
            viewModel.statusText.set(getString(R.string.firmware_reset_running));
        } else if (result == 2) {
            viewModel.statusText.set(getString(R.string.firmware_reset_failed));
        } else {
            viewModel.statusText.set(getString(R.string.firmware_reset_idle));
        }
    }

    public static class FirmwareResetViewModel extends ActivityViewModel {
        /**
         * The application context is used because the view model is built without a fragment
         * context; the text starts as idle.
         */
        public final ObservableValue statusText =
                new ObservableValue(ContextCompat.getString(
                        ImageBackupUtils.appContext.getApplicationContext(),
                        R.string.firmware_reset_idle
                ));
    }
}
