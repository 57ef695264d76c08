/*
 * Holds one shared voice wake-up callbacks object, built with 5, created on first load.
 */
package device.firmware;

import app.callback.DeviceCallbacks;

public abstract class VoiceWakeUpHolder {
    public static final DeviceCallbacks callbacks = new DeviceCallbacks(5);
}
