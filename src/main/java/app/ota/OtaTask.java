/*
 * Runs one of three delayed OtaHelper jobs, chosen by mode. A loader timeout rescans only if the
 * session is still connecting to the loader. The disconnect fallback fails the session unless it
 * has moved into a loader stage, and any other mode reconnects to the last known device. Checks
 * made at run time, not cancellation, keep a stale task from acting on an ended session.
 */
package app.ota;

import android.bluetooth.BluetoothDevice;

import app.avi.util.CommonHelpers;

/**
 * Single runnable class for the OtaHelper delayed tasks.
 * Mode determines behavior.
 */
public final class OtaTask implements Runnable {

    public final int mode;
    public final OtaHelper helper;

    public OtaTask(OtaHelper helper, int mode) {
        this.mode = mode;
        this.helper = helper;
    }

    @Override
    public void run() {
        switch (mode) {
            case OtaHelper.TASK_LOADER_TIMEOUT:
                OtaHelper h0 = helper;
                OtaSession s0 = h0.session;
                if (s0 != null && s0.state == OtaHelper.STATE_CONNECTING_LOADER) {
                    CommonHelpers.logInfo("OTAHelper loader connect timeout, fallback to scan");
                    h0.retryLoaderConnection("loader connect timeout");
                }
                break;
            case OtaHelper.TASK_DISCONNECT_FALLBACK:
                OtaHelper h1 = helper;
                if (h1.isActive() && h1.otaManager != null) {
                    int state = h1.session.state;
                    if (state != OtaHelper.STATE_UPGRADING_LOADER
                            && state != OtaHelper.STATE_WAITING_LOADER
                            && state != OtaHelper.STATE_CONNECTING_LOADER) {
                        // Reached only when no reconnect cancelled this task within 8000 ms of a
                        // mid-transfer disconnect.
                        h1.fail("JieLi OTA disconnected during firmware transfer");
                    }
                }
                break;
            default: // TASK_RECONNECT_INITIAL_DEVICE
                OtaHelper h2 = helper;
                if (h2.isActive() && h2.otaManager != null) {
                    // Prefer the device recorded on the last successful connect, then the
                    // manager's initial device; null is passed through if neither is set.
                    BluetoothDevice reconnectDevice = null;
                    if (h2.session != null) {
                        reconnectDevice = h2.session.device;
                    }
                    if (reconnectDevice == null && h2.otaManager != null) {
                        reconnectDevice = h2.otaManager.initialDevice;
                    }
                    h2.otaManager.connectBluetoothDevice(reconnectDevice);
                }
                break;
        }
    }
}
