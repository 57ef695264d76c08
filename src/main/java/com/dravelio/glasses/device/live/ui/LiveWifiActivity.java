/*
 * Lets the user pick a Wi-Fi network for the glasses before going live. The Wi-Fi model's network
 * list feeds the list adapter, and its connected flag is observed through an ObserverDispatcher.
 * The holder, the list adapter and a one-row fixed adapter are bound into layout slots 7, 1 and
 * 11. On the first onResume, checkPermissions runs once. If location is off, it shows a dialog;
 * otherwise it requests the Wi-Fi scan permissions. showPasswordDialog opens a password popup for
 * a network, prefilled with its name, only when the glasses connection reports connected.
 */
package com.dravelio.glasses.device.live.ui;

import app.ai.history.ObserverDispatcher;

import app.binding.BleSessionHolder;

import app.permission.PermissionUtils;

import app.device.ToastUtils;

import com.dravelio.glasses.R;
import layout.LayoutSpec;

import livemodel.WifiModel;

import app.livestream.LinkSpan;
import app.livestream.LiveWifiHolder;
import app.livestream.LiveWifiListener;

import wifi2.LogBindingAdapter;
import wifi2.WifiListAdapter;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;

import app.keepalive.AppUtils;

import app.base.activity.ActivityViewModel;
import app.base.activity.LoaderBaseActivity;

import app.observable.ObservableValue;

import app.listeners.PopupDialog;

import app.state2.FormState;

import app.util3.AlertDialogBuilder;

import app.bridge3.CallbackHub;

import app.firmware.ota.TranslationCallbacks;

import gyroconfig.ConfigSyncHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveWifiActivity extends LoaderBaseActivity {

    // WifiViewModel（数据模型）
    public static class WifiViewModel extends ActivityViewModel {
        /**
         * Set to a LinkSpan bound to this activity in onSetupContent.
         */
        public final ObservableValue linkSpan = new ObservableValue(null);
        public final ObservableValue scanning = new ObservableValue(false);
        // Whether the glasses are on a Wi-Fi network (the Wi-Fi model's connected, ObserverDispatcher kind 5)
        public final MutableLiveData<Boolean> connected = new MutableLiveData<>(Boolean.FALSE);
    }

    public final WifiListAdapter wifiListAdapter = new WifiListAdapter();
    public final LogBindingAdapter emptyAdapter;
    {
        // The list holds a single item 0, so this adapter always renders one row whatever the scan
        // finds.
        LogBindingAdapter adapter = new LogBindingAdapter();
        adapter.submitList(Collections.singletonList(0), null);
        this.emptyAdapter = adapter;
    }

    public WifiViewModel viewModel;
    public WifiModel wifiModel;
    // 权限
    public boolean permissionRequested;

    @Override
    public final void onPreCreate() {
        ConfigSyncHelper scope = this.taskQueue;
        this.viewModel = scope.getViewModel(this, WifiViewModel.class);
        this.wifiModel = scope.getViewModel(this, WifiModel.class);
        this.getLifecycle().addObserver(this.wifiModel);
    }

    @Override
    public final void onSetupContent() {
        this.viewModel.linkSpan.set(new LinkSpan(this, 0));

        this.wifiModel.wifis.observe(this, new ObserverDispatcher(this.wifiListAdapter, 4));
        this.wifiModel.connected.observe(this, new ObserverDispatcher(this, 5));

        // The list adapter's listener is assigned twice here; the later TranslationCallbacks
        // assignment replaces the LiveWifiListener one.
        this.wifiListAdapter.clickListener = new LiveWifiListener(this, 0);
        this.emptyAdapter.clickListener = new LiveWifiListener(this, 1);
        this.wifiListAdapter.clickListener = new TranslationCallbacks(this, 12);
    }

    @Override
    public final LayoutSpec getLoaderConfig() {
        LayoutSpec spec = new LayoutSpec(Integer.valueOf(R.layout.live_wifi), this.viewModel);
        LiveWifiHolder holder = new LiveWifiHolder(this);
        SparseArray params = spec.bindingParams;
        // Each slot is filled only when empty, so entries already in the spec are kept.
        if (params.get(7) == null) {
            params.put(7, holder);
        }
        if (params.get(1) == null) {
            params.put(1, this.wifiListAdapter);
        }
        if (params.get(11) == null) {
            params.put(11, this.emptyAdapter);
        }
        return spec;
    }

    // 弹出密码框
    public final void showPasswordDialog(String ssid) {
        // Without a connection only a toast appears and no dialog is built.
        if (!BleSessionHolder.manager.isConnected()) {
            ToastUtils.showToast(this, R.string.glasses_not_connected);
            return;
        }

        PopupDialog dialog = new PopupDialog(this);
        // The popup's payload is a LiveWifiListener of kind 3 bound to this activity.
        dialog.payload = new LiveWifiListener(this, 3);
        // With a non-empty ssid, the form shows it as subtitle and name and sets visible to false.
        // With a null or empty ssid, the dialog opens with the form's defaults.
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(ssid)) {
            FormState state = (FormState) dialog.binding;
            state.subtitle.set(ssid);
            state.visible.set(Boolean.FALSE);
            state.name.set(ssid);
        }

        dialog.show();
    }

    // 检查权限
    public final void checkPermissions() {
        // When location services are off, a dialog is shown instead of a permission request; its
        // cancel button has no handler.
        if (!PermissionUtils.isLocationEnabled(this)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.title = this.getString(R.string.live_location_title);
            builder.showTitle = true;
            builder.message = this.getString(R.string.live_location_message);
            builder.showMessage = true;
            String cancelText = this.getString(R.string.live_wifi_cancel);
            builder.singleButton = false;
            builder.firstButtonText = cancelText;
            builder.negativeHandler = null;
            String confirmText = this.getString(R.string.live_wifi_connect);
            LiveWifiListener confirmListener = new LiveWifiListener(this, 2);
            builder.singleButton = false;
            builder.secondButtonText = confirmText;
            builder.positiveHandler = confirmListener;
            builder.show();
        } else {
            CallbackHub callback = new CallbackHub(this, 15);

            List<String> permissions = new ArrayList<>();
            // On API 33 and above NEARBY_WIFI_DEVICES is added; fine location is requested on
            // every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.add("android.permission.NEARBY_WIFI_DEVICES");
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            } else {
                permissions.add("android.permission.ACCESS_FINE_LOCATION");
            }

            // The title and reason strings go to the request, and the CallbackHub receives the
            // outcome.
            AppUtils.requestPermissions(this, permissions, this.getString(R.string.wifi_permission_title), this.getString(R.string.wifi_permission_reason), callback);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (this.permissionRequested) {
            return;
        }

        // The flag is set before checking, so later resumes, such as returning from the permission
        // prompt or the settings screen, do not ask again while this instance lives.
        this.permissionRequested = true;
        this.checkPermissions();
    }
}
