/*
 * Runs one of three actions on a DialogueRequester, chosen by kind. Kind 0 asks it to stop with
 * reason user_stop. Kind 1 ends the drain of the previous device's results when the drain timer
 * fires. Any other kind finishes a stop that no device callback has finished in time.
 */
package translation.dialogue;

import app.log.AppLog;
import app.reminder.StateNames;
import session.SessionState;

public final class DelayedDialogueTask implements Runnable {
    public final DialogueRequester owner;
    public final int kind;

    public DelayedDialogueTask(DialogueRequester owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                this.owner.requestStop("user_stop");
                break;
            case 1:
                DialogueRequester requester = this.owner;
                // Acts only while a drain is still in progress. resetDrainState sets
                // drainingDevice back to 0, so a drain already ended by a start callback makes
                // this a no-op.
                if (requester.drainingDevice != 0) {
                    AppLog.logWarn(
                            "DialogueRequester",
                            "draining result timeout: device=" + StateNames.deviceSideName(requester.drainingDevice)
                                    + ", sessionId=" + requester.drainingSessionId
                                    + ", sentenceId=" + requester.drainingSentenceId);
                    requester.resetDrainState();
                }
                break;
            default:
                DialogueRequester requester2 = this.owner;
                // The requester posts this kind three seconds after requestStop. If a callback has
                // already moved the state out of STOPPING, nothing happens.
                if (requester2.state == SessionState.STOPPING) {
                    AppLog.logWarn("DialogueRequester", "stop translation callback timeout");
                    requester2.finishTranslation("stop_timeout");
                    return;
                }
                return;
        }
    }
}
