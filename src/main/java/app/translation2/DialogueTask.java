/*
 * Holds a token, a state and a type for one of two uses. Built from a string, owner holds a
 * trimmed upper-case tag that matchesTag compares. Built from a DialogueGate, its other methods
 * check the gate under its lock and then reset, commit or stop the switch, so those methods need
 * the gate form.
 */
package app.translation2;

import app.avi.util.CommonHelpers;
import app.device.net.TaggedHandler;
import app.reminder.StateNames;

import android.text.TextUtils;

import enums.ActionKind;

/** Either a normalized device tag or a dialogue switch tracked by a {@link DialogueGate}. */
public final class DialogueTask {
    public Object owner;
    public int state;
    public int token;
    public long type;

    public DialogueTask(int token, int state, String ownerId, long type) {
        this.type = type;
        // A null id becomes an empty tag, which matchesTag never matches.
        this.owner = ownerId == null ? "" : ownerId.trim().toUpperCase();
        this.token = token;
        this.state = state;
    }

    /**
     * token is checked against the gate's generation, and type against the gate's token.
     */
    public DialogueTask(DialogueGate owner, int token, int state, long type) {
        this.owner = owner;
        this.token = token;
        this.state = state;
        this.type = type;
    }

    /**
     * Builds str + i2 + str2 + i, and b2 only enlarges the initial capacity; for example (3, 12,
     * 4, "a", "b") gives "a12b3".
     */
    public static String joinParts(int i, int i2, byte b2, String str, String str2) {
        StringBuilder sb = new StringBuilder(String.valueOf(i2).length() + b2 + String.valueOf(i).length());
        sb.append(str).append(i2).append(str2).append(i);
        return sb.toString();
    }

    /**
     * Normalizes the argument the same way before comparing; an empty stored tag never matches.
     */
    public boolean matchesTag(String owner) {
        String mine = (String) this.owner;
        return !TextUtils.isEmpty(mine) && mine.equals(owner == null ? "" : owner.trim().toUpperCase());
    }

    /**
     * Clears the switch only if it still belongs to this task: not stopped, pending, and with the
     * same token and generation. Any queued state is dropped.
     */
    public void resetPending() {
        DialogueGate dialogueGate = (DialogueGate) this.owner;
        int i = this.token;
        long j = this.type;
        synchronized (dialogueGate.lock) {
            if (dialogueGate.stopped || !dialogueGate.pending || dialogueGate.token != j || dialogueGate.generation != i) {
                return;
            }
            dialogueGate.pending = false;
            dialogueGate.generation = 0;
            dialogueGate.pendingState = 0;
        }
    }

    /**
     * Uses the same check as resetPending. A queued non-zero pendingState becomes the new
     * generation and is started after the lock is released. For example, pendingState 2 sets
     * generation to 2 and then runs host.startTranslation(2).
     */
    public void commitPending() {
        DialogueGate dialogueGate = (DialogueGate) this.owner;
        int i = this.token;
        long j = this.type;
        int i2 = 0;
        synchronized (dialogueGate.lock) {
            if (dialogueGate.stopped || !dialogueGate.pending || dialogueGate.token != j || dialogueGate.generation != i) {
                return;
            }
            dialogueGate.pending = false;
            dialogueGate.generation = 0;
            int i3 = dialogueGate.pendingState;
            if (i3 != 0) {
                dialogueGate.generation = i3;
                i2 = i3;
            }
        }
        if (i2 != 0) {
            dialogueGate.host.startTranslation(i2);
        }
    }

    /**
     * Stops the manager for the current side before switching. ActionKind ordinal 0 stops the
     * glasses manager. Ordinal 1 stops phone TTS: target state 1 passes 2, state 2 passes 3, and
     * any other state passes 1 with the true flag. Other ordinals do nothing.
     */
    public void stopForSwitch() {
        TaggedHandler host2 = ((DialogueGate) this.owner).host;
        int i = this.token;
        int i2 = this.state;
        TranslationController controller = (TranslationController) host2.target;
        controller.getClass();
        CommonHelpers.logVerboseTagged("DialogueHelper", "stop manager before switch: " + StateNames.deviceSideName(i) + " -> " + StateNames.deviceSideName(i2));
        int kind = ActionKind.ordinal(i);
        if (kind != 0) {
            if (kind != 1) {
                return;
            }
            if (i2 == 1) {
                PhoneTranslationManager phoneManager = controller.phoneManager;
                synchronized (phoneManager) {
                    phoneManager.stopTts(this, 2, false, "PHONE switched to GLASSES");
                }
            } else if (i2 != 2) {
                PhoneTranslationManager phoneManager2 = controller.phoneManager;
                synchronized (phoneManager2) {
                    phoneManager2.stopTts(this, 1, true, "PHONE dialogue stopped");
                }
            } else {
                PhoneTranslationManager phoneManager3 = controller.phoneManager;
                synchronized (phoneManager3) {
                    phoneManager3.stopTts(this, 3, false, "PHONE translation restarted");
                }
            }
        } else {
            controller.state.stopTranslation(this);
        }
    }

    public DialogueTask() {
    }
}
