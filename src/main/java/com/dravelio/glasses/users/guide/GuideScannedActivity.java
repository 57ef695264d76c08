/*
 * Scans for Bluetooth LE glasses during the guide and lists matching devices. onCreate builds the
 * list and buttons, shows the scanning view, starts a scan and spins an image endlessly. startScan
 * attaches a new LeScanCallback to the shared BleScanner held by GlassesManager, arms a 10 second
 * delayed task, starts the LE scan, and requests the device-name whitelist on an IO thread.
 * onDeviceScanned filters out unnamed, repeated and non-target devices, then appends the rest to
 * both the adapter and scannedDevices. stopScan and onDestroy undo the scan and the request.
 */
package com.dravelio.glasses.users.guide;

import app.binding.BindingExecutors;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import app.ble.ScanRecordParser;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.databinding.FragmentMainBinding;

import app.glasses.BaseLifecycleActivity;
import app.glasses.GlassesManager;

import app.ble.BleScanner;

import app.log.AppLog;

import app.task.TaskRunnable;

import app.delegate.DelegateHolder;

import library.ActionCallback;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import device.config.DeviceConfigViewModel;

import io.reactivex.rxjava3.disposables.Disposable;

import app.adapter.DeviceAdapter;

import app.scan.LeScanCallback;


import app.keepalive.KeepAliveHelper;

