/*
 * Handles the device's answer to the stop that preemptForAiChat sends when AI chat interrupts a
 * running translation. A confirmed stop goes straight to preemptForAi, which switches the machine
 * to AI chat. A failed stop instead asks the device for its translation state and leaves the
 * decision to AiPreemptStateCallback.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.elvevo.OtaCommandCallback;
import app.command.CommandId;
import app.command.DeviceSession;

public final class AiPreemptCallback implements CRPCommandCallback {
    public final TranslationStateMachine machine;
    /**
     * Machine generation captured when the AI drain began; the answer only counts while the
     * machine is still in that AI drain.
     */
    public final int generation;
    public final DeviceSession session;
    /**
     * Host link generation at preempt time; an answer arriving after the host moved to another
     * generation is ignored.
     */
    public final int currentGeneration;

    public AiPreemptCallback(int generation, int currentGeneration, DeviceSession deviceSession, TranslationStateMachine machine) {
        this.machine = machine;
        this.generation = generation;
        this.session = deviceSession;
        this.currentGeneration = currentGeneration;
    }

    @Override
    public void onSuccess() {
        TranslationStateMachine.preemptForAi(generation, currentGeneration, session, machine);
    }

    @Override
    public void onFailure(int errorCode) {
        TranslationStateMachine machine = this.machine;
        BkCommandSender commandDispatcher = machine.host.getCommandDispatcher();
        DeviceSession session = this.session;
        int generation = this.generation;
        int currentGeneration = this.currentGeneration;
        AiPreemptStateCallback stateCallback =
                new AiPreemptStateCallback(generation, currentGeneration, session, machine);
        OtaCommandCallback otaCallback =
                new OtaCommandCallback(generation, currentGeneration, 3, machine);
        commandDispatcher.sendCommand(
                CommandId.QUERY_TRANSLATION_STATE, null, otaCallback, stateCallback);
    }
}
