/*
 * Starts a firmware upgrade for a file fixed at construction, receiving the progress listener as
 * its argument. Kind 0 runs the JieLi path inline through the shared OtaHelper. It rejects a
 * missing listener, a missing file or a session still running, and otherwise builds a new manager
 * and session. It then marks the command dispatcher as in OTA, fails that dispatcher's queued
 * commands, and connects to the device. Other kinds hand the file and listener to
 * OtaManagerHolder.
 */
package app.device.bk;

import app.ota.JieLiOtaManager;
import app.ota.OtaHelper;
import app.ota.OtaHolder;
import app.ota.OtaSession;
import app.ble.queue.CommandDispatcher;
import app.binding.DeviceCache;
import app.util4.ImageBackupUtils;
import app.avi.util.CommonHelpers;
import ota.OtaManagerHolder;

import android.bluetooth.BluetoothDevice;

import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.dravelio.glasses.conn.listener.CRPOtaListener;

import java.io.File;
import java.util.LinkedList;
import java.util.function.Consumer;

/**
 * OTA 启动回调
 * kind 0：配置 JieLi OTA 启动参数并通过 JieLiOtaManager 连接设备；其它 kind 交给 OtaManagerHolder
 */
public final class OtaStartConsumer implements Consumer {
    public final int kind;
    /**
     * 持有当前的固件文件，用于传递升级
     */
    public final File firmwareFile;

    /** 保存固件文件，并在处理回调时带入对应方法调用 */
    public OtaStartConsumer(File firmwareFile, int kind) {
        this.kind = kind;
        this.firmwareFile = firmwareFile;
    }

    /** 启动 OTA 流程 */
    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 0:
                // The argument is cast without a check, so it must be a CRPOtaListener or null.
                CRPOtaListener listener = (CRPOtaListener)arg;
                OtaHelper helper = OtaHolder.helper;
                File file = firmwareFile;
                helper.getClass();
                // 检查入参
                if (listener == null) {
                    CommonHelpers.logInfo("OTAHelper start: listener is null");

                } else if (!file.exists()) {
                    // 固件文件不存在
                    listener.onError(
                            17,
                            "JieLi OTA file not found: " + file.getAbsolutePath());

                } else if (helper.session != null
                        && !helper.session.isDone()
                        // 发起新升级会话前检查是否处于进行状态
                        && !helper.session.aborted) {
                    // Rejections use distinct codes: 17 for a missing file, 23 for a running
                    // session, and 19 for no device. A session blocks a new start only while it is
                    // neither done nor aborted.
                    listener.onError(
                            23,
                            "JieLi OTA is already running");

                } else {
                    // 释放旧资源，新建 OTA 管理器
                    helper.release();
                    helper.otaManager = new JieLiOtaManager(ImageBackupUtils.appContext);
                    // 优先使用管理器记录的设备，否则取已连接设备
                    BluetoothDevice sdkDevice = helper.otaManager.initialDevice;
                    if (sdkDevice == null) {
                        sdkDevice = helper.otaManager.getConnectedDevice();
                    }
                    if (sdkDevice == null) {
                        // release runs again here, after the new manager was created, before the
                        // error is reported.
                        helper.release();
                        listener.onError(
                                19, "No connected JieLi OTA device");

                    } else {
                        helper.loaderDownloader = null;
                        BluetoothDevice forwardingDevice = helper.otaManager.initialDevice;
                        // The stored address comes from the manager's initial device if it is set,
                        // otherwise from the cached device_address preference. This holds even
                        // when sdkDevice came from getConnectedDevice.
                        String address = forwardingDevice == null
                                ? DeviceCache.getPref("device_address")
                                : forwardingDevice.getAddress();
                        // 创建新的 OTA 会话
                        OtaSession session = new OtaSession();
                        session.listener = listener;
                        session.address = address;
                        session.mode = 2;
                        helper.session = session;
                        session.device = sdkDevice;
                        // The reconnect and loader retry counters restart at zero for each new
                        // session.
                        helper.reconnectCount = 0;
                        helper.loaderRetryCount = 0;
                        // 标记 OTA 进行中，同时清空待处理指令
                        CommandDispatcher dispatcher = CommandDispatcher.getInstance();
                        LinkedList drainedCommands;
                        // Setting the OTA flag and draining the queue under one lock keeps a
                        // command from slipping in between the two steps. The drained commands are
                        // failed after the lock is released.
                        synchronized (dispatcher) {
                            dispatcher.otaSessionActive = true;
                            drainedCommands = dispatcher.drainQueue();
                        }
                        CommandDispatcher.failAll(drainedCommands);
                        helper.registered = true;
                        helper.otaManager.loaderHelper = helper.timeoutTask;
                        // Changes the default settings to priority 0, an authenticated device, a
                        // 500 ms BLE interval, a 3000 ms timeout and MTU 500, with no MTU change
                        // and no automatic reconnect.
                        BluetoothOTAConfigure config = BluetoothOTAConfigure.createDefault();
                        config
                                .setPriority(0)
                                .setUseAuthDevice(true)
                                .setBleIntervalMs(500)
                                .setTimeoutMs(3000)
                                .setMtu(500)
                                .setNeedChangeMtu(false)
                                .setUseReconnect(false);
                        config.setFirmwareFilePath(file.getAbsolutePath());
                        CommonHelpers.logInfo(
                                "OTAHelper configure: priority=BLE, useAuthDevice=true, useReconnect=false, mtu=500, file="
                                        + file.getAbsolutePath());
                        helper.otaManager.configure(config);
                        // Connecting comes after configure and callback registration, so the
                        // connection callback is already registered when link events arrive.
                        helper.otaManager.registerBluetoothCallback(helper.connectionCallback);
                        // 连接设备以开始 OTA
                        helper.otaManager.connectBluetoothDevice(sdkDevice);
                    }
                }
                break;
            default:
                OtaManagerHolder.instance.startVisionOta(firmwareFile, (CRPOtaListener)arg);
                break;
        }
    }
}
