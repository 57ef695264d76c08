/*
 * Reacts to observed values for a DialogueFragment, with the constructor's id choosing which value
 * an instance handles: call state, a stop signal, a request-sent flag, the saved session id, the
 * start result or network status. onChanged runs the matching branch, which shows an error dialog
 * or a toast, or navigates away once saving ends.
 */
package dialogue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.device.ToastUtils;
import app.log.AppLog;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueFragment;

import androidx.navigation.NavOptions;

public final /* synthetic */ class DialogueObserver
        implements Observer {
    /**
     * Selects the branch in onChanged; ids 0 through 4 have their own branches and any other id
     * gets the network-status branch.
     */
    public final /* synthetic */ int id;

    public final /* synthetic */ DialogueFragment fragment;

    public /* synthetic */ DialogueObserver(DialogueFragment dialogueFragment, int
            n) {
        this.id = n;
        this.fragment = dialogueFragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (this.id) {
            case 0: {
                Boolean bl = (Boolean) object;
                DialogueFragment dialogueFragment = this.fragment;
                AppLog.logMessage("onCallStateChanged inCall: " + bl);
                // Input is enabled with the negation of the in-call flag, so it is false while a
                // call is active.
                dialogueFragment.viewModel.inputEnabled.set(!bl);
                // Only entering a call shows the stopped dialog; leaving one just re-enables
                // input.
                if (!bl) return;
                dialogueFragment.showErrorDialog(dialogueFragment.getString(R.string.dialogue_stopped));
                return;
            }
            case 1: {
                boolean bl = (Boolean) object;
                DialogueFragment dialogueFragment = this.fragment;
                // A true value shows the same stopped dialog as case 0; false does nothing.
                if (!bl) return;
                dialogueFragment.showErrorDialog(dialogueFragment.getString(R.string.dialogue_stopped));
                return;
            }
            case 2: {
                Boolean bl = (Boolean) object;
                Fragment fragment = this.fragment;
                // Boolean.TRUE.equals makes a null or false value do nothing instead of unboxing
                // it.
                if (Boolean.TRUE.equals(bl)) {
                    ToastUtils.showToast(fragment.requireContext(), R.string.request_sent);
                    return;
                }
                return;
            }
            case 3: {
                boolean bl;
                Long sessionId = (Long) object;
                DialogueFragment dialogueFragment = this.fragment;
                // A session id counts as saved only when it is non-null and above -1 and the
                // activity is not destroyed; for example 0 passes, while -1 or a destroyed
                // activity falls back to navigateUp.
                if (sessionId == null || sessionId <= -1L || dialogueFragment.requireActivity().isDestroyed()) {
                    bl = false;
                } else {
                    AppLog.logInfoDefault("saveDialogueRecord success, sessionId = " + sessionId);
                    bl = true;
                }
                if (bl) {
                    // Popping up to dialogueFragment inclusively removes it from the back stack,
                    // so going back from the record screen does not reopen this fragment.
                    NavOptions navOptions = new NavOptions.Builder().setPopUpTo(R.id.dialogueFragment, true).build();
                    Bundle bundle = new Bundle();
                    bundle.putLong("sessionId", sessionId);
                    dialogueFragment.getNavController().navigate(R.id.action_dialogueFragment_to_dialogueRecordFragment, bundle, navOptions);
                    return;
                }
                dialogueFragment.getNavController().navigateUp();
                return;
            }
            case 4: {
                boolean bl = (Boolean) object;
                DialogueFragment dialogueFragment = this.fragment;
                // Only a false start result shows the start-failed dialog.
                if (bl) {
                    return;
                }
                dialogueFragment.showErrorDialog(dialogueFragment.getString(R.string.dialogue_start_failed));
                return;
            }
            default: {
                boolean bl = (Boolean) object;
                DialogueFragment dialogueFragment = this.fragment;
                // False shows the network error dialog; true is ignored.
                if (bl) return;
                dialogueFragment.showErrorDialog(dialogueFragment.getString(R.string.network_error));
                return;
            }
        }
    }
}
