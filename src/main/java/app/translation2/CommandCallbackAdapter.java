/*
 * Routes CRP command results by mode. In mode 0 a glasses drain is finished, and then the
 * DialogueTask's pending switch is reset, committed or reported as failed. Mode 1 handles the
 * result of a translation start on a TranslationStateMachine. Any other mode handles a translation
 * stop whose state could not be confirmed, resolving a PendingCommand. Mode 1 and the
 * dialogue-gate checks compare captured values with current ones, so a late result for a
 * superseded command changes no state.
 */
package app.translation2;

import app.avi.util.CommonHelpers;
import app.binding2.BkCommandSender;
import app.binding2.CallbackRunner;
import app.binding2.PendingCommand;
import app.binding2.StartCleanupCallback;
import app.binding2.StartStateCheckCallback;
import app.binding2.SuccessNotifier;
import app.binding2.TranslationState;
import app.binding2.TranslationStateMachine;
import app.callback.DeviceCallbacks;
import app.command.CommandId;
import app.command.DeviceSession;
import app.reminder.StateNames;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

/** Bridges CRP callbacks to the state machine. */
public final class CommandCallbackAdapter implements CRPCommandCallback {
    /**
     * 0, 1 or any other value; selects the branch in both callbacks.
     */
    public final int mode;
    /**
     * Cast to GlassesTranslationManager in mode 0 and to TranslationStateMachine in every other
     * mode.
     */
    public final Object owner;
    /**
     * In mode 0 a DialogueTask or null; in mode 1 the caller's CRPCommandCallback; in any other
     * mode a PendingCommand.
     */
    public final Object target;
    /**
     * Generation captured when the command was sent; in the stop mode it is also the failure code
     * used when the reported code is 0.
     */
    public final int generation;

    /**
     * Arguments are (owner, generation, target, mode).
     */
    public CommandCallbackAdapter(Object obj, int i2, Object obj2, int i3) {
        this.mode = i3;
        this.owner = obj;
        this.generation = i2;
        this.target = obj2;
    }

    /**
     * Builds the stop-confirmation form, mode 2, with a PendingCommand as the target.
     */
    public CommandCallbackAdapter(int i, PendingCommand pendingCommand, TranslationStateMachine translationStateMachine) {
        this.mode = 2;
        this.owner = translationStateMachine;
        this.target = pendingCommand;
        this.generation = i;
    }

    private final void confirmStop() {
    }

    @Override
    public final void onFailure(int i) {
        switch (this.mode) {
            case 0:
                // The value finishDrain returns picks what follows. 2 resets the gate's pending
                // switch, 1 treats the switch as failed and reports it, and any other value does
                // nothing.
                int finishDrain = GlassesTranslationManager.finishDrain((GlassesTranslationManager) this.owner, this.generation);
                DialogueTask task = (DialogueTask) this.target;
                if (task != null) {
                    if (finishDrain == 2) {
                        task.resetPending();
                        return;
                    } else if (finishDrain != 1) {
                        return;
                    } else {
                        DialogueGate gate = (DialogueGate) task.owner;
                        int i2 = task.token;
                        long j = task.type;
                        synchronized (gate.lock) {
                            // The gate must not be stopped, must be pending, and must hold this
                            // task's token and generation; otherwise a newer switch owns it.
                            // Unlike resetPending, this path keeps the gate generation and drops
                            // only the queued state.
                            if (gate.stopped || !gate.pending || gate.token != j || gate.generation != i2) {
                                return;
                            }
                            gate.pending = false;
                            gate.pendingState = 0;
                        }
                        // Reporting happens after the lock is released; the message passed to
                        // onDialogueError ends with the failure code.
                        TranslationController controller = (TranslationController) gate.host.target;
                        controller.getClass();
                        CommonHelpers.logErrorTagged("DialogueHelper", "translation device switch failed, source=" + StateNames.deviceSideName(i2) + ", code=" + i);
                        DeviceCallbacks callback = controller.callback;
                        if (callback != null) {
                            callback.onDialogueError(i2, "\u505c\u6b62\u7ffb\u8bd1\u5931\u8d25: " + i);
                            return;
                        }
                        return;
                    }
                } else {
                    return;
                }
            // Start-command result. Under the lock, the machine changes only if it is still
            // TRANSLATION_STARTING with the same generation; otherwise i2 is set to -1 to mark the
            // result as stale.
            case 1:
                TranslationStateMachine translationStateMachine = (TranslationStateMachine) this.owner;
                int i2;
                synchronized (translationStateMachine.lock) {
                    TranslationStateMachine translationStateMachine2 = (TranslationStateMachine) this.owner;
                    if (translationStateMachine2.state == TranslationState.TRANSLATION_STARTING && (i2 = translationStateMachine2.generation) == this.generation) {
                        TranslationState translationState = TranslationState.NONE;
                        TranslationState translationState2 = TranslationState.CONFLICT_DRAINING;
                        // A non-negative code returns the machine to NONE, and a negative code
                        // leaves it in CONFLICT_DRAINING. In both cases the generation is bumped,
                        // so later results for this start are stale. For example, generation 4
                        // with code -2 gives CONFLICT_DRAINING and generation 5.
                        if (i >= 0) {
                            translationState2 = translationState;
                        }
                        translationStateMachine2.state = translationState2;
                        translationStateMachine2.drainPending = false;
                        i2++;
                        translationStateMachine2.generation = i2;
                    } else {
                        i2 = -1;
                    }
                }
                // Only a current failure with a negative code queries the device's translation
                // state, using callbacks bound to the new generation. The failure is then
                // forwarded to the caller's callback whether or not it was stale.
                if (i2 >= 0 && i < 0) {
                    BkCommandSender commandDispatcher = ((TranslationStateMachine) this.owner).host.getCommandDispatcher();
                    StartStateCheckCallback stateCheckCallback = new StartStateCheckCallback(translationStateMachine, i2);
                    StartCleanupCallback startCleanupCallback = new StartCleanupCallback(translationStateMachine, i2, 0);
                    commandDispatcher.getClass();
                    commandDispatcher.sendCommand(CommandId.QUERY_TRANSLATION_STATE, null, startCleanupCallback, stateCheckCallback);
                }
                ((TranslationStateMachine) this.owner).notifyFailure(i, (CRPCommandCallback) this.target);
                return;
            // Stop confirmation. If completeIfReady finishes the pending command, nothing more
            // happens. Otherwise the command fails with the reported code, or with the captured
            // generation value when the code is 0.
            default:
                CommonHelpers.logError("bk translation stop state unconfirmed: " + i);
                PendingCommand pendingCommand = (PendingCommand) this.target;
                if (TranslationStateMachine.completeIfReady((TranslationStateMachine) this.owner, pendingCommand)) {
                    return;
                }
                pendingCommand.failWith(i == 0 ? this.generation : i);
                return;
        }
    }

