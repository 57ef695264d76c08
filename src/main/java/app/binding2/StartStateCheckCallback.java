/*
 * Reacts to a device state query made while a translation start is in doubt. An idle device
 * confirms the stop, and a running one is stopped again through StartCleanupCallback mode 1. Any
 * answer that arrives after the machine left this generation's user-stop drain is dropped.
 */
package app.binding2;

import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationStatePayload;

import app.avi.util.CommonHelpers;

public final class StartStateCheckCallback implements BkTranslationStatePayload.ResultCallback {
    public final TranslationStateMachine machine;
    public final int generation;

    public StartStateCheckCallback(TranslationStateMachine machine, int generation) {
        this.machine = machine;
        this.generation = generation;
    }

    @Override
    public void onResult(BkTranslationStatePayload bkTranslationStatePayload) {
        if (!machine.isDraining(generation)) {
            return;
        }
        if (!bkTranslationStatePayload.isRunning()) {
            TranslationStateMachine.confirmStop(machine, generation, "START_TRANSLATION_FAILURE_CLEANUP");
            return;
        }
        // isDraining takes the lock on each call, so the drain is checked again right before
        // another stop is sent.
        if (!machine.isDraining(generation)) {
            return;
        }
        CommonHelpers.logDebug("bk translation start result uncertain; stop remote stream");
        machine.host.getCommandDispatcher().stopTranslation(
                new StartCleanupCallback(machine, generation, 1));
    }
}
