/*
 * Settles a stop request from the device's reported translation state after the stop command
 * failed. While the machine is still in this generation's user-stop drain, a running translation
 * gets one retry through DispatchingCallback kind 0, and an idle one confirms the stop. Otherwise
 * completeIfReady decides the outcome.
 */
package app.binding2;

import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationStatePayload;

import app.avi.util.CommonHelpers;

public final class StopStateCheckCallback implements BkTranslationStatePayload.ResultCallback {
    public final TranslationStateMachine machine;

    public final int generation;

    public final PendingCommand pending;

    public StopStateCheckCallback(int generation, PendingCommand pendingCommand, TranslationStateMachine machine) {
        this.machine = machine;
        this.generation = generation;
        this.pending = pendingCommand;
    }

    @Override
    public void onResult(BkTranslationStatePayload bkTranslationStatePayload) {
        TranslationStateMachine machine = this.machine;
        int generation = this.generation;
        if (machine.isDraining(generation)) {
            PendingCommand pendingCommand = this.pending;
            if (bkTranslationStatePayload.isRunning()) {
                CommonHelpers.logDebug("bk translation still running after stop failure; retry stop");
                machine.host.getCommandDispatcher().stopTranslation(new DispatchingCallback(this, 0));
                return;
            }
            Object lock = machine.lock;
            synchronized (lock) {
                // Set before confirmStop so later completeIfReady calls treat the stop as done;
                // the command succeeds even when confirmStop returns false.
                pendingCommand.stopConfirmed = true;
            }
            TranslationStateMachine.confirmStop(machine, generation, "STOP_TRANSLATION_STATE_IDLE");
            pendingCommand.succeed();
            return;
        }
        if (!TranslationStateMachine.completeIfReady(machine, this.pending)) {
            // The drain ended before this answer arrived, so the caller succeeds only in AI chat
            // or a confirmed NONE, and otherwise fails with 9.
            this.pending.failWith(9);
        }
    }
}
