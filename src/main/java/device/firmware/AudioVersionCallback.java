/*
 * Takes the glasses' audio firmware version for one request and uses it only if the request is
 * still current. When it is, it stores the version, marks the checker as connected and asks the
 * checker for a firmware check on the same address.
 */
package device.firmware;

import app.binding.BleSessionHolder;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPAudioVersionCallback;

public final class AudioVersionCallback implements CRPAudioVersionCallback {
    public final FirmwareUpdateChecker audioState;
    public final int generation;
    public final String address;
    public final long sessionId;

    public AudioVersionCallback(FirmwareUpdateChecker audioState, int generation, String address, long sessionId) {
        this.audioState = audioState;
        this.generation = generation;
        this.address = address;
        this.sessionId = sessionId;
    }

    @Override
    public void onAudioVersion(String version) {
        // Locking the checker makes the generation check and the state updates one step, with no
        // interleaving from other callers of the same object.
        synchronized (audioState) {
            // A reply counts only if no newer request has replaced this one and the session is
            // still valid for the address; otherwise it is logged and dropped.
            if (generation != audioState.activeGeneration
                    || !BleSessionHolder.manager.isSessionValid(sessionId, address)) {
                AppLog.logMessage("Ignore stale audio version callback, generation=" + generation
                        + ", activeGeneration=" + audioState.activeGeneration
                        + ", bleSessionId=" + sessionId);
                return;
            }
            AppLog.logInfoDefault("AudioVersionCallback, version = " + version);
            PrefsHolder.prefs.putString("device_audio_firmware_version", version);
            // This flag is set before the firmware check is requested.
            audioState.connected = true;
            audioState.requestFirmwareCheck(address);
        }
    }
}
