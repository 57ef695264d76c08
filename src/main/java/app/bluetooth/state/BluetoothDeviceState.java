package app.bluetooth.state;

/**
 * A bonded device whose profiles may be repaired after a BLE disconnect: its address, where the
 * candidate came from ("automatic" or a manual prompt), and when its repair started.
 */
public final class BluetoothDeviceState {
    public final String address;
    public final String source;
    public boolean finished;
    public long startedAtMs;

    public BluetoothDeviceState(String address, String source, boolean finished) {
        this.address = address;
        this.source = source;
        this.finished = finished;
    }
}
