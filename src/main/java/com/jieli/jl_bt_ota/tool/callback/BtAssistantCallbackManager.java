/*
 * Turns Bluetooth assistant notifications into event objects passed to callbackEvent, and provides
 * the static notify methods that those events call back into when they are handled. Each instance
 * method wraps its arguments in a FlagStatusEvent, DeviceStatusEvent or DeviceScanEvent along with
 * a type code. The event's onHandle later switches on that code and calls the matching static
 * notify method here, which forwards through a private dispatch method to the
 * OnBtAssistantCallback. The codes used here must stay in step with the switch cases in those
 * event classes: onHfpStatus uses 2, for example, which DeviceStatusEvent sends to
 * notifyHfpStatus.
 */
package com.jieli.jl_bt_ota.tool.callback;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.interfaces.bt.OnBtAssistantCallback;
import com.jieli.jl_bt_ota.model.BleScanMessage;

/**
 * 蓝牙助手回调管理类
 */
public class BtAssistantCallbackManager extends BaseCallbackHelper<OnBtAssistantCallback> {

    private static void dispatchAdapterStatus(boolean flag1, boolean flag2, OnBtAssistantCallback callback) {
        callback.onAdapterStatus(flag1, flag2);
    }

    private static void dispatchDiscoveryStatus(boolean flag1, boolean flag2, OnBtAssistantCallback callback) {
        callback.onDiscoveryStatus(flag1, flag2);
    }

    private static void dispatchDiscovery(BluetoothDevice device, BleScanMessage message, OnBtAssistantCallback callback) {
        callback.onDiscovery(device, message);
    }

    private static void dispatchBtDeviceConnection(BluetoothDevice device, int status, OnBtAssistantCallback callback) {
        callback.onBtDeviceConnection(device, status);
    }

    private static void dispatchA2dpStatus(BluetoothDevice device, int a2dpStatus, OnBtAssistantCallback callback) {
        callback.onA2dpStatus(device, a2dpStatus);
    }

    private static void dispatchHfpStatus(BluetoothDevice device, int hfpStatus, OnBtAssistantCallback callback) {
        callback.onHfpStatus(device, hfpStatus);
    }

    /**
     * The static notify methods are the entry points that the event classes call from onHandle.
     * Each one passes its arguments unchanged to the matching dispatch method, and the caller has
     * already cast the callback.
     */
    public static void notifyA2dpStatus(BluetoothDevice device, int a2dpStatus, OnBtAssistantCallback callback) {
        dispatchA2dpStatus(device, a2dpStatus, callback);
    }
    public static void notifyHfpStatus(BluetoothDevice device, int hfpStatus, OnBtAssistantCallback callback) {
        dispatchHfpStatus(device, hfpStatus, callback);
    }
    public static void notifyAdapterStatus(boolean lastStatus, boolean nowStatus, OnBtAssistantCallback callback) {
        dispatchAdapterStatus(lastStatus, nowStatus, callback);
    }

    public static void notifyDiscoveryStatus(boolean lastStatus, boolean nowStatus, OnBtAssistantCallback callback) {
        dispatchDiscoveryStatus(lastStatus, nowStatus, callback);
    }

    public static void notifyDiscovery(BluetoothDevice device, BleScanMessage message, OnBtAssistantCallback callback) {
        dispatchDiscovery(device, message, callback);
    }

    public static void notifyBtDeviceConnection(BluetoothDevice device, int status, OnBtAssistantCallback callback) {
        dispatchBtDeviceConnection(device, status, callback);
    }

    /**
     * FlagStatusEvent reads code 1 as adapter status and code 0 as discovery status, so swapping
     * the codes here and in onDiscoveryStatus would deliver each change to the other callback.
     */
    public void onAdapterStatus(boolean lastStatus, boolean nowStatus) {
        callbackEvent(new FlagStatusEvent(lastStatus, nowStatus, 1));
    }

    /**
     * DeviceStatusEvent code 1 leads to notifyBtDeviceConnection.
     */
    public void onBtDeviceConnection(BluetoothDevice device, int status) {
        callbackEvent(new DeviceStatusEvent(device, status, 1));
    }

    /**
     * DeviceScanEvent code 0 comes back to notifyDiscovery in this class; any other code would go
     * to IBluetoothCallback instead.
     */
    public void onDiscovery(BluetoothDevice device, BleScanMessage message) {
        callbackEvent(new DeviceScanEvent(device, message, 0));
    }

    public void onDiscoveryStatus(boolean lastStatus, boolean nowStatus) {
        callbackEvent(new FlagStatusEvent(lastStatus, nowStatus, 0));
    }

    /**
     * Code 0 leads to notifyA2dpStatus in DeviceStatusEvent.
     */
    public void onA2dpStatus(BluetoothDevice device, int a2dpStatus) {
        callbackEvent(new DeviceStatusEvent(device, a2dpStatus, 0));
    }

    public void onHfpStatus(BluetoothDevice device, int hfpStatus) {
        callbackEvent(new DeviceStatusEvent(device, hfpStatus, 2));
    }


}
