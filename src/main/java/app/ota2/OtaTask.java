/*
 * Runs one recovery-controller job on the main thread, chosen by kind. Kind 0 resumes a passive
 * OTA on the glasses once BLE is connected and ready. Kind 1 expires the follow-up state when its
 * deadline has passed. Any other kind re-queries the firmware version while follow-up sits in
 * state 4. Each result is reported by advancing controller stages or posting an OtaStateEvent on
 * the default EventBus.
 */
package app.ota2;

import org.greenrobot.eventbus.EventBus;

import app.binding.AuthClock;
import app.binding.DeviceCache;
import app.binding.BleSessionHolder;

import android.os.SystemClock;

import app.bluetooth.AiModule;
import app.bluetooth.BtConnectionRegistry;

import app.ble.BleGatt;

import device.DeviceProtocolType;



import app.ota.stage.OtaStage;

import app.log.AppLog;

public final class OtaTask implements Runnable {
    public final int kind;
    public final OtaRecoveryController owner;

    public OtaTask(OtaRecoveryController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                resumePassiveOta(owner);
            }
            case 1 -> {
                OtaState state = owner.followUpState;
                int expiredState = 0;
                // Locks the same monitor as OtaState's synchronized methods, so the expiry check
                // and the reset to inactive happen as one step with respect to those methods.
                synchronized (state) {
                    if (state.timeoutDeadline > 0L && SystemClock.elapsedRealtime() >= state.timeoutDeadline) {
                        expiredState = state.state;
                        state.state = 1;
                        state.deviceAddress = "";
                        state.timeoutDeadline = 0L;
                    }
                }
                // expiredState stays 0 when no deadline is set or it has not passed yet, and then
                // nothing is logged or posted.
                if (expiredState != 0) {
                    // Logging and posting run outside the lock, and the event carries the state
                    // that existed before the reset.
                    AppLog.logTrace("BK OTA follow-up timeout, previousState=".concat(OtaStage.toString(expiredState)));
                    EventBus.getDefault().post(new OtaStateEvent(expiredState));
                }
            }
            default -> {
                OtaState state = owner.followUpState;
                // The fallback applies only while follow-up is in state 4, BLE is connected, and
                // the follow-up device matches the cached address.
                if (state.getState() == 4 && BleSessionHolder.manager.isConnected()
                        && state.isActiveFor(DeviceCache.getPref("device_address"))) {
                    AppLog.logMessage("BK OTA fresh firmware version callback pending, run fallback query");
                    if (!BtConnectionRegistry.manager.queryFirmwareVersion()) {
                        // The state is read before setIdle, so the posted event reports the state
                        // that was active when the query failed.
                        int expectedState = state.getState();
                        AppLog.logTrace("BK OTA fresh firmware fallback query not sent");
                        owner.setIdle();
                        EventBus.getDefault().post(new OtaStateEvent(expectedState));
                    }
                }
            }
        }
    }

    /**
     * Resumes a passive OTA for the stored recovery record once the cached device is connected and
     * the BLE module is ready. It runs at most once per BLE session id. Records that are terminal
     * or belong to this process, and stages other than 1 and 2, go straight to post-OTA recovery.
     * Stages 1 and 2 register a PassiveOtaListener on a BK connection.
     */
    private static void resumePassiveOta(OtaRecoveryController controller) {
        OtaRecoveryRecord record = controller.currentRecord;
        if (record == null) {
            return;
        }
        AuthClock bleSession = BleSessionHolder.manager;
        if (!bleSession.isConnected() || !record.matchesAddress(DeviceCache.getPref("device_address"))) {
            return;
        }
        AiModule bleProcessor = BtConnectionRegistry.manager;
        if (!bleProcessor.isReady()) {
            return;
        }
        long sessionId = bleSession.getSessionId();
        // A repeat call within the same BLE session returns here, so a session id triggers
        // recovery only once.
        if (controller.recoverySessionId == sessionId) {
            return;
        }
        controller.recoverySessionId = sessionId;
        int stage = record.stage;
        AppLog.logMessage("BK_OTA_RECOVERY event=ble_ready,stage=" + OtaRecoveryStore.stageName(stage)
                + ",bleSessionId=" + sessionId);
        if (record.isTerminalOrSameProcess(OtaRecoveryController.processInstanceId)) {
            controller.onPostOtaRecovery(sessionId, "terminal_or_same_process");
            return;
        }
        if (stage == 1 || stage == 2) {
            // The request id is a counter kept in lastActionMs: with lastActionMs at 41, this
            // request gets 42 and the next resume gets 43. Listener callbacks carry this id, and
            // isPassiveMatch checks it.
            long requestId = controller.lastActionMs + 1L;
            controller.lastActionMs = requestId;
            controller.passiveRequestId = requestId;
            controller.passiveTag = record.address;
            // -1 marks the generation as unassigned; the completion callback allocates one when
            // the value is at most 0.
            controller.passiveGeneration = -1L;
            controller.passiveActive = true;
            boolean accepted = false;
            // accepted stays false unless the BK rebind below succeeds.
            controller.passiveProgressStarted = false;
            bleProcessor.markOta("bk_ota_passive_resume");
            PassiveOtaListener listener = new PassiveOtaListener(controller, requestId, record.address);
            BleGatt connection = bleProcessor.gatt;
            // Only a BK-protocol GATT connection can take the listener; with any other connection,
            // or none, the request counts as rejected.
            if (connection != null && connection.getDeviceProtocolType() == DeviceProtocolType.DEVICE_BK) {
                accepted = bleProcessor.controller.rebindPassiveOtaListener(listener);
                app.format.LogFormatter.logFlag("DeviceCmdManager : resumeOta accepted=", accepted);
            } else {
                AppLog.logMessage("DeviceCmdManager : resumeOta rejected, BK connection unavailable");
            }
            AppLog.logMessage("BK_OTA_RECOVERY event=passive_resume_requested,accepted=" + accepted
                    + ",requestId=" + requestId + ",bleSessionId=" + sessionId);
            // The fallback runs only if this request is still the active passive one, so a
            // completion or abort handled in between is not overridden.
            if (!accepted && controller.isPassiveMatch(requestId, record.address)) {
                controller.advanceStage(3, "passive_resume_rejected");
                controller.clearPassiveState("request_rejected");
                controller.onPostOtaRecovery(sessionId, "passive_resume_rejected");
            }
            return;
        }
        // Any stage other than 1 or 2 skips the passive resume.
        controller.onPostOtaRecovery(sessionId, "terminal_or_same_process");
    }
}
