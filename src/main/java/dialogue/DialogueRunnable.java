/*
 * Runnable for DialogueFragment steps chosen by id. Id 0 navigates up, id 2 calls
 * startTranslation(true), and id 1 passes an id-2 task to AppUtils.runWithFlagSet. Any other id
 * queues a LutFallbackTask with an id-1 task as the follow-up, so the chain default, 1, 2 ends in
 * startTranslation(true).
 */
package dialogue;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;

import app.util.AppUtils;

import fallback.LutFallbackTask;

public final /* synthetic */ class DialogueRunnable
        implements Runnable {
    public final /* synthetic */ int id;

    public final /* synthetic */ DialogueFragment fragment;

    public /* synthetic */ DialogueRunnable(DialogueFragment dialogueFragment, int
            n) {
        this.id = n;
        this.fragment = dialogueFragment;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                this.fragment.getNavController().navigateUp();
                return;
            }
            case 1: {
                DialogueFragment dialogueFragment = this.fragment;
                AppUtils.runWithFlagSet(new DialogueRunnable(dialogueFragment, 2));
                return;
            }
            case 2: {
                this.fragment.startTranslation(true);
                return;
            }
            default: {
                DialogueFragment dialogueFragment = this.fragment;
                LutFallbackTask fallbackTask = new LutFallbackTask(dialogueFragment, 5);
                DialogueRunnable nextTask = new DialogueRunnable(dialogueFragment, 1);
                dialogueFragment.taskQueue.scheduleRelease(fallbackTask, nextTask);
                return;
            }
        }
    }
}
