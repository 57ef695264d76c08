/*
 * Reports the pairing command's result on the Android main thread, each handler carrying the flow,
 * the shared completion flag and, on success, the device.
 */
package app.binding;

import android.bluetooth.BluetoothDevice;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.translation.config.BindingStatus;
import auth.BackgroundTask;

/**
 * Posts the outcome of the pairing command to the main thread.
 */
public final class PairingCommandCallback implements CRPCommandCallback {
    public final AuthClock owner;
    public final BindingStatus flow;
    public final BluetoothDevice device;
    public final AtomicBoolean completed;

    public PairingCommandCallback(AuthClock owner, BindingStatus flow, BluetoothDevice device, AtomicBoolean completed) {
        this.owner = owner;
        this.flow = flow;
        this.device = device;
        this.completed = completed;
    }

    @Override
    public final void onFailure(int code) {
        // The failure code goes along to the task with the flow and the completion flag.
        AndroidSchedulers.mainThread().scheduleDirect(new BindingWorkTask(this, flow, completed, code));
    }

    @Override
    public final void onSuccess() {
        // Success runs a BackgroundTask of kind 3 with the device.
        AndroidSchedulers.mainThread().scheduleDirect(new BackgroundTask(this, flow, device, completed, 3));
    }
}
