/*
 * Scans for the OTA loader in up to three rounds of legacy LE scanning, 10 seconds each with
 * 2-second pauses, all on the main looper. callback doubles as the "search active" flag:
 * startScanRound and the timeout task continue only while it is set, a match clears it through
 * stopScan, and failScan clears it and reports the error to the OtaHelper it wraps. Callers set
 * callback and the two addresses before the first startScanRound.
 */
package app.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.avi.util.CommonHelpers;
import app.media2.TaggedDelegate;

public final class ReconnectScanner {

    public final Handler handler;                  // 主线程 Handler
    public final BluetoothAdapter adapter;         // 蓝牙适配器
    public final ReconnectScanCallback scanCallback;   // 扫描回调
    public final ScanTask timeoutTask;  // 超时任务
    public final ScanTask stopTask;     // 下一轮扫描任务
    /**
     * Its target is the OtaHelper that receives success or failure.
     */
    public TaggedDelegate callback;      // 扫描成功回调
    public String originalAddress;  // 原始 MAC 地址（用于匹配）
    public String targetAddress;  // 重连目标 MAC 地址（用于匹配）
    public boolean scanning;        // 是否正在扫描
    /**
     * Not reset by this class, so the limit of three counts every round started since
     * construction.
     */
    public int scanRounds;             // 当前扫描轮次

    public ReconnectScanner(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.scanCallback = new ReconnectScanCallback(this);
        this.timeoutTask = new ScanTask(this, 0);
        this.stopTask = new ScanTask(this, 1);
        // 获取蓝牙适配器
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        // Without a BluetoothManager the adapter is null and every round fails at once.
        this.adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
    }

    /**
     * The callback is copied first because stopScan clears it; without one, nothing is reported.
     */
    public final void failScan(final String error) {
        final TaggedDelegate cb = this.callback;
        this.stopScan();
        this.callback = null;

        if (cb != null) {
            CommonHelpers.logInfo("OTAHelper reconnect scan failed: " + error);
            OtaHelper otaHelper = (OtaHelper) cb.target;
            otaHelper.fail(error);
        }
    }

    public final void startScanRound() {
        if (this.callback == null) {
            return;
        }

        if (this.adapter == null || !this.adapter.isEnabled()) {
            this.failScan("Bluetooth unavailable while scanning OTA loader");
            return;
        }

        // 达到最大扫描次数
        if (this.scanRounds >= 3) {
            // Timeline: rounds start at 0 s, 12 s and 24 s, each stopped 10 s later; the call at
            // 36 s finds three rounds done and fails.
            this.failScan("OTA loader reconnect scan timeout");
            return;
        }

        // 增加扫描轮次计数
        ++this.scanRounds;
        CommonHelpers.logInfo("JieLi OTA reconnect scan round: " + this.scanRounds + ", reconnectAddress=" + this.targetAddress + ", originalAddress=" + this.originalAddress + ", newReconnectWay=false");

        // 开始扫描
        this.scanning = this.adapter.startLeScan(this.scanCallback);
        // A refused start fails the whole search instead of trying another round.
        if (!this.scanning) {
            this.failScan("Failed to start OTA loader scan");
        } else {
            // 设置超时任务（10秒）
            this.handler.postDelayed(this.timeoutTask, 10_000L);
        }
    }

    public final void stopScan() {
        // Both tasks are removed so a pending timeout or next round cannot restart scanning;
        // clearing callback also makes any later ScanTask a no-op.
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.stopTask);

        if (this.scanning && this.adapter != null) {
            try {
                // Exceptions from stopLeScan are ignored so the state below is always reset.
                this.adapter.stopLeScan(this.scanCallback);
            } catch (Exception e) {
                // 忽略
            }
        }

        this.scanning = false;
        this.callback = null;
    }
}
