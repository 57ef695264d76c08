/*
 * Handles Bluetooth connection events for AuthClock, picking the action by kind. Connect runs
 * under the controller's lock and starts only when the adapter is on and no connection exists or
 * is in progress. It marks the controller connecting, reuses or creates the device and opens a new
 * gatt with a bumped attempt sequence. Disconnect closes the device session and resets the
 * controller, and the reconnect kind reconnects only while reconnectPending is set.
 */
package app.binding;

import android.text.TextUtils;

import app.ble.BleDevice;
import app.ble.BleGatt;
import app.bluetooth.BtConnectionRegistry;
import app.func.Callback;
import app.log.AppLog;
import device.BtDeviceInfo;

public final class BleStateConsumer implements Callback {
    public final int kind; // 0=connect, 1=connect-error, 2=disconnect, 3=reconnect after disconnect
    public final AuthClock owner;

    public BleStateConsumer(AuthClock owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void accept(Object first) {
        switch (kind) {
            case 0: {
                String address = (String) first;
                AuthClock ctl = owner;
                synchronized (ctl) {
                    if (!ctl.adapter.isEnabled()) {
                        AppLog.logTrace("\u84dd\u7259\u672a\u6253\u5f00");
                    } else if (ctl.isConnected()) {
                        AppLog.logMessage("Connected");
                    } else if (ctl.connecting) {
                        AppLog.logMessage("Connecting...");
                    } else {
                        AppLog.logMessage("connect: " + address);
                        // The flags are set before the gatt exists, so a second connect request
                        // arriving meanwhile logs "Connecting..." instead of starting another
                        // attempt.
                        ctl.reconnectPending = true;
                        ctl.autoConnect = true;
                        ctl.connecting = true;
                        BleDevice current = ctl.device;
                        // The existing device object is kept when the address is unchanged.
                        if (current == null || !TextUtils.equals(address, current.getAddress())) {
                            ctl.device = ctl.adapter.createDevice(address);
                        }
                        BleDevice device = ctl.device;
                        if (device != null) {
                            // Bump the attempt sequence
                            long seq = ctl.connectSeq + 1L;
                            ctl.connectSeq = seq;
                            // And build a fresh gatt connector.
                            BleGatt gatt = device.createGatt();
                            ctl.gatt = gatt;
                            // Attach the state listener and report the connecting state right away
                            FailureNotifier notifier = new FailureNotifier(ctl, seq, gatt);
                            gatt.connection.stateListener = notifier;
                            // The notifier receives the attempt's sequence and gatt, and it is
                            // called here once with state 1 before the gatt is registered.
                            notifier.onConnectionStateChange(1);
                            BtConnectionRegistry.manager.attachGatt(gatt);
                            ctl.onConnected(seq, gatt);
                        } else {
                            AppLog.logTrace("bleDevice is null!");
                        }
                    }
                }
                return;
            }
            case 1: {
                Throwable error = (Throwable) first;
                AuthClock ctl = owner;
                error.printStackTrace();
                ctl.onError();
                return;
            }
            case 2: {
                AuthClock ctl = owner;
                BtDeviceInfo info = (BtDeviceInfo) first;
                BleDevice device = (BleDevice) info;
                // The device session is disconnected under the device's own lock before the
                // controller state is reset.
                synchronized (device.lock) {
                    device.session.disconnect();
                }
                ctl.resetState();
                return;
            }
            default: {
                Long delay = (Long) first;
                AuthClock ctl = owner;
                AppLog.logMessage("dissconnect reconnect:" + ctl.reconnectPending);
                if (ctl.reconnectPending) {
                    ctl.reconnect();
                }
            }
        }
    }
}
