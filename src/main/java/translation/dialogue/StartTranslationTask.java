/*
 * Starts translation on a given device for a DialogueRequester when run. The request is ignored
 * while CLOSED or STOPPING, when the same device is already starting, and when it is already
 * running unless this is a resume. Switching away from an active device keeps that device draining
 * for ten seconds. The requester then enters STARTING. The controller's gate either starts the
 * device at once when none is current, or hands a switch to a DialogueTask.
 */
package translation.dialogue;

import android.os.Handler;

import app.callback.DeviceCallbacks;
import app.log.AppLog;
import app.reminder.StateNames;
import app.trace.TraceLog;
import app.translation2.DialogueGate;
import app.translation2.DialogueTask;
import app.translation2.TranslationController;
import session.SessionState;

public final class StartTranslationTask implements Runnable {
    public final DialogueRequester requester;
    public final int deviceId;
    public final boolean isResume;

    public StartTranslationTask(DialogueRequester requester, int deviceId, boolean isResume) {
        this.requester = requester;
        this.deviceId = deviceId;
        this.isResume = isResume;
    }

    @Override
    public void run() {
        DialogueRequester requester = this.requester;
        int device = this.deviceId;
        boolean isResume = this.isResume;
        // A start that arrives while CLOSED or STOPPING is dropped, not queued.
        if (requester.state != SessionState.CLOSED && requester.state != SessionState.STOPPING) {
            SessionState state = requester.state;
            SessionState starting = SessionState.STARTING;
            if (state == starting && requester.targetDevice == device) {
                AppLog.logDebug("DialogueRequester", "startTranslation: device=" + StateNames.deviceSideName(device) + " already starting");
                return;
            }
            // A resume restarts the running device even though it is already active.
            if (requester.state == SessionState.RUNNING && requester.activeDevice == device && !isResume) {
                AppLog.logDebug("DialogueRequester", "startTranslation: device=" + StateNames.deviceSideName(device) + " already running");
                return;
            }
            // Example: device 1 is running when a start for device 2 arrives. Device 1 becomes
            // drainingDevice with its current ids, and drainTimeoutTask clears them after 10000 ms
            // unless device 1 reports started first.
            if (requester.activeDevice != 0 && requester.activeDevice != device) {
                // Keep accepting late results from the previous device for a while.
                requester.drainingDevice = requester.activeDevice;
                requester.drainingSessionId = requester.currentSessionId;
                requester.drainingSentenceId = requester.currentSentenceId;
                requester.resultsPending = false;
                requester.stopRequested = false;
                Handler handler = requester.handler;
                DelayedDialogueTask drainTimeoutTask = requester.drainTimeoutTask;
                // Removing the pending post first means a second switch restarts the ten seconds
                // instead of leaving two timers.
                handler.removeCallbacks(drainTimeoutTask);
                handler.postDelayed(drainTimeoutTask, 10000L);
                AppLog.logDebug("DialogueRequester", "startTranslation: keep draining results from device=" + StateNames.deviceSideName(requester.drainingDevice));
            }
            AppLog.logDebug("DialogueRequester", "startTranslation: targetDevice=" + StateNames.deviceSideName(device) + ", isResume=" + isResume);
            // targetDevice is set before STARTING is published, so start callbacks checked against
            // it match this device.
            requester.targetDevice = device;
            requester.setState(starting);
            TranslationController controller = requester.translationHelper;
            TraceLog.info("DialogueHelper", "startTranslation: " + StateNames.deviceSideName(device));
            // Device 0 means none, so an error is reported through the controller's callbacks when
            // they exist. This method itself leaves the state at STARTING.
            if (device == 0) {
                DeviceCallbacks callbacks = controller.callback;
                if (callbacks != null) {
                    callbacks.onDialogueError(0, "\u672a\u6307\u5b9a\u7ffb\u8bd1\u8bbe\u5907");
                    return;
                }
            } else {
                DialogueGate gate = controller.dialogueGate;
                DialogueTask switchTask;
                synchronized (gate.lock) {
                    if (gate.stopped) {
                        return;
                    }
                    // Records the latest wanted device before the pending check, even when a
                    // switch is already pending.
                    gate.pendingState = device;
                    if (gate.pending) {
                        return;
                    }
                    // gate.generation holds the current device. When it is 0, this device is
                    // claimed and started directly once the lock is released.
                    int currentDevice = gate.generation;
                    if (currentDevice == 0) {
                        gate.generation = device;
                        switchTask = null;
                    } else {
                        // Another device is active: switch over in a separate task.
                        gate.pending = true;
                        switchTask = new DialogueTask(gate, currentDevice, device, gate.token += 1L);
                        device = 0;
                    }
                }
                if (switchTask != null) {
                    switchTask.stopForSwitch();
                    return;
                }
                if (device != 0) {
                    // Called outside the gate lock.
                    gate.host.startTranslation(device);
                    return;
                }
            }
        }
    }
}
