package com.dravelio.glasses;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import app.binding.DeviceCache;
import app.glasses.MainActivityObserver;
import app.observable.ObservableValue;
import app.prompter.dispatch.DispatcherHolder;
import app.ui.main.MainPagerAdapter;

import com.dravelio.base.ble.BandConnectService;
import com.dravelio.glasses.update.UpdateDialog;

import device.firmware.StorageInfoHolder;

import layout.LayoutSpec;

/**
 * The main screen: a pager with three tabs (0 home, 1 AI history, 2 settings) under a tab bar.
 * It warns when the glasses run low on storage and opens the zalvalix when the glasses start one.
 */
public class MainActivity extends LoaderBaseActivity {
    public static final int DEFAULT_TAB = 0;
    /** Set after a device was bound, so the home tab asks for its permissions on its next resume. */
    public static final String EXTRA_AFTER_BIND = "extra_after_bind";

    public MainViewModel viewModel;
    /** The low-storage warning while one is shown. */
    public Dialog spareDialog;
    /** The app update dialog while one is shown. */
    public UpdateDialog updateManager;
    /** Subscriptions that end with the screen. */
    public final CompositeDisposable resourceHolder = new CompositeDisposable();
    public boolean notificationRequestPending;

    public static Intent createStartIntent(Context context, boolean afterBind) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_AFTER_BIND, afterBind);
        return intent;
    }

    /** Shows tab 0 (home), 1 (AI history) or 2 (settings); the binding moves the pager. */
    public final void selectTab(int tab) {
        this.viewModel.tabState.set(Integer.valueOf(tab));
    }

    @Override
    public final void onPreCreate() {
        this.viewModel = this.taskQueue.getViewModel(this, MainViewModel.class);
        if (getIntent().getBooleanExtra(EXTRA_AFTER_BIND, false)) {
            this.viewModel.pendingPermissionCheck = true;
        }
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec layoutSpec = new LayoutSpec(Integer.valueOf(R.layout.main), this.viewModel);
        SparseArray params = layoutSpec.bindingParams;
        // 1 is the pager's adapter, 7 the tab bar's click target.
        if (params.get(1) == null) {
            params.put(1, new MainPagerAdapter(this));
        }
        if (params.get(7) == null) {
            params.put(7, new MainActivityRef(this));
        }
        return layoutSpec;
    }

    /** Also starts the background link service, which connects the bound glasses and keeps them. */
    @Override
    public final void onSetupContent() {
        StorageInfoHolder.callback.storageState.observe(this, new MainActivityObserver(this, 1));
        DispatcherHolder.INSTANCE.stateHandler.observe(this, new MainActivityObserver(this, 2));
        if (DeviceCache.hasDeviceAddress()) {
            ContextCompat.startForegroundService(this, new Intent(this, BandConnectService.class));
        }
    }

    /**
     * Notifications were denied for good: the app's notification settings are the only place left
     * to allow them.
     */
    public final void showNotificationPermissionDialog() {
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        this.resourceHolder.dispose();
        super.onDestroy();
    }

    /**
     * tabState is the shown tab, elveVoState the bottom inset added under the floating button,
     * enabledState whether the floating button shows (off while the AI history selects items).
     */
    public static class MainViewModel extends ActivityViewModel {
        public final ObservableValue tabState = new ObservableValue(Integer.valueOf(DEFAULT_TAB));
        public final ObservableValue elveVoState = new ObservableValue(Integer.valueOf(0));
        public final ObservableValue enabledState = new ObservableValue(Boolean.TRUE);
        public boolean tabSwitchRequested;
        public boolean pendingPermissionCheck;
    }
}
