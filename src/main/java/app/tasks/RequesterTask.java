package app.tasks;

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
        // The listener's generation is the requester's dialogue session it was made for
        // (DialogueFragment.initView bumps it for each page, onDestroy again); the dialogue gate's
        // generation is the active device, which the event's own task checks.
        if (requester.generation == generation) {
            task.run();
        }
    }
}
