package app.bridge2;

public abstract class BtPairControllerRegistry {
    /**
     * The one classic Bluetooth bond manager of the process, created when this class loads.
     */
    public static final BluetoothBondManager manager = new BluetoothBondManager();
    public static final BluetoothBondManager instance = manager;
    public static final BluetoothBondManager INSTANCE = manager;
}
