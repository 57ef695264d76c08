/*
 * Passes voice wake-up reports for one generation to the shared callbacks object. Kind 0 marks a
 * query reply and any other kind marks a notification. State reports go to a static update helper,
 * tagged with their source. Unsupported replies are checked against the current device under that
 * object's lock. Only a matching query reply records the lack of capability and publishes a
 * disabled state.
 */
package device.firmware;

import app.binding.DeviceCache;
import app.callback.DeviceCallbacks;
import app.log.AppLog;
import app.prefs2.PrefsHolder;
import com.dravelio.glasses.conn.callback.CRPVoiceWakeUpCallback;

public final class VoiceWakeUpCallback implements CRPVoiceWakeUpCallback {
    public final DeviceCallbacks voiceState;
    public final int generation;
    public final int kind;

    public VoiceWakeUpCallback(DeviceCallbacks voiceState, int generation, int kind) {
        this.kind = kind;
        this.voiceState = voiceState;
        this.generation = generation;
    }

    @Override
    public void onVoiceWakeUpState(boolean enabled) {
        // The source label is the only difference between the two branches; both pass the same
        // object, generation and flag.
        switch (kind) {
            case 0:
                DeviceCallbacks.updateVoiceWakeUp(voiceState, generation, enabled, "query");
                return;
            default:
                DeviceCallbacks.updateVoiceWakeUp(voiceState, generation, enabled, "notification");
                return;
        }
    }

    @Override
    public void onUnsupported() {
        switch (kind) {
            case 0:
                // Locking the callbacks object keeps the device match check and the capability
                // write together as one step.
                synchronized (voiceState) {
                    if (!voiceState.matchesCurrentDevice(generation)) {
                        voiceState.ignoreStale(generation, "query_unsupported");
                    } else {
                        AppLog.logInfoDefault("VoiceWakeUpCapability, supported=false, source=query"
                                + ", generation=" + generation);
                        // Re-caches the stored device address before writing the capability, so
                        // the cache points at that address.
                        DeviceCache.cacheDeviceAddress(DeviceCache.getPref("device_address"));
                        // Capability code 2 is stored, and state 3 with false is published, for a
                        // query that found the feature unsupported.
                        PrefsHolder.prefs.putInt(2, "device_ai_voice_wakeup_capability");
                        voiceState.publishState(3, false);
                    }
                }
                return;
            default:
                synchronized (voiceState) {
                    if (!voiceState.matchesCurrentDevice(generation)) {
                        voiceState.ignoreStale(generation, "notification_unsupported");
                    } else {
                        // An unsupported notification on the current device is only logged; no
                        // preference or state changes.
                        AppLog.logInfoDefault("VoiceWakeUpCapability, ignore notification without kws"
                                + ", generation=" + generation);
                    }
                }
                return;
        }
    }
}
