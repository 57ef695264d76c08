/*
 * Retries a Bluetooth connection request for one device address until a deadline, driven by the
 * owner AiModule's handler. The owner's reconnectTask field names the current task, and every
 * entry point checks it under the owner's lock, so a replaced or finished task does nothing when
 * it fires. run waits for BLE to connect, polling each second, and sends REQUEST_BT_CONNECTION
 * only if the saved address and the connected address both still match. retryOrFinish reposts the
 * task once more, and finish unschedules it and clears the owner's slot.
 */
package app.bluetooth;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.command.CommandId;
import app.device.bk.CommandResultCallback;
import app.log.AppLog;

import text.StringUtils;

import android.os.SystemClock;
import android.text.TextUtils;

public final class BtReconnectTask implements Runnable {
    public final long deadline;
    public final String deviceAddress;
    public final AiModule owner;
    /**
     * Starts at 1, so retryOrFinish reschedules at most once per task before finishing.
     */
    public int retriesLeft;
    public final String reason;

    public BtReconnectTask(AiModule owner, String deviceAddress, String reason, long deadline) {
        this.owner = owner;
        this.retriesLeft = 1;
        this.deviceAddress = deviceAddress;
        this.reason = reason;
        this.deadline = deadline;
    }

    /**
     * Only the current task clears the slot and logs; a stale task returns silently.
     */
    public final void finish(String result) {
        synchronized (this.owner) {
            AiModule descriptorCallback = this.owner;
            if (descriptorCallback.reconnectTask != this) {
                return;
            }
            descriptorCallback.handler.removeCallbacks(this);
            this.owner.reconnectTask = null;
        }
        AppLog.logMessage("BT_RECONNECT finished, reason=" + this.reason + ", result=" + result);
    }

    public final void retryOrFinish(String cause) {
        // Time left before the deadline; zero or less means no retry.
        long elapsedRealtime = this.deadline - SystemClock.elapsedRealtime();
        synchronized (this.owner) {
            if (this.owner.reconnectTask != this) {
                return;
            }
            if (this.retriesLeft > 0 && elapsedRealtime > 0) {
                this.retriesLeft--;
                // Wait 20 s but never past the deadline: with 12000 ms left the delay becomes
                // 12000.
                long delayMs = 1000 * 20;
                if (delayMs > elapsedRealtime) {
                    delayMs = elapsedRealtime;
                }
                this.owner.handler.postDelayed(this, delayMs);
                AppLog.logMessage("BT_RECONNECT retry scheduled, reason=" + this.reason + ", cause=" + cause + ", delayMs=" + delayMs);
                return;
            }
        }
        finish(cause);
    }

    @Override
    public final void run() {
        synchronized (this.owner) {
            if (this.owner.reconnectTask != this) {
                return;
            }
        }
        String pref = DeviceCache.getPref("device_address");
        String str = this.deviceAddress;
        // Abandon if the saved device address has changed or either address is empty; the
        // comparison ignores case.
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(pref) && str.equalsIgnoreCase(pref)) {
            AuthClock bleSessionHolder = BleSessionHolder.manager;
            if (!bleSessionHolder.isConnected()) {
                long elapsedRealtime = this.deadline - SystemClock.elapsedRealtime();
                if (elapsedRealtime <= 0) {
                    finish("ble_wait_timeout");
                    return;
                }
                synchronized (this.owner) {
                    if (this.owner.reconnectTask != this) {
                        return;
                    }
                    // Poll again in at most one second, or sooner so the next run lands on the
                    // deadline: 400 ms left gives a 400 ms delay.
                    this.owner.handler.postDelayed(this, elapsedRealtime > 1000 ? 1000L : elapsedRealtime);
                    return;
                }
            }
            String str2 = this.deviceAddress;
            String mac = bleSessionHolder.connectedMac();
            if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(mac) && str2.equalsIgnoreCase(mac)) {
                CommandResultCallback callback = new CommandResultCallback(this, 5);
                AiModule descriptorCallback = this.owner;
                descriptorCallback.getClass();
                boolean isConnected = bleSessionHolder.isConnected();
                if (isConnected) {
                    AppLog.logMessage("BT_RECONNECT requestBtConnection start");
                    descriptorCallback.send(CommandId.REQUEST_BT_CONNECTION, null, callback);
                }
                if (isConnected) {
                    StringUtils.appendAndLog(new StringBuilder("BT_RECONNECT request sent, reason="), this.reason);
                    return;
                } else {
                    // BLE dropped between the two connection checks, so a retry is spent instead
                    // of finishing outright.
                    retryOrFinish("request_not_sent");
                    return;
                }
            }
            finish("connected_device_changed");
            return;
        }
        finish("device_changed");
    }
}
