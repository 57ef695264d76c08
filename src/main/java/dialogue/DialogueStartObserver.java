/*
 * Observer that forwards a Boolean change to DialogueStartFragment, with the id choosing the
 * target. Id 0 calls onNetworkChanged, id 1 sets connectionReady, and any other id logs the value
 * and sets phoneCallState.
 */
package dialogue;

import androidx.lifecycle.Observer;

import app.log.AppLog;

import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;

public final /* synthetic */ class DialogueStartObserver
        implements Observer {
    public final /* synthetic */ int id;

    public final /* synthetic */ DialogueStartFragment fragment;

    public /* synthetic */ DialogueStartObserver(DialogueStartFragment dialogueStartFragment, int
            n) {
        this.id = n;
        this.fragment = dialogueStartFragment;
    }

    @Override
    public final void onChanged(Object object) {
        Boolean bl = (Boolean) object;
        switch (this.id) {
            case 0: {
                this.fragment.onNetworkChanged(bl);
                return;
            }
            case 1: {
                this.fragment.state.connectionReady.set(bl);
                return;
            }
            default: {
                DialogueStartFragment dialogueStartFragment = this.fragment;
                AppLog.logMessage("DialogueStartFragment inCall: " + bl);
                // Boolean.TRUE.equals turns a null value into false, whereas cases 0 and 1 pass
                // the Boolean on unchanged, null included.
                dialogueStartFragment.state.phoneCallState.set(Boolean.TRUE.equals(bl));
                return;
            }
        }
    }
}
