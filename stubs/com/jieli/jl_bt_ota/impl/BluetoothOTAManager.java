// Stand-in for JieLi's jl_bt_ota OTA SDK (not served by any registry): the OTA manager over a
// transport its subclass gives (connect, disconnect, send). It keeps the configure, the
// registered Bluetooth callbacks and the link state; the stand-in has no JieLi upgrade
// protocol, so a started upgrade or a device query ends in an error.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.OTAError;
import com.jieli.jl_bt_ota.util.FileUtil;
import com.jieli.jl_bt_ota.model.response.TargetInfoResponse;
import com.jieli.jl_bt_ota.tool.callback.BtEventCallbackHelper;

public abstract class BluetoothOTAManager {
    /** Firmware files up to this many bytes are read into memory; larger ones are read on demand. */
    public static final long FILE_CACHE_DATA_LIMIT = 10L * 1024 * 1024;
    /** Error code of the upgrade steps the stand-in cannot take. */
    public static final int ERROR_NOT_SUPPORTED = 0x4005;

    protected final Context context;
    private final BtEventCallbackHelper callbackHelper = new BtEventCallbackHelper();
    private BluetoothOTAConfigure configure = BluetoothOTAConfigure.createDefault();
    private boolean upgrading;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    public abstract BluetoothDevice getConnectedDevice();

    public abstract BluetoothGatt getConnectedBluetoothGatt();

    public abstract void connectBluetoothDevice(BluetoothDevice device);

    public abstract void disconnectBluetoothDevice(BluetoothDevice device);

    public abstract boolean sendDataToDevice(BluetoothDevice device, byte[] data);

    public void configure(BluetoothOTAConfigure configure) {
        this.configure = configure;
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return configure;
    }

    public boolean registerBluetoothCallback(BtEventCallback callback) {
        return callbackHelper.registerCallback(callback);
    }

    public boolean unregisterBluetoothCallback(BtEventCallback callback) {
        return callbackHelper.unregisterCallback(callback);
    }

    /** The transport reports a link change; the registered callbacks get it. */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        callbackHelper.onConnection(device, status);
    }

    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            configure.setMtu(mtu);
        }
    }

    /** Device data for the upgrade protocol, which the stand-in does not speak. */
    public void onReceiveDeviceData(BluetoothDevice device, byte[] data) {
    }

    /** Known only from the device's answer, which the stand-in never gets. */
    public TargetInfoResponse getDeviceInfo() {
        return null;
    }

    public void queryMandatoryUpdate(IActionCallback<TargetInfoResponse> callback) {
        callback.onError(OTAError.buildError(ERROR_NOT_SUPPORTED, "No JieLi device protocol in this build"));
    }

    public boolean isOTA() {
        return upgrading;
    }

    /** Starts, then reports that the upgrade cannot go on: a missing firmware file first. */
    public void startOTA(IUpgradeCallback callback) {
        upgrading = true;
        callback.onStartOTA();
        upgrading = false;
        if (!FileUtil.checkFileExist(configure.getFirmwareFilePath()) && configure.getFirmwareFileData() == null) {
            callback.onError(OTAError.buildError(20485, "No firmware to send"));
        } else {
            callback.onError(OTAError.buildError(ERROR_NOT_SUPPORTED, "No JieLi device protocol in this build"));
        }
    }

    public void cancelOTA() {
        upgrading = false;
    }

    public void release() {
        upgrading = false;
    }
}
