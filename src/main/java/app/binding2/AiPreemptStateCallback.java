/*
 * Decides how an AI preemption proceeds after its stop command failed, using the translation state
 * the device reports. An answer is dropped if the session is no longer BK, the link generation
 * changed, or the machine left the AI drain for this generation. An idle device completes the
 * preemption. A still-running translation gets one more stop, and DispatchingCallback kind 1 turns
 * that stop's result into preemptForAi or abortAiStart.
 */
package app.binding2;

import com.dravelio.glasses.conn.protocol.bk.payload.BkTranslationStatePayload;

import app.avi.util.CommonHelpers;
import app.command.DeviceSession;

public final class AiPreemptStateCallback implements BkTranslationStatePayload.ResultCallback {
    public final TranslationStateMachine machine;
    public final int generation;

    public final int currentGeneration;

    public final DeviceSession session;

    public AiPreemptStateCallback(int generation, int currentGeneration, DeviceSession deviceSession, TranslationStateMachine machine) {
        this.generation = generation;
        this.currentGeneration = currentGeneration;
        this.session = deviceSession;
        this.machine = machine;
    }

    @Override
    public void onResult(BkTranslationStatePayload bkTranslationStatePayload) {
        TranslationStateMachine machine = this.machine;
        int translationGen = this.generation;
        int currentGen = this.currentGeneration;
        boolean isBkSession = machine.host.isBkSession();
        Object lock = machine.lock;
        boolean draining = false;
        // isDrainingConfirmed takes no lock of its own, so it is read while holding the machine
        // lock. A non-BK session or a stale link generation leaves draining false and ends the
        // handling.
        if (isBkSession && machine.host.isCurrentGeneration(currentGen)) {
            synchronized (lock) {
                draining = machine.isDrainingConfirmed(translationGen);
            }
        }
        if (!draining) {
            return;
        }
        if (!bkTranslationStatePayload.isRunning()) {
            TranslationStateMachine machine2 = this.machine;
            int preemptGen = this.generation;
            DeviceSession deviceSession = this.session;
            TranslationStateMachine.preemptForAi(preemptGen, this.currentGeneration, deviceSession, machine2);
            return;
        }
        CommonHelpers.logDebug("bk translation still running before AI; retry stop");
        // A second stop is sent only while the AI drain for this generation is still current.
        this.machine.host.getCommandDispatcher().stopTranslation(new DispatchingCallback(this, 1));
    }
}
