/*
 * Applies one device callback to the DialogueRequester held as the callbacks' source. The kind
 * picks the event: 0 is a stopped voice, 1 a started translation, 2 a start error, and any other a
 * closed connection. Each branch first checks the requester's state against its target and active
 * devices. That way, callbacks from a device the session has moved away from, or that arrive
 * before the start completes, do not change the session.
 */
package translation.dialogue;

import app.callback.DeviceCallbacks;
import app.log.AppLog;
import app.reminder.StateNames;
import session.SessionState;

public final class DeviceCallbackTask implements Runnable {
    public final DeviceCallbacks owner;
    public final int deviceId;
    public final int kind;

    public DeviceCallbackTask(DeviceCallbacks owner, int deviceId, int type) {
        this.kind = type;
        this.owner = owner;
        this.deviceId = deviceId;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                DeviceCallbacks callbacks = this.owner;
                int device = this.deviceId;
                DialogueRequester requester = (DialogueRequester) callbacks.source;
                // While STARTING, a stopped callback is logged and dropped. After that, only the
                // active or target device can end the session.
                if (requester.state == SessionState.STARTING) {
                    AppLog.logDebug("DialogueRequester", "ignore pre-start stopped callback from device=" + StateNames.deviceSideName(device));
                } else if (device == requester.activeDevice || device == requester.targetDevice) {
                    requester.finishTranslation("voice_stopped");
                } else {
                    AppLog.logDebug("DialogueRequester", "ignore stopped callback for inactive device=" + StateNames.deviceSideName(device));
                }
                break;
            }
            case 1: {
                DeviceCallbacks callbacks = this.owner;
                int device = this.deviceId;
                DialogueRequester requester = (DialogueRequester) callbacks.source;
                // Accepts the start only for the device being started, and only while STARTING. If
                // that device was still draining, its drain is cancelled because it becomes the
                // active device again. The session and sentence ids are reset to null and -1
                // before RUNNING is published.
                if (requester.state != SessionState.STARTING || requester.targetDevice != device) {
                    AppLog.logWarn("DialogueRequester", "ignore started callback: device=" + StateNames.deviceSideName(device) + ", target=" + StateNames.deviceSideName(requester.targetDevice) + ", state=" + requester.state);
                } else {
                    if (device == requester.drainingDevice) {
                        requester.resetDrainState();
                    }
                    requester.activeDevice = device;
                    requester.currentSessionId = null;
                    requester.currentSentenceId = -1;
                    requester.setState(SessionState.RUNNING);
                }
                break;
            }
            case 2: {
                DeviceCallbacks callbacks = this.owner;
                int device = this.deviceId;
                DialogueRequester requester = (DialogueRequester) callbacks.source;
                // A start error ends the session only when it comes from the device being started
                // while STARTING. Any other error is dropped without logging.
                if (requester.state != SessionState.STARTING || requester.targetDevice != device) {
                } else {
                    requester.finishTranslation("start_error");
                }
                break;
            }
            default: {
                DeviceCallbacks callbacks = this.owner;
                int device = this.deviceId;
                DialogueRequester requester = (DialogueRequester) callbacks.source;
                // While STARTING, a close from any device but the target is ignored. Otherwise, a
                // close from the active or target device begins a stop rather than finishing at
                // once, so the three-second stop timeout still applies.
                if (requester.state == SessionState.STARTING && device != requester.targetDevice) {
                    AppLog.logDebug("DialogueRequester", "ignore connection close from previous device=" + StateNames.deviceSideName(device));
                } else if (device == requester.activeDevice || device == requester.targetDevice) {
                    requester.requestStop("connection_closed");
                }
                break;
            }
        }
    }
}
