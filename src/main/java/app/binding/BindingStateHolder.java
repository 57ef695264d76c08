/*
 * Mirrors the Bluetooth adapter state into one shared VersionedLiveData and queues a
 * BindingCancelTask on the binding session's handler when Bluetooth goes down. register installs
 * the receiver, then seeds the current state; isAvailable asks the adapter directly instead of
 * reading the stored value.
 */
package app.binding;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.live.VersionedLiveData;

/**
 * The phone's Bluetooth adapter state (BluetoothAdapter.STATE_* values) for the screens that
 * watch it. The receiver, registered by the connection service, publishes each change; when
 * Bluetooth turns off the binding session is reset.
 */
public abstract class BindingStateHolder {
    public static final VersionedLiveData adapterState = new VersionedLiveData();

    public static final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                return;
            }
            // A broadcast without EXTRA_STATE yields BluetoothAdapter.ERROR, which is posted like
            // any real state.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            adapterState.postValue(state);
            // Android broadcasts STATE_TURNING_OFF and then STATE_OFF, so one power-off posts the
            // cancel task twice.
            if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                BindingSession session = BindingSession.INSTANCE;
                session.handler.post(new BindingCancelTask(session, 0));
            }
        }
    };

    public static void register(Context context) {
        context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Seeding after registering gives observers a value before any change arrives; on a device
        // with no adapter nothing is posted.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapterState.postValue(adapter.getState());
        }
    }

    public static boolean isAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
