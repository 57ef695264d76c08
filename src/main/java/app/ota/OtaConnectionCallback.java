/*
 * Reacts to Bluetooth connection events from the OTA manager by moving the shared OtaHelper
 * session between states and choosing its next step. A successful connect cancels the pending
 * loader-timeout and disconnect tasks, stops any loader scan and records the device. In the
 * loader-connecting state it then moves on to the firmware stage; otherwise it asks the manager
 * whether a mandatory update applies. Disconnects and failures are routed by session state to a
 * loader rescan, a delayed fallback or an initial reconnect. Every event after the log line is
 * ignored while the helper has no live session.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;

import app.avi.util.CommonHelpers;
import library.ActionCallback;

public final class OtaConnectionCallback extends BtEventCallback {

    public final OtaHelper helper;

    public OtaConnectionCallback(OtaHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onConnection(BluetoothDevice device, int status) {
        CommonHelpers.logInfo("OTAHelper onConnection device: " +
                (device == null ? "null" : device.getAddress()) + ", status: " + status);
        OtaHelper self = helper;
        // isActive also guarantees that session is non-null, which the later session.state writes
        // rely on.
        if (!self.isActive()) return;
        Runnable disconnectTask = self.disconnectTask;
        Handler handler = self.handler;
        switch (status) {
            case 1: // connection ok
                handler.removeCallbacks(self.loaderTimeoutTask);
                handler.removeCallbacks(disconnectTask);
                ReconnectScanner scanner = self.loaderDownloader;
                if (scanner != null) scanner.stopScan();
                OtaSession current = self.session;
                // Remember the device that actually connected, so a later initial reconnect
                // targets it rather than the manager's initial device.
                if (current != null && device != null) current.device = device;
                // Reaching the loader after a rescan moves the session straight to the firmware
                // stage, with no new target-info query.
                if (current != null && current.state == OtaHelper.STATE_CONNECTING_LOADER) {
                    CommonHelpers.logInfo("OTAHelper loader connected");
                    self.session.state = OtaHelper.STATE_UPGRADING_FIRMWARE;
                    return;
                }
                BluetoothOTAManager manager = self.otaManager;
                // While the manager reports an OTA in progress, a reconnect is left to its own
                // flow and the session state is untouched.
                if (manager != null && manager.isOTA()) {
                    CommonHelpers.logInfo("OTAHelper onConnection isOTA");
                    return;
                }
                CommonHelpers.logInfo("OTAHelper initial connection ok, query target info");
                self.session.state = OtaHelper.STATE_INIT_CONNECTED;
                if (!self.isActive() || self.otaManager == null) return;
                CommonHelpers.logInfo("OTAHelper queryMandatoryUpdate start");
                try {
                    self.otaManager.queryMandatoryUpdate(new ActionCallback(self, 11));
                } catch (Exception e) {
                    CommonHelpers.logInfo("OTAHelper queryMandatoryUpdate exception: " + e.getMessage());
                    self.handleTargetInfo(self.otaManager == null ? null : self.otaManager.getDeviceInfo());
                    self.startOta();
                }
                break;
            case 0: // disconnected
                if (self.session == null || self.otaManager == null) return;
                int state = self.session.state;
                // In the loader stages a disconnect is expected: only the connecting-loader state
                // restarts the scan, and the other two just wait.
                if (state == OtaHelper.STATE_CONNECTING_LOADER) {
                    CommonHelpers.logInfo("OTAHelper loader connection disconnected, retry reconnect");
                    self.retryLoaderConnection("loader connection disconnected");
                } else if (state == OtaHelper.STATE_UPGRADING_LOADER) {
                    CommonHelpers.logInfo("OTAHelper loader disconnected, wait SDK-managed reconnect");
                } else if (state == OtaHelper.STATE_WAITING_LOADER) {
                    CommonHelpers.logInfo("OTAHelper ignore disconnect during loader reconnect");
                } else if (self.otaManager.isOTA()) {
                    CommonHelpers.logInfo("OTAHelper firmware transfer disconnected, wait for OTA callback");
                    handler.removeCallbacks(disconnectTask);
                    handler.postDelayed(disconnectTask, OtaHelper.DISCONNECT_RECOVERY_DELAY_MS);
                } else {
                    self.retryInitialConnection();
                }
                break;
            case 2: // connection failed
                if (self.session == null) return;
                int failedState = self.session.state;
                // Failures in any loader state are left to the manager's own reconnect; every
                // other state counts toward the initial reconnect limit.
                if (failedState == OtaHelper.STATE_UPGRADING_LOADER
                        || failedState == OtaHelper.STATE_WAITING_LOADER
                        || failedState == OtaHelper.STATE_CONNECTING_LOADER) {
                    CommonHelpers.logInfo("OTAHelper loader connection failed, wait SDK-managed reconnect");
                    return;
                }
                if (failedState != OtaHelper.STATE_UPGRADING_LOADER
                        && failedState != OtaHelper.STATE_CONNECTING_LOADER
                        && failedState != OtaHelper.STATE_WAITING_LOADER) {
                    self.retryInitialConnection();
                    return;
                }
                self.retryLoaderConnection("loader connection failed");
                break;
            case 3: // connecting
                CommonHelpers.logInfo("OTAHelper onConnection CONNECTION_CONNECTING");
                break;
        }
    }
}
