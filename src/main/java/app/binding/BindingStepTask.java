/*
 * Carries one follow-up step of the binding flow, with the kind passed by the caller through the
 * five-argument constructor. The owner field is cast to the type each kind expects, so an owner
 * that does not match the kind throws ClassCastException. Kind 0 resends a confirm, kind 1 handles
 * a negotiation failure, kind 2 checks a reported pairing code, and kinds 3 and 4 handle failed
 * Request and Confirm commands. The four-argument constructor builds kind 5, which reaches the
 * default branch and reports passive OTA progress.
 */
package app.binding;

import app.log.AppLog;
import app.ota2.OtaProgressTracker;
import app.ota2.OtaRecoveryController;
import app.ota2.PassiveOtaListener;

import com.dravelio.glasses.conn.protos.BindingCtrl;

public final class BindingStepTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final String address;
    public final long sessionId;
    public final int code;

    public BindingStepTask(Object owner, String address, long sessionId, int code, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.address = address;
        this.sessionId = sessionId;
        this.code = code;
    }

    /**
     * This overload takes sessionId before address and has no kind parameter, which separates it
     * from the general constructor.
     */
    public BindingStepTask(PassiveOtaListener listener, long sessionId, String address, int code) {
        this.kind = 5;
        this.owner = listener;
        this.sessionId = sessionId;
        this.address = address;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    BindingSession session = (BindingSession) owner;
                    // Kind 0 checks BkEventListener instead of isCurrentSession. It also needs
                    // codeWriting still set and state 2, so a retry scheduled before the write
                    // ended does nothing.
                    if (session.codeWriting && BkEventListener.INSTANCE.isActive(sessionId, address)
                            && session.state == 2) {
                        session.sendBindingConfirm(code, true);
                    }
                    return;
                }
            case 1:
                {
                    BindingSession session = ((BindingModeCallback) owner).session;
                    if (BindingSession.isCurrentSession(session, sessionId, address) && session.state == 3) {
                        AppLog.logWarnDefault("BindingConfirm negotiation failed code=" + code);
                        // shouldFallBack chooses between fallback and plain failure, the same
                        // choice BindingModeTask makes for a legacy answer.
                        if (session.shouldFallBack()) {
                            session.fallBack();
                        } else {
                            session.fail();
                        }
                    }
                    return;
                }
            case 2:
                {
                    BindingSession session = ((BindingPairingCodeCallback) owner).session;
                    if (BindingSession.isCurrentSession(session, sessionId, address)) {
                        int pairingCode = session.pairingCode;
                        // The code counts as verified only when it equals the stored pairingCode,
                        // the mode is PhysicalConfirmFactoryReset and the code was not marked
                        // missing. A mismatch leaves codeVerified unchanged and does not clear it.
                        if (code == pairingCode
                                && session.bindingMode == BindingCtrl.BindingMode.PhysicalConfirmFactoryReset
                                && !session.pairingCodeMissing) {
                            session.codeVerified = true;
                        }
                    }
                    return;
                }
            case 3:
                {
                    BindingSession session = ((BindingCommandCallback) owner).session;
                    if (BindingSession.isCurrentSession(session, sessionId, address)) {
                        int state = session.state;
                        // A failed Request is handled in state 4 as well as 5, because the failure
                        // can arrive before state 5 is published.
                        if (state == 5 || state == 4) {
                            AppLog.logWarnDefault("BindingConfirm request failed code=" + code);
                            session.fail();
                        }
                    }
                    return;
                }
            case 4:
                {
                    BindingSession session = ((BindingCommandCallback) owner).session;
                    // A failed Confirm is handled only in state 9, the state BindingCtrlTask
                    // publishes before sending it.
                    if (BindingSession.isCurrentSession(session, sessionId, address) && session.state == 9) {
                        AppLog.logWarnDefault("BindingConfirm confirm failed code=" + code);
                        session.fail();
                    }
                    return;
                }
            default:
                {
                    OtaRecoveryController controller = ((PassiveOtaListener) owner).owner;
                    // Progress is posted with the controller's passiveGeneration and logged only
                    // if confirmPassive accepts this id and address.
                    if (controller.confirmPassive(sessionId, address)) {
                        OtaProgressTracker.instance.postProgress(code, controller.passiveGeneration);
                        AppLog.logMessage("BK_OTA_RECOVERY event=passive_progress,requestId="
                                + sessionId + ",progress=" + code);
                    }
                    return;
                }
        }
    }
}
