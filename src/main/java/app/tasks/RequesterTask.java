package app.tasks;

import app.translation2.DialogueGate;
import translation.dialogue.DialogueRequester;

/**
 * Kind 8: a dialogue listener's event, run on the main thread only while the requester's session
 * is still the one the listener was made for (generation); a late event of an older session is
 * dropped.
 */
public final class RequesterTask implements Runnable {
    public final DialogueRequester requester;
    public final int generation;
    public final Runnable task;
    public final int kind;

    public RequesterTask(DialogueRequester requester, int generation, Runnable task, int kind) {
        this.requester = requester;
        this.generation = generation;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The dialogue gate's generation is the device whose translation is active.
        DialogueGate gate = requester.translationHelper.dialogueGate;
        int current;
        synchronized (gate.lock) {
            current = gate.generation;
        }
        if (current == generation) {
            task.run();
        }
    }
}
