/*
 * Runs one HomeFragment operation chosen by an action code, as a Runnable for the fragment's UI
 * handler; CaptureCallback posts codes 9 and 10 after a video or audio capture command succeeds.
 */
package app.home;

import app.binding.BleSessionHolder;
import app.bluetooth.BtConnectionRegistry;
import app.enhance.StateNames;
import app.log.AppLog;

// 按 action 分派到 HomeFragment 的对应操作
public final class ActionTask implements Runnable {
    public final HomeFragment fragment;
    public final int action;

    public ActionTask(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Codes outside 0 to 10 fall to the default, which opens the media picker just as code 4
        // does.
        switch (action) {
            case 0: fragment.resetPreview(); break;
            case 1: fragment.cancelCaptureCooldown(); break;
            // Acts only while an AR screenshot is pending: with the BLE session connected it
            // resets the connection and runs arCooldownTask 2000 ms later, otherwise it ends the
            // cooldown at once.
            case 2: if (fragment.arScreenshotPending) {
                if (BleSessionHolder.instance.isConnected()) {
                    BtConnectionRegistry.instance.resetConnection();
                    fragment.uiHandler.postDelayed(fragment.arCooldownTask, 2000);
                } else fragment.cancelCaptureCooldown();
            } break;
            case 3: {
                int captureAction = fragment.captureAction;
                // 1 is the value this case restores when the cooldown ends; if the action is
                // already 1, nothing is logged or refreshed, so repeated runs are harmless.
                if (captureAction != 1) {
                    AppLog.logDebug("HomeFragment", "capture action cooldown finish, action=".concat(
                            StateNames.getSourceName(captureAction)));
                    fragment.captureAction = 1;
                    fragment.refreshControlState();
                }
            } break;
            case 4: fragment.openMediaPicker(); break;
            case 5: fragment.startVideoRecording(); break;
            case 6: fragment.takePhoto(); break;
            case 7: fragment.startArScreenshot(); break;
            case 8: fragment.startAudioRecording(); break;
            case 9: fragment.scheduleHideTask(); break;
            case 10: fragment.scheduleHideTask(); break;
            default: fragment.openMediaPicker(); break;
        }
    }
}
