package dialogue;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;

import app.log.AppLog;
import app.simultaneous.SimultaneousCommandCallback;
import app.simultaneous.FlaggedCommandCallback;
import app.simultaneous.SimultaneousFragment;
import app.simultaneous.SimultaneousPresenter;
import app.callback.DispatchTask;
import app.debug.actions.HelpWebViewClient;
import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.translation.dialogue.ui.DialogueStartFragment;
import com.dravelio.glasses.audio.translation.simultaneous.activity.StartInterpretationActivity;
import com.dravelio.glasses.audio.translation.waveguide.ui.TranslationStartFragment;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchActivity;
import com.dravelio.glasses.device.navigation.ui.NavigationSearchHolder;
import com.dravelio.glasses.home.media.videobuilder.NetworkStateCallback;
import com.dravelio.glasses.home.setting.RemoveDeviceActivity;
import translation2.TranslationSessionController;

/**
 * One Runnable type for several screens' deferred actions, selected by kind: 0, 1 and 16 retry a
 * start once its conflict check has passed, 4 swaps the route's two ends, 5 reports the help
 * page's injection state after it finished, 6 ends the unpair wait, 9 scrolls a text container to
 * its end, 10 resumes the interpretation screen after its pause, 11 takes a started interpretation, 13 acts on a
 * lost network.
 */
public final class Runnable_Reload implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public Runnable_Reload(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = false;
    }

    /** The interpretation start's success, with the start flag its callback holds. */
    public Runnable_Reload(FlaggedCommandCallback callback, boolean enabled) {
        this.kind = 11;
        this.target = callback;
        this.flag = enabled;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((DialogueStartFragment) this.target).startDialogue();
                return;
            case 1:
                ((StartInterpretationActivity) this.target).startTranslation();
                return;
            case 4: {
                // The two inputs trade places: the origin becomes the destination and back.
                NavigationSearchActivity.SearchCallbacks inputs = ((NavigationSearchHolder) this.target).activity.viewModel;
                Object origin = inputs.primaryInput.mValue;
                inputs.primaryInput.set(inputs.secondaryInput.mValue);
                inputs.secondaryInput.set(origin);
                return;
            }
            case 5: {
                com.dravelio.glasses.home.setting.HelpActivity activity = ((HelpWebViewClient) this.target).activity;
                AppLog.logMessage("after page finished, activity=" + System.identityHashCode(activity) + ", load=" + activity.loadCount
                        + ", injectionRequested=" + activity.injectionRequested + ", injectionCallbacks=" + activity.injectionCallbacks);
                return;
            }
            case 6: {
                // No unpair result came in time: the screen offers a retry, as after a failure.
                RemoveDeviceActivity activity = (RemoveDeviceActivity) this.target;
                activity.isUnpairing = true;
                activity.showRetryState();
                return;
            }
            case 9: {
                // Runs after the new text is laid out, so the container shows the text's end.
                View container = (View) this.target;
                if (container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0) {
                    View child = ((ViewGroup) container).getChildAt(0);
                    container.scrollTo(0, Math.max(0, child.getHeight() - container.getHeight()));
                }
                return;
            }
            case 10: {
                // The glasses took the pause: the screen takes updates again.
                ((SimultaneousCommandCallback) this.target).fragment.resumeUpdates();
                return;
            }
            case 11: {
                // The glasses took the start: the session runs (its translation in the sheet's
                // two languages), the timer counts, the pause image shows and a pause or stop may be sent.
                SimultaneousFragment fragment = ((FlaggedCommandCallback) this.target).fragment;
                AppLog.logMessage("startSimultaneousInterpretation onSuccess, start=" + this.flag);
                fragment.isActive = false;
                fragment.isStopPending = true;
                fragment.setAudioActive(true);
                fragment.binding.iconView.setImageResource(R.drawable.ic_simultaneous_pause);
                fragment.updateButtonState();
                SimultaneousPresenter presenter = fragment.viewModel;
                presenter.execute(new DispatchTask(presenter, fragment.getSourceLanguageCode(), fragment.getTargetLanguageCode(), 21));
                return;
            }
            case 13: {
                // Half a second after a loss, a translation without any internet network left
                // is stopped.
                TranslationSessionController session = (TranslationSessionController) ((NetworkStateCallback) this.target).target;
                ConnectivityManager manager = session.connectivityManager;
                Network active = manager == null ? null : manager.getActiveNetwork();
                NetworkCapabilities capabilities = active == null ? null : manager.getNetworkCapabilities(active);
                if (session.isTranslating() && (capabilities == null
                        || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))) {
                    AppLog.logMessage("TranslationRequester, network lost, stop");
                    session.stop(false);
                }
                return;
            }
            default:
                ((TranslationStartFragment) this.target).startTranslation();
                return;
        }
    }
}
