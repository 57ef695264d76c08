package app.binding;

import app.ble.BleGatt;

/**
 * Hears the link state of one connect attempt and passes it to the manager, which ignores it
 * once a newer attempt has started.
 */
public final class FailureNotifier implements BleGatt.StateListener {
    public final AuthClock owner;
    public final long seq;
    public final BleGatt gatt;

    public FailureNotifier(AuthClock owner, long seq, BleGatt gatt) {
        this.owner = owner;
        this.seq = seq;
        this.gatt = gatt;
    }

    @Override
    public void onConnectionStateChange(int state) {
        owner.onStateChange(seq, gatt, state);
    }
}
