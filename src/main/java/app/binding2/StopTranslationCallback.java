/*
 * Receives the device's answer to the stop sent by TranslationStateMachine.stopTranslation. If no
 * translation was active, the answer maps straight onto the pending command. If one was active,
 * success confirms the stop for the captured generation, and failure asks the device for its state
 * so StopStateCheckCallback can decide.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.command.CommandId;
import app.translation2.CommandCallbackAdapter;

public final class StopTranslationCallback implements CRPCommandCallback {
    public final TranslationStateMachine machine;

    /**
     * True only when stopTranslation found a translation running, starting or already in a
     * user-stop drain, and started a new drain.
     */
    public final boolean queryStateOnFailure;

    public final PendingCommand pending;

    /**
     * Generation after stopTranslation's increment, for example 5 when it was 4; confirmStop
     * accepts only that value and then moves it to 6.
     */
    public final int generation;

    public StopTranslationCallback(TranslationStateMachine machine, boolean queryStateOnFailure, PendingCommand pendingCommand, int generation) {
        this.machine = machine;
        this.queryStateOnFailure = queryStateOnFailure;
        this.pending = pendingCommand;
        this.generation = generation;
    }

    @Override
    public void onFailure(int errorCode) {
        PendingCommand pendingCommand = this.pending;
        if (this.queryStateOnFailure) {
            TranslationStateMachine machine = this.machine;
            BkCommandSender commandDispatcher = machine.host.getCommandDispatcher();
            StopStateCheckCallback stateCallback = new StopStateCheckCallback(generation, pendingCommand, machine);
            CommandCallbackAdapter queryCallback = new CommandCallbackAdapter(errorCode, pendingCommand, machine);
            commandDispatcher.sendCommand(CommandId.QUERY_TRANSLATION_STATE, null, queryCallback, stateCallback);
            return;
        }
        pendingCommand.failWith(errorCode);
    }

    @Override
    public void onSuccess() {
        if (queryStateOnFailure) {
            Object obj = machine.lock;
            synchronized (obj) {
                pending.stopConfirmed = true;
            }
            if (TranslationStateMachine.confirmStop(machine, generation, "STOP_TRANSLATION_CONFIRMED")) {
                pending.succeed();
                return;
            }
            // confirmStop missed because a newer stop, an AI preemption or a reset changed the
            // state; completeIfReady then parks, succeeds or rejects the command.
            if (!TranslationStateMachine.completeIfReady(machine, pending)) {
                pending.failWith(9);
                return;
            }
            return;
        }
        pending.succeed();
    }
}
