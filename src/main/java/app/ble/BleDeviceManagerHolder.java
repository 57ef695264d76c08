/*
 * Holds one shared BleDeviceManager, built when this holder class first loads.
 */
package app.ble;

public abstract class BleDeviceManagerHolder {
    static final BleDeviceManager INSTANCE = new BleDeviceManager();
}
