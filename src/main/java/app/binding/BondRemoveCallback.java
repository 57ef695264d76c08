/*
 * Receives the result of a device-side removeBond command in a bond-cleanup flow. Success and
 * failure both pass the same flow, device and shared finished flag to
 * BondCleanup.onDeviceStepDone, differing only in the reason string. On failure the reason carries
 * the failure code, and a warning is logged first.
 */
package app.binding;

import android.bluetooth.BluetoothDevice;

import app.log.AppLog;
import app.translation.config.BindingStatus;
import device.BondCleanup;
import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public final class BondRemoveCallback implements CRPCommandCallback {
    public final BindingStatus flow;
    public final BluetoothDevice device;
    /**
     * The flag is never read or changed here. It is only passed to onDeviceStepDone with each
     * outcome.
     */
    public final AtomicBoolean finished;

    public BondRemoveCallback(BindingStatus bindingStatus, BluetoothDevice bluetoothDevice, AtomicBoolean atomicBoolean) {
        this.flow = bindingStatus;
        this.device = bluetoothDevice;
        this.finished = atomicBoolean;
    }

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onFailure(int code) {
        AppLog.logWarnDefault("BtBondFlow cleanup device removeBond failure flowId=" + this.flow.flowId + " code=" + code);
        BondCleanup.onDeviceStepDone(this.flow, this.device, this.finished, "device_remove_bond_failure:" + code);
    }

    @Override // com.dravelio.glasses.conn.callback.CRPCommandCallback
    public void onSuccess() {
        BondCleanup.onDeviceStepDone(this.flow, this.device, this.finished, "device_remove_bond_success");
    }
}
