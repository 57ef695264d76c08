package com.dravelio.glasses.users.guide;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.location.LocationManagerCompat;

import app.ai.history.ObserverDispatcher;
import app.binding.BleSessionHolder;
import app.bridge2.BridgeAdapter;
import app.glasses.BaseLifecycleActivity;
import app.keepalive.AppUtils;
import app.keepalive.KeepAliveHelper;
import app.keepalive.ListResultListener;
import app.listeners.ViewClickHandler;
import app.live.VersionedLiveData;
import app.log.AppLog;
import app.translation.config.BindingStatus;
import app.translation.config.SharedPools;
import app.util3.AlertDialogBuilder;

import com.dravelio.glasses.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The guide's step before the scan: Bluetooth on, location on, the scan permissions held, and a
 * pending local system unbond of the last glasses settled; then GuideScannedActivity opens.
 * GuideScanningCallbacks (modes 0 to 5), ObserverDispatcher 10, GuideDismissListener 0,
 * ViewClickHandler 14 and the aihistory ClickHandler 9 act on its fields.
 */
public class GuideScanningActivity extends BaseLifecycleActivity implements ListResultListener {

    public static final int DEFAULT_SCAN_STATE = 0;

    public boolean bluetoothEnableRequesting;
    public boolean locationGuideShown;
    public boolean permissionRequesting;
    public boolean enableDialogShown;
    public boolean locationReady;
    public boolean preflightWaiting;
    public BluetoothDevice waitingDevice;
    public BindingStatus bondFlow;
    public long waitStartTime;
    public Disposable pollDisposable;
    public Disposable nextDisposable;
    public ObserverDispatcher flowObserver;
    public ActivityResultLauncher<Intent> bluetoothLauncher;
    public ActivityResultLauncher<Intent> locationGuideLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.guide_scanning, null));
        bluetoothLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new GuideScanningCallbacks(this, 2));
        locationGuideLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new GuideScanningCallbacks(this, 3));
        // A cleanup the user's removal started holds the scan until the flow manager ends it.
        flowObserver = new ObserverDispatcher(this, 10);
        ((VersionedLiveData) SharedPools.POOL.store).observe(this, flowObserver);
        checkBluetoothAndLocation();
    }

    /** Bluetooth first, then the location service, then the location guide and permissions. */
    public final void checkBluetoothAndLocation() {
        if (!BridgeAdapter.isBluetoothOn()) {
            if (!bluetoothEnableRequesting) {
                bluetoothEnableRequesting = true;
                bluetoothLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            }
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.message = getString(R.string.guide_scanning_location_off);
            builder.setNegativeButton(R.string.guide_scanning_cancel, new GuideScanningCallbacks(this, 0));
            builder.setPositiveButton(R.string.guide_scanning_open_settings, new GuideScanningCallbacks(this, 4));
            builder.cancelable = false;
            builder.canceledOnTouchOutside = false;
            builder.show();
            return;
        }
        if (!AppUtils.hasPermissions(this, scanPermissions())) {
            if (!locationGuideShown) {
                locationGuideShown = true;
                locationGuideLauncher.launch(new Intent(this, LocationPermissionGuideActivity.class));
            }
            return;
        }
        requestScanPermissions();
    }

    public static List<String> scanPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Arrays.asList(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
        return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public final void requestScanPermissions() {
        if (permissionRequesting) {
            return;
        }
        permissionRequesting = true;
        AppUtils.requestPermissions(this, scanPermissions(), this);
    }

    @Override
    public void onComplete2() {
        permissionRequesting = false;
        locationReady = true;
        startPreflight();
    }

    @Override
    public void onEmpty() {
        permissionRequesting = false;
        showEnableDialog(this);
    }

    @Override
    public void onPartial(ArrayList granted, ArrayList denied) {
        permissionRequesting = false;
        showEnableDialog(this);
    }

    /** Refused permissions: the app's settings page (ViewClickHandler 14) or leaving the guide. */
    public static void showEnableDialog(GuideScanningActivity activity) {
        if (activity.enableDialogShown || activity.isFinishing()) {
            return;
        }
        activity.enableDialogShown = true;
        Dialog dialog = new Dialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_calro_nex_manager, null, false);
        ((TextView) view.findViewById(R.id.calro_nex_manager_title)).setText(R.string.guide_scanning_permission_denied);
        TextView settingsButton = (TextView) view.findViewById(R.id.confirmBtn);
        settingsButton.setText(R.string.guide_scanning_open_settings);
        settingsButton.setOnClickListener(new ViewClickHandler(activity, 14));
        TextView exitButton = (TextView) view.findViewById(R.id.cancelBtn);
        exitButton.setText(R.string.guide_scanning_exit);
        exitButton.setOnClickListener(new app.aihistory.ClickHandler(9, activity, dialog));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new GuideDismissListener(activity, 0));
        dialog.show();
    }

    /**
     * A recorded local system unbond whose device is still bonded is settled first: the bond is
     * removed under a cleanup flow and polled every 500 ms (GuideScanningCallbacks 5) until it is
     * gone, the flow ends or 10 s pass.
     */
    public final void startPreflight() {
        String address = KeepAliveHelper.getInstance().getPendingUnbondAddress();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (address == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            continueScan();
            return;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        int state = BridgeAdapter.getBondState(device);
        if (state == BluetoothDevice.BOND_NONE) {
            KeepAliveHelper.getInstance().clearPendingUnbondIfMatches(address, "bond_none_before_scan");
            continueScan();
            return;
        }
        preflightWaiting = true;
        waitingDevice = device;
        waitStartTime = System.currentTimeMillis();
        if (state == BluetoothDevice.BOND_BONDED && !startLocalUnbond(address, device, "guide_scan")) {
            finishPreflight("flow_rejected");
            return;
        }
        pollDisposable = Observable.interval(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GuideScanningCallbacks(this, 5), new GuideScanningCallbacks(this, 0));
    }

    /** Starts a system-cleanup flow for the address and asks the system to forget the bond. */
    public final boolean startLocalUnbond(String address, BluetoothDevice device, String reason) {
        BindingStatus flow = SharedPools.POOL.startCleanup(7, BleSessionHolder.manager.currentSessionId, address);
        if (flow == null) {
            return false;
        }
        bondFlow = flow;
        AppLog.logMessage("BtBondFlow localSystemUnbond removeBond flowId=" + flow.flowId + " reason=" + reason);
        try {
            if (!BridgeAdapter.removeBond(device)) {
                SharedPools.POOL.failFlow(flow, "remove_bond_refused");
                return false;
            }
        } catch (SecurityException e) {
            SharedPools.POOL.failFlow(flow, "remove_bond_no_permission");
            return false;
        }
        return true;
    }

    /** Ends the preflight with its reason; a bond found gone settles the record and the flow. */
    public final void finishPreflight(String reason) {
        if (!preflightWaiting) {
            return;
        }
        AppLog.logMessage("BtBondFlow localSystemUnbond guide scan preflight end reason=" + reason);
        preflightWaiting = false;
        if (pollDisposable != null) {
            pollDisposable.dispose();
            pollDisposable = null;
        }
        boolean bondGone = reason.startsWith("bond_none");
        if (bondGone && waitingDevice != null) {
            KeepAliveHelper.getInstance().clearPendingUnbondIfMatches(waitingDevice.getAddress(), reason);
        }
        BindingStatus flow = bondFlow;
        bondFlow = null;
        waitingDevice = null;
        if (flow != null && SharedPools.POOL.isCurrentFlow(flow)) {
            if (bondGone) {
                SharedPools.POOL.finishFlow(flow, reason);
            } else {
                SharedPools.POOL.failFlow(flow, reason);
            }
        }
        continueScan();
    }

    /** A user-remove cleanup still running holds the scan; ObserverDispatcher 10 resumes it. */
    public final void continueScan() {
        boolean cleanupRunning;
        synchronized (SharedPools.POOL) {
            cleanupRunning = SharedPools.POOL.isUserRemoveCleanup();
        }
        if (cleanupRunning) {
            AppLog.logMessage("BtBondFlow guide scan waits user remove cleanup");
            return;
        }
        closeBondFlow();
    }

    /** Stops following the bond flow and opens the scanned-devices screen (GuideScanningCallbacks 1). */
    public final void closeBondFlow() {
        if (nextDisposable != null) {
            return;
        }
        ((VersionedLiveData) SharedPools.POOL.store).removeObserver(flowObserver);
        nextDisposable = Observable.timer(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new GuideScanningCallbacks(this, 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 17: back from the system location settings.
        if (requestCode == 17) {
            checkBluetoothAndLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pollDisposable != null) {
            pollDisposable.dispose();
        }
        if (nextDisposable != null) {
            nextDisposable.dispose();
        }
    }
}
