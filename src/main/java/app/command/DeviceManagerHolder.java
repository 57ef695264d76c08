/*
 * Creates the single DeviceManager that DeviceManager.getInstance returns.
 */
package app.command;

public abstract class DeviceManagerHolder {
    static final  DeviceManager instance = new DeviceManager();
}