import com.dravelio.glasses.scan.bean.CRPScanDevice;
import com.dravelio.glasses.scan.bean.CRPScanRecordInfo;
import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class GuideScannedActivity extends BaseLifecycleActivity {

    public static final int START_INDEX = 0;

    public final DeviceAdapter deviceAdapter = new DeviceAdapter();
    /**
     * Reused on every onDeviceScanned call as a mutable flag, because the forEach lambda cannot
     * assign a local variable.
     */
    public final AtomicBoolean deviceExists = new AtomicBoolean(false);
    /**
     * Holds one entry per device added to the adapter, in the same order, and is used only to
     * reject repeat advertisements.
     */
    public final ArrayList<BluetoothDevice> scannedDevices = new ArrayList<>();
    /**
     * Set by startScan and cleared by stopScan, so a second stopScan does nothing.
     */
    public boolean scanning = false;
    public final KeepAliveHelper deviceBuffer = new KeepAliveHelper(25);
    /**
     * Names accepted by onDeviceScanned; a device also qualifies without a listed name if its scan
     * record reports a firmware type.
     */
    public final ArrayList<String> targetNames = new ArrayList<>();
    public int scanCount = 0;
    public Disposable scanDisposable;
    public FragmentMainBinding binding;

    public static void onDeviceScanned(GuideScannedActivity activity, CRPScanDevice scanDevice) {
        // Locking the activity makes the duplicate check and the two appends a single step, so
        // concurrent results cannot add the same device twice.
        synchronized (activity) {
            BluetoothDevice device = scanDevice.getDevice();
            if (device != null) {
                String deviceName = device.getName();
                AppLog.logMessage("onScanning deviceName: " + deviceName);
                // Unnamed devices are dropped before the scan record is parsed, even if that
                // record carries a firmware type.
                if (!TextUtils.isEmpty(deviceName)) {
                    activity.deviceExists.set(false);
                    // BluetoothDevice equality compares hardware addresses, so a device seen again
                    // under another name still counts as a duplicate.
                    activity.scannedDevices.forEach(bluetoothDevice -> {
                        if (bluetoothDevice.equals(device)) {
                            activity.deviceExists.set(true);
                        }
                    });

                    if (!activity.deviceExists.get()) {
                        CRPScanRecordInfo scanRecordInfo = ScanRecordParser.parse(scanDevice.getScanRecord());
                        // Either condition admits the device: a name in targetNames passes even
                        // with an empty firmware type, and an unlisted name passes if the parsed
                        // record has a non-empty firmware type.
                        if (activity.targetNames.contains(deviceName) || (scanRecordInfo != null && !TextUtils.isEmpty(scanRecordInfo.getFirmwareType()))) {
                            String address = device.getAddress();
                            AppLog.logMessage("onScanning address:" + address);
                            // The RSSI and battery are taken from the first advertisement only;
                            // later ones are dropped by the duplicate check, so the list never
                            // refreshes them.
                            ScanDeviceBean scanDeviceBean = new ScanDeviceBean(deviceName, address, scanDevice.getRssi());
                            scanDeviceBean.setBattery(scanRecordInfo.getBattery());
                            scanDeviceBean.setFirmwareType(scanRecordInfo.getFirmwareType());
                            activity.deviceAdapter.add(scanDeviceBean);
                            activity.scannedDevices.add(device);
                        } else {
                            AppLog.logMessage("Not the target device");
                        }
                    }
                }
            }
        }
    }

    public final void showScanningView() {
        binding.toolbarLayout.setVisibility(View.VISIBLE);
        binding.recyclerView.setVisibility(View.VISIBLE);
        binding.titleText.setVisibility(View.VISIBLE);
        binding.contentLayout.setVisibility(View.GONE);
    }

    public final void startScan() {
        scanning = true;
        // The shared GlassesManager is fetched from BindingExecutors, and its first member is the
        // BleScanner.
        GlassesManager manager = (GlassesManager) BindingExecutors.executor.target;
        ActionCallback callback = new ActionCallback(this, 16);
        BleScanner scanner = (BleScanner) manager.first;
        scanner.callback = callback;
        // Each scan gets a fresh callback, linked both ways with the scanner so stopScan can reach
        // the scanner through it.
        LeScanCallback scanCallback = new LeScanCallback();
        scanner.scanCallback = scanCallback;
        scanCallback.scanner = scanner;
        // Replace any pending delayed task with one that runs after 10 seconds
        LeScanCallback.handler.removeCallbacksAndMessages(null);
        LeScanCallback.handler.postDelayed(new TaskRunnable(scanCallback, 17), 10000L);
        // If the adapter refuses to start the scan, the pending 10 second task is cancelled so it
        // cannot fire for a scan that never ran; scanning stays true.
        if (!scanner.bluetoothAdapter.startLeScan((LeScanCallback) scanner.scanCallback)) {
            LeScanCallback.handler.removeCallbacksAndMessages(null);
        }
        ((ArrayList<?>) scanner.results).clear();
        // Counts calls to startScan.
        scanCount++;
        // The device-config server's whitelist of glasses names; DelegateHolder 16 adds them and
        // then lists the bonded devices, and deviceBuffer (KeepAliveHelper 25) takes an error.
        scanDisposable = DeviceConfigViewModel.configApi().requestWhitelist()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DelegateHolder(this, 16), deviceBuffer);
    }

    public final void stopScan() {
        // Only acts after startScan; a null callback still clears the flag below.
        if (scanning) {
            GlassesManager manager = (GlassesManager) BindingExecutors.executor.target;
            LeScanCallback scanCallback = (LeScanCallback) ((BleScanner) manager.first).scanCallback;
            if (scanCallback != null) {
                BleScanner scanner = scanCallback.scanner;
                // The timeout task is cancelled before the scan stops, so it cannot run
                // afterwards.
                LeScanCallback.handler.removeCallbacksAndMessages(null);
                scanner.bluetoothAdapter.stopLeScan(scanCallback);
                ((ActionCallback) scanCallback.scanner.callback).onScanStopped();
            }
            scanning = false;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = FragmentMainBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(deviceAdapter);
        // Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical
        // LinearLayoutManager.
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        // The four button listeners share one class and are told apart by index 0 to 3.
        deviceAdapter.clickListener = new GuideScannedCallbacks(this);
        binding.firstButton.setOnClickListener(new GuideScannedClickListener(this, 0));
        binding.secondButton.setOnClickListener(new GuideScannedClickListener(this, 1));
        binding.thirdButton.setOnClickListener(new GuideScannedClickListener(this, 2));
        binding.includedBar.confirmButton.setOnClickListener(new GuideScannedClickListener(this, 3));

        // The scanning view is shown before the scan starts, so the list is visible as soon as
        // results arrive.
        showScanningView();
        startScan();

        // One full turn every 3000 ms, repeated forever; the linear interpolator keeps the spin
        // speed constant with no easing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(binding.imageView, "rotation", 0f, 360f);
        animator.setDuration(3000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Stops any running scan, then disposes the whitelist request so its result does not reach
        // the destroyed activity.
        stopScan();

        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
    }
}
