/*
 * Cleans up after a translation start whose outcome is uncertain. Mode 0 acts only on failure: if
 * the machine is still in this generation's user-stop drain, it sends a stop with a mode 1
 * instance. Any other mode confirms the stop on success. On failure it queries the device state
 * and lets StopStateCheckCallback judge the answer, using a PendingCommand that has no callback.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.avi.util.CommonHelpers;
import app.command.CommandId;
import app.translation2.CommandCallbackAdapter;

public final class StartCleanupCallback implements CRPCommandCallback {
    public final int mode;
    public final TranslationStateMachine machine;
    public final int generation;

    public StartCleanupCallback(TranslationStateMachine machine, int generation, int mode) {
        this.mode = mode;
        this.machine = machine;
        this.generation = generation;
    }

    private final void releaseA() {}

    @Override
    public void onSuccess() {
        switch (mode) {
            default:
                // confirmStop does nothing unless the machine is still draining at this
                // generation, so a late answer cannot end a newer drain.
                TranslationStateMachine.confirmStop(machine, generation, "START_TRANSLATION_FAILURE_CLEANUP");
                return;
            case 0:
                return;
        }
    }

    @Override
    public void onFailure(int errorCode) {
        switch (mode) {
            case 0: {
                TranslationStateMachine machine = this.machine;
                int generation = this.generation;
                if (machine.isDraining(generation)) {
                    CommonHelpers.logDebug("bk translation start result uncertain; stop remote stream");
                    machine.host.getCommandDispatcher().stopTranslation(
                            new StartCleanupCallback(machine, generation, 1));
                    return;
                }
                return;
            }
            default: {
                {
                    CommonHelpers.logError(("bk translation cleanup stop failed: " + errorCode));
                    TranslationStateMachine machine = this.machine;
                    // With a null callback, addPending never queues this command and its succeed
                    // or failWith reach no caller; it only carries the stopConfirmed flag through
                    // the state check.
                    PendingCommand pending = new PendingCommand(machine, null);
                    BkCommandSender commandDispatcher = machine.host.getCommandDispatcher();
                    StopStateCheckCallback stateCallback =
                            new StopStateCheckCallback(generation, pending, machine);
                    CommandCallbackAdapter queryCallback =
                            new CommandCallbackAdapter(9, pending, machine);
                    commandDispatcher.sendCommand(
                            CommandId.QUERY_TRANSLATION_STATE, null, queryCallback, stateCallback);
                    return;
                }
            }
        }
    }
}
