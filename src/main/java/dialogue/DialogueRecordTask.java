/*
 * Runnable that starts dialogue translation with a given recording flag. Any non-zero id wraps a
 * new id-0 task in AppUtils.runWithFlagSet. Id 0 then reads the panel state and posts a
 * StartTranslationTask to the session's main thread.
 */
package dialogue;

import app.util.AppUtils;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;

import translation.dialogue.DialogueRequester;
import translation.dialogue.StartTranslationTask;

public final /* synthetic */ class DialogueRecordTask
        implements Runnable {
    public final /* synthetic */ int id;
    public final /* synthetic */ boolean recording;

    public final /* synthetic */ DialogueFragment fragment;

    public /* synthetic */ DialogueRecordTask(DialogueFragment dialogueFragment, boolean
            bl, int n) {
        this.id = n;
        this.fragment = dialogueFragment;
        // The recording flag is passed unchanged into the id-0 task and from there into
        // StartTranslationTask.
        this.recording = bl;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                DialogueFragment dialogueFragment = this.fragment;
                DialogueRequester dialogueRequester = dialogueFragment.dialogueSession;
                // A null listCollapsed value counts as false, so direction is 1 only when it is
                // exactly TRUE and 2 otherwise, as in DialogueFragment.startTranslation.
                boolean phoneSide = Boolean.TRUE.equals(dialogueFragment.viewModel.listCollapsed.mValue);
                int direction = phoneSide ? 1 : 2;
                dialogueRequester.runOnMainThread(new StartTranslationTask(dialogueRequester, direction, this.recording));
                return;
            }
            default: {
                DialogueFragment dialogueFragment = this.fragment;
                // Builds a fresh id-0 task instead of running the start logic inline, so that
                // logic always goes through AppUtils.runWithFlagSet.
                AppUtils.runWithFlagSet(new DialogueRecordTask(dialogueFragment, this.recording, 0));
                return;
            }
        }
    }
}
