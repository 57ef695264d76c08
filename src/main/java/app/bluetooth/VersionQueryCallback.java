/*
 * Starts a round of version queries on the glasses. Under the update checker's lock it raises the
 * generation, resets the pending list to the two firmware types and resets the request flags, then
 * builds a device callback tagged with that generation, the saved device address and the BLE
 * session id. An audio callback is built the same way under a second lock. Five device version
 * queries then share the one device callback. The audio version is asked of the controller when
 * connected; otherwise the audio callback gets an empty string at once.
 */
package app.bluetooth;

import app.binding.AuthClock;
import app.binding.BleSessionHolder;
import app.binding.DeviceCache;
import app.log.AppLog;

import device.firmware.AudioVersionCallback;
import device.firmware.DeviceVersionCallback;
import device.firmware.FirmwareUpdateChecker;

import com.dravelio.glasses.conn.protos.VersionInfo;

public final class VersionQueryCallback implements Callable2 {
    /**
     * Supplies the update checker, the runtime's command dispatcher and the controller used below.
     */
    public final AiModule owner;

    public VersionQueryCallback(AiModule connectionRegistry) {
        this.owner = connectionRegistry;
    }

    @Override
    public void call() {
        final DeviceVersionCallback deviceVersionCallback;
        final AudioVersionCallback audioVersionCallback;
        FirmwareUpdateChecker firmwareUpdateChecker = this.owner.updateChecker;
        String deviceId = DeviceCache.getPref("device_address");
        AuthClock bleSessionHolder = BleSessionHolder.manager;
        long sessionId = bleSessionHolder.bleSessionId();
        synchronized (firmwareUpdateChecker) {
            // Raising the count under the lock gives each round its own number; for example, 4
            // becomes 5.
            int generation = firmwareUpdateChecker.activeGeneration + 1;
            firmwareUpdateChecker.activeGeneration = generation;
            // Only the two firmware types are listed as pending, though five types are queried
            // below.
            firmwareUpdateChecker.pendingVersionTypes.clear();
            firmwareUpdateChecker.pendingVersionTypes.add(VersionInfo.VersionType.VerFirmware);
            firmwareUpdateChecker.pendingVersionTypes.add(VersionInfo.VersionType.VerFirmware1);
            firmwareUpdateChecker.pendingRequest = true;
            firmwareUpdateChecker.requestSent = false;
            firmwareUpdateChecker.connected = false;
            AppLog.logMessage("DeviceVersionCallback beginQuery, generation=" + generation + ", bleSessionId=" + sessionId + ", targetQueryList=" + firmwareUpdateChecker.pendingVersionTypes);
            deviceVersionCallback = new DeviceVersionCallback(firmwareUpdateChecker, generation, deviceId, sessionId);
        }
        FirmwareUpdateChecker firmwareUpdateChecker2 = this.owner.updateChecker;
        String deviceId2 = DeviceCache.getPref("device_address");
        long audioSessionId = bleSessionHolder.bleSessionId();
        synchronized (firmwareUpdateChecker2) {
            // Reads the generation again under the lock, so the callback carries the value current
            // now, normally the one set above.
            audioVersionCallback = new AudioVersionCallback(firmwareUpdateChecker2, firmwareUpdateChecker2.activeGeneration, deviceId2, audioSessionId);
        }
        this.owner.runtime.getCommandDispatcher().queryDeviceVersion(VersionInfo.VersionType.VerFirmware, deviceVersionCallback);
        this.owner.runtime.getCommandDispatcher().queryDeviceVersion(VersionInfo.VersionType.VerFirmware1, deviceVersionCallback);
        this.owner.runtime.getCommandDispatcher().queryDeviceVersion(VersionInfo.VersionType.VerGithash, deviceVersionCallback);
        this.owner.runtime.getCommandDispatcher().queryDeviceVersion(VersionInfo.VersionType.VerTpCheckSum, deviceVersionCallback);
        this.owner.runtime.getCommandDispatcher().queryDeviceVersion(VersionInfo.VersionType.VerSnNumber, deviceVersionCallback);
        AiModule fgsDelegate = this.owner;
        fgsDelegate.getClass();
        // Read once, so exactly one of the two branches below runs.
        boolean isConnected = bleSessionHolder.isConnected();
        if (isConnected) {
            // The link's controller asks it (MY glasses, which have no such query, answer it at once).
            fgsDelegate.controller.queryAudioVersion(audioVersionCallback);
        }
        if (!isConnected) {
            // Completes the audio callback at once instead of waiting for a reply.
            audioVersionCallback.onAudioVersion("");
        }
    }
}
