/*
 * Handles each legacy LE scan result while ReconnectScanner looks for the OTA loader. A device
 * matches if its own address equals the reconnect address or its advertisement carries the
 * reconnect or original address. The first match stops the scan and asks JieLiOtaManager to
 * connect, counting the attempt and posting OtaHelper's 12-second loader timeout.
 */
package app.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.avi.util.CommonHelpers;
import app.media2.TaggedDelegate;

public final class ReconnectScanCallback implements BluetoothAdapter.LeScanCallback {

    public final ReconnectScanner helper;

    public ReconnectScanCallback(ReconnectScanner helper) {
        this.helper = helper;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Results arriving after stopScan, which clears callback, are ignored.
        if (device == null || this.helper.callback == null) {
            return;
        }

        // normalizeMac gives null for a malformed address, so the direct comparison then fails.
        final String normalizedAddress = OtaBytes.normalizeMac(device.getAddress());

        final boolean matched =
                // 直接匹配 reconnectAddress
                (this.helper.targetAddress != null && this.helper.targetAddress.equals(normalizedAddress))
                        // 在广播记录中匹配 reconnectAddress
                        || (this.helper.targetAddress != null && OtaBytes.matchesScanRecord(this.helper.targetAddress, scanRecord))
                        // 在广播记录中匹配原始地址
                        || (this.helper.originalAddress != null && OtaBytes.matchesScanRecord(this.helper.originalAddress, scanRecord));

        // The callback is taken before stopScan, which sets helper.callback to null.
        if (matched) {
            // 保存回调引用
            final TaggedDelegate callback = this.helper.callback;

            // 停止扫描
            this.helper.stopScan();

            OtaHelper otaHelper = (OtaHelper) callback.target;

            if (!otaHelper.isActive() || otaHelper.otaManager == null || !otaHelper.isActive()) {
                return;
            }

            // At most three reconnects: counts 0, 1 and 2 connect, and a match at count 3 fails
            // the OTA.
            if (otaHelper.loaderRetryCount >= 3) {
                otaHelper.fail("JieLi OTA loader reconnect failed");
                return;
            }

            CommonHelpers.logInfo("OTAHelper reconnect scanner found device: " + device.getAddress());

            // The session gets the found device and state 6 before the connect is issued.
            otaHelper.session.device = device;
            otaHelper.session.state = 6;

            JieLiOtaManager otaManager = otaHelper.otaManager;
            otaManager.targetDevice = device;
            otaManager.connectBluetoothDevice(device);

            ++otaHelper.loaderRetryCount;
            CommonHelpers.logInfo("OTAHelper loader reconnect attempt: " + otaHelper.loaderRetryCount);

            // loaderTimeoutTask is posted 12 seconds after each attempt.
            otaHelper.handler.postDelayed(otaHelper.loaderTimeoutTask, 12_000L);
        }

    }
}
