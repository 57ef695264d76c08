/*
 * Two-step Runnable that drives a ReleaseState held in the helper's payload. Step 0 logs the
 * enable success, clears pending work and posts a step-1 copy on the main handler after 1000 ms.
 * Step 1 drops that reference and continues the flow.
 */
package app.bt;

import preflight.ReleaseState;

import app.device.bk.CommandResultCallback;
import app.log.AppLog;

public final class DelayedEnableTask implements Runnable {
    public final CommandResultCallback helper;
    public final int step;
    public DelayedEnableTask(CommandResultCallback helper, int step) {
        this.step = step;
        this.helper = helper;
    }

    @Override
    public final void run() {
        switch (step) {
            case 0:
                ReleaseState state = (ReleaseState) helper.payload;
                AppLog.logDebug("BtPairingPreflightHelper", "event=enable_device_bt_success,delayMs=1000");
                state.clearPending();
                DelayedEnableTask delayed = new DelayedEnableTask(helper, 1);
                // The posted step is kept on the state until it runs, and step 1 resets the
                // reference to null.
                state.pendingTask = delayed;
                MainThreadRunner.mainHandler.postDelayed(delayed, 1000L);
                break;

            // Every step value other than 0 acts as the resume step.
            default:
                ReleaseState pending = (ReleaseState) helper.payload;
                pending.pendingTask = null;
                pending.continueFlow();
                break;
        }

    }
}
