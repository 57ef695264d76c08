/*
 * Routes a command's success or failure to one of several unrelated handlers, chosen by kind, with
 * target holding that handler's object. Kinds 0 and 1 continue the translation stop retries
 * started by StopStateCheckCallback and AiPreemptStateCallback. The other kinds act only on
 * failure, by logging or forwarding the error code.
 */
package app.binding2;

import com.dravelio.glasses.conn.callback.CRPCommandCallback;

import app.avi.util.CommonHelpers;
import app.binding.BindingCheckCallback;
import app.format.LogFormatter;
import app.reminder.ReminderTask;
import device.firmware.VoiceWakeUpCallback;

public final class DispatchingCallback implements CRPCommandCallback {
    /**
     * Kind fixes target's type: 0 StopStateCheckCallback, 1 AiPreemptStateCallback, 2 a String
     * name, 3 GuardedBindingModeCallback, 4 VoiceWakeUpCallback, 5 BindingCheckCallback, any other
     * DeviceLogUploader. A target of the wrong type throws ClassCastException at its cast.
     */
    public final int kind;
    public final Object target;
    @Override
    public void onSuccess() {
        // Only kinds 0 and 1 react to success.
        switch (kind) {
    case 0: {
        {
            final StopStateCheckCallback owner = (StopStateCheckCallback) target;
            final TranslationStateMachine machine = owner.machine;
            final PendingCommand pending = owner.pending;
            synchronized (machine.lock) {
                // Set before confirmStop so that, if completeIfReady runs instead, a machine
                // already back in NONE still counts this stop as done.
                pending.stopConfirmed = true;
            }
            if (TranslationStateMachine.confirmStop(owner.machine, owner.generation, "STOP_TRANSLATION_RETRY_CONFIRMED")) {
                owner.pending.succeed();
            } else if (!TranslationStateMachine.completeIfReady(owner.machine, owner.pending)) {
                // The retry worked, but the machine is in neither AI chat, an AI drain nor a
                // confirmed NONE, so the caller fails with 9.
                owner.pending.failWith(9);
            }
            return;
        }
    }
    case 1: {
        {
            final AiPreemptStateCallback owner = (AiPreemptStateCallback) target;
            final TranslationStateMachine machine = owner.machine;
            TranslationStateMachine.preemptForAi(owner.generation, owner.currentGeneration, owner.session, machine);
            return;
        }
    }
    default:
        return;
}
    }

    @Override
    public void onFailure(final int i) {
        switch (kind) {
    case 0: {
        {
            final StopStateCheckCallback owner = (StopStateCheckCallback) target;
            CommonHelpers.logError(("bk translation retry stop failed: " + i));
            final TranslationStateMachine machine = owner.machine;
            final PendingCommand pending = owner.pending;
            // completeIfReady can still succeed or park the command if AI chat or an AI drain took
            // over meanwhile; otherwise the retry's own code is reported.
            if (!TranslationStateMachine.completeIfReady(machine, pending)) {
                pending.failWith(i);
            }
            return;
        }
    }
    case 1: {
        {
            final AiPreemptStateCallback owner = (AiPreemptStateCallback) target;
            final TranslationStateMachine machine = owner.machine;
            TranslationStateMachine.abortAiStart(machine, owner.generation, owner.currentGeneration, i);
            return;
        }
    }
    case 2: {
        {
            final String name = (String) target;
            CommonHelpers.logDebug((name + " failed: " + i));
            return;
        }
    }
    case 3: {
        {
            final GuardedBindingModeCallback owner = (GuardedBindingModeCallback) target;
            owner.onFailure(i);
            return;
        }
    }
    case 4: {
        {
            LogFormatter.logWithInt(i, "query voice wake up failed: ");
            // Only error code 100 reaches onUnsupported; every other failure is just logged.
            if ((i == 100)) {
            final VoiceWakeUpCallback callback = (VoiceWakeUpCallback) target;
            callback.onUnsupported();
        }
            return;
        }
    }
    case 5: {
        {
            final BindingCheckCallback callback = (BindingCheckCallback) target;
            callback.onFailure(i);
            return;
        }
    }
    default:
        {
            final DeviceLogUploader owner = (DeviceLogUploader) target;
            // The failure code is handed to a ReminderTask run on the uploader's scheduler.
            owner.sessions.scheduler.execute(new ReminderTask(owner, owner.task, owner.sequence, owner.action, owner.stage, i));
            return;
        }
}
    }

    private final void releaseE() {}

    private final void releaseD() {}

    private final void releaseC() {}

    private final void releaseB() {}

    private final void releaseA() {}

    public DispatchingCallback(final Object obj, final int kind) {
        this.kind = kind;
        this.target = obj;
    }
}
