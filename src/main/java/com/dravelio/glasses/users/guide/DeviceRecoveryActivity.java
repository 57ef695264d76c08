/*
 * Shows a recovery screen whose two buttons follow the latest bind status from the shared
 * BindingSession. Observers on the BLE session state and on the binding status
 * (DeviceRecoveryObserver variants 0 and 1) react to changes. onSetupContent also calls
 * refreshButtons once, so the buttons reflect the current status before any change arrives.
 */
package com.dravelio.glasses.users.guide;

import android.util.SparseArray;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import app.binding.BindStatus;
import app.binding.BindingSession;
import app.binding.BleSessionHolder;
import com.dravelio.glasses.R;
import layout.LayoutSpec;
import app.listeners.BackPressedCallback;
import app.observable.ObservableValue;

public class DeviceRecoveryActivity extends LoaderBaseActivity {
    public DeviceRecoveryViewModel viewModel;
    public static final int DEFAULT_RECOVERY_STATE = 0;
    public final BindingSession deviceStore = BindingSession.instance;

    /**
     * The primary button shows only when a status exists and the BLE manager matches its time and
     * address; the secondary button also needs state 6. A null status hides both, overriding the
     * view model's visible default.
     */
    public final void refreshButtons() {
        BindStatus bindStatus = (BindStatus) this.deviceStore.stateNotifier.getValue();
        boolean secondaryVisible = false;
        boolean matched = bindStatus != null && BleSessionHolder.manager.matches(bindStatus.time, bindStatus.address);
        this.viewModel.primaryButtonVisible.set(Boolean.valueOf(matched));
        ObservableValue observableValue = this.viewModel.secondaryButtonVisible;
        if (matched && bindStatus.state == 6) {
            secondaryVisible = true;
        }
        observableValue.set(Boolean.valueOf(secondaryVisible));
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.recovery), this.viewModel);
        DeviceRecoveryHolder recoveryHolder = new DeviceRecoveryHolder(this);
        // binding variable 7 is registered only once
        SparseArray params = layoutSpec.bindingParams;
        if (params.get(7) == null) {
            params.put(7, recoveryHolder);
        }
        return layoutSpec;
    }

    @Override
    public final void onSetupContent() {
        getOnBackPressedDispatcher().addCallback(this, new BackPressedCallback(this, 10));
        getWindow().setStatusBarColor(-16777216);
        getWindow().setNavigationBarColor(-16777216);
        getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & (-8193));
        BleSessionHolder.manager.stateData.observe(this, new DeviceRecoveryObserver(this, 0));
        this.deviceStore.stateNotifier.observe(this, new DeviceRecoveryObserver(this, 1));
        refreshButtons();
    }

    @Override
    public final void onPreCreate() {
        this.viewModel = this.taskQueue.getViewModel(this, DeviceRecoveryViewModel.class);
    }

    public static class DeviceRecoveryViewModel extends ActivityViewModel {
        public final ObservableValue primaryButtonVisible = new ObservableValue(Boolean.TRUE);
        public final ObservableValue secondaryButtonVisible = new ObservableValue(Boolean.FALSE);
    }
}
