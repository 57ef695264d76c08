/*
 * Routes the three outcomes of the record-permission request for one fragment: only onComplete2
 * reaches the fragment, calling startDialogue, while onEmpty and onPartial write a trace log and
 * leave the fragment untouched.
 */
package callbacks;

import app.keepalive.ListResultListener;
import app.log.AppLog;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;

import java.util.ArrayList;

/**
 * The dialogue start button's record-permission result: once the permission is granted the
 * dialogue starts; a refusal starts nothing.
 */
public final class StartCallback implements ListResultListener {
    public final DialogueStartFragment fragment;
    public final int kind;

    public StartCallback(DialogueStartFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onComplete2() {
        fragment.startDialogue();
    }

    @Override
    public final void onEmpty() {
        AppLog.logTrace("DialogueStartFragment, requestRecordPermission denied, no start");
    }

    /**
     * Neither list is read, so a partial result never starts the dialogue, however many
     * permissions were granted.
     */
    @Override
    public final void onPartial(ArrayList granted, ArrayList denied) {
        AppLog.logTrace("DialogueStartFragment, requestRecordPermission partly denied, no start");
    }
}
