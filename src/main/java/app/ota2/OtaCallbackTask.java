/*
 * Runs one PassiveOtaListener callback on the main thread, with the branch chosen by kind: 0
 * handles passive completion, 1 fails the passive resume as aborted, and any other value confirms
 * that progress started. Each branch works on the listener's owning controller and the shared
 * OtaProgressTracker singleton. The completion and confirm branches act only if the controller
 * still accepts the request id and device address captured when the listener was built.
 */
package app.ota2;

import app.log.AppLog;

public final class OtaCallbackTask implements Runnable {
    public final int kind;
    public final PassiveOtaListener owner;
    public final long requestId;
    public final String deviceAddress;

    public OtaCallbackTask(PassiveOtaListener owner, long requestId, String deviceAddress, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.requestId = requestId;
        this.deviceAddress = deviceAddress;
    }

    @Override
    public final void run() {
        // The kinds come from PassiveOtaListener: 0 from onCompleted, 1 from onAborted, 2 from
        // onProgressStarting.
        switch (kind) {
            case 0 -> {
                OtaRecoveryController controller = owner.owner;
                long requestId = this.requestId;
                String deviceAddress = this.deviceAddress;
                if (controller.isPassiveMatch(requestId, deviceAddress)) {
                    // A resume sets the generation to -1, so a tracker generation is allocated
                    // here before status 4 is reported against it.
                    if (controller.passiveGeneration <= 0L) {
                        controller.passiveGeneration = OtaProgressTracker.instance.nextGeneration(deviceAddress);
                    }
                    long generation = controller.passiveGeneration;
                    OtaProgressTracker.instance.updateStatus(4, generation);
                    controller.advanceStage(4, "ota_completed");
                    // Passive state is cleared before the follow-up starts, so later callbacks for
                    // this request fail isPassiveMatch and do nothing.
                    controller.clearPassiveState("completed");
                    controller.startFollowUp(deviceAddress);
                    AppLog.logMessage("BK_OTA_RECOVERY event=passive_completed,requestId=" + requestId);
                }
            }
            case 1 -> owner.owner.failPassive(requestId, deviceAddress, "aborted");
            default -> {
                OtaRecoveryController controller = owner.owner;
                long requestId = this.requestId;
                String deviceAddress = this.deviceAddress;
                // The tracker is marked completed only when the controller confirms this request;
                // otherwise the callback is dropped.
                if (controller.confirmPassive(requestId, deviceAddress)) {
                    OtaProgressTracker.instance.markCompleted(controller.passiveGeneration);
                }
            }
        }
    }
}