    @Override
    public final void onSuccess() {
        switch (this.mode) {
            case 0:
                // Same drain handling as in onFailure, except that a finishDrain result of 1
                // commits the switch, which may start translation for a queued state.
                int finishDrain = GlassesTranslationManager.finishDrain((GlassesTranslationManager) this.owner, this.generation);
                DialogueTask task = (DialogueTask) this.target;
                if (task != null) {
                    if (finishDrain == 2) {
                        task.resetPending();
                        return;
                    } else if (finishDrain != 1) {
                        return;
                    } else {
                        task.commitPending();
                        return;
                    }
                }
                return;
            // Host values are read before the lock is taken. A success moves TRANSLATION_STARTING
            // to TRANSLATION only when the generation still matches and the host reports ready.
            case 1:
                DeviceSession session = ((TranslationStateMachine) this.owner).host.getSession();
                int currentGeneration = ((TranslationStateMachine) this.owner).host.getCurrentGeneration();
                boolean ready = ((TranslationStateMachine) this.owner).host.isReady();
                TranslationStateMachine translationStateMachine;
                boolean z;
                synchronized (((TranslationStateMachine) this.owner).lock) {
                    translationStateMachine = (TranslationStateMachine) this.owner;
                    z = translationStateMachine.state == TranslationState.TRANSLATION_STARTING && translationStateMachine.generation == this.generation && ready;
                    if (z) {
                        translationStateMachine.state = TranslationState.TRANSLATION;
                    }
                }
                // For a stale or not-ready success, the device is told to stop translating and the
                // caller receives failure code 9.
                if (!z) {
                    translationStateMachine.host.getCommandDispatcher().stopTranslation(null);
                    ((TranslationStateMachine) this.owner).notifyFailure(9, (CRPCommandCallback) this.target);
                    return;
                }
                // For a current success, the stream session starts with the session and generation
                // read earlier, and the START_TRANSLATION event is emitted. Success is then
                // reported through the safe invoker if a callback was given.
                translationStateMachine.host.getBkStreamAdapter().startSession(session, currentGeneration, 3);
                ((TranslationStateMachine) this.owner).host.getBkEventDispatcher().onTranslationState("START_TRANSLATION", true);
                TranslationStateMachine stateMachine = (TranslationStateMachine) this.owner;
                CRPCommandCallback crpCommandCallback = (CRPCommandCallback) this.target;
                if (crpCommandCallback == null) {
                    stateMachine.getClass();
                } else {
                    CallbackRunner safeCallbackInvoker = stateMachine.host.getSafeCallbackInvoker();
                    SuccessNotifier successNotifier = new SuccessNotifier(0, crpCommandCallback);
                    safeCallbackInvoker.getClass();
                    CallbackRunner.runSafely(successNotifier, "bk translation success");
                }
                return;
            // A success in the stop-confirmation mode needs no action.
            default:
                return;
        }
    }
}
