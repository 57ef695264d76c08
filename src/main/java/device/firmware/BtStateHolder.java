package device.firmware;

/**
 * Holds one shared Bluetooth-state callback, created when this class is first loaded.
 */
public abstract class BtStateHolder {
    public static final DeviceBtStateCallback callback = new DeviceBtStateCallback();
}
