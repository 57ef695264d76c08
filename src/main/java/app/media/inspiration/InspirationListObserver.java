/*
 * Routes several LiveData streams of InspirationListActivity through one Observer class, with the
 * type index given at construction choosing the branch that onChanged runs. Each branch casts the
 * incoming value to the type its stream carries and writes it into the activity's listViewModel
 * fields, its animation view, its list adapter or a dialog. A true generation result starts the
 * animation and calls queryInspirationTask, and a list update calls it again, while a false result
 * shows the failure state instead. All branches share only the activity passed in, so the observer
 * acts on whatever state that activity holds at the moment of the change.
 */
package app.media.inspiration;

import app.binding3.DataBindingUtil;
import app.databinding.ActionButtonBinding;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Observer;

import app.aihistory.DialogDismissListener;

import com.airbnb.lottie.LottieAnimationView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.media.inspiration.ui.InspirationListActivity;

import java.util.List;

import view.BaseListAdapter;

public final class InspirationListObserver implements Observer {
    /**
     * Selects the onChanged branch; it has to match the stream this observer is attached to,
     * because each branch casts the argument to a different type.
     */
    public final int type;
    public final InspirationListActivity activity;

    public InspirationListObserver(InspirationListActivity inspirationListActivity, int index) {
        type = index;
        activity = inspirationListActivity;
    }

    /**
     * Every branch ends in a return, so exactly one branch runs per change.
     */
    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object argument) {
        // Starts as true, meaning empty, and is cleared only in the list branch when the list has
        // at least one item.
        boolean z = true;
        InspirationListActivity activity = this.activity;
        switch (this.type) {
            case 0:
                Boolean result = (Boolean) argument;
                activity.listViewModel.isGenerating.set(result);
                // On false the generating flag has just been set to false, so only the failure is
                // shown; no status text, animation or query is started.
                if (!result) {
                    activity.showTaskFailure();
                    return;
                }
                // On true the status text and animation are set up before the query is issued.
                activity.listViewModel.statusText.set(activity.getString(R.string.inspiration_generating));
                LottieAnimationView anim = activity.binding.animationView;
                anim.playAnimation();
                activity.queryInspirationTask();
                return;
            case 1:
                String path = (String) argument;
                activity.listViewModel.status.set(path);
                return;
            case 2:
                Integer code = (Integer) argument;
                int i = InspirationListActivity.DEFAULT_INDEX;
                activity.getClass();
                // Only code 429 opens the dialog and clears the pending task; any other code
                // returns without changing anything.
                if (code.intValue() == 429) {
                    Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.action_button_2);
                    LayoutInflater from = LayoutInflater.from(activity);
                    int i2 = ActionButtonBinding.flagNone;
                    ActionButtonBinding binding = (ActionButtonBinding) DataBindingUtil.inflate(from, R.layout.action_button_2, null, false);
                    dialog.setContentView(binding.getRoot());
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setBackgroundDrawableResource(R.color.window_background_dim);
                        WindowManager.LayoutParams params = window.getAttributes();
                        // The dialog is centered
                        // and sized to its content.
                        params.gravity = Gravity.CENTER;
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(params);
                    }
                    binding.button.setOnClickListener(new DialogDismissListener(dialog, 1));
                    // Taps outside the dialog don't cancel it, which leaves its button listener as
                    // the way out from within the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // The task is cleared after the dialog is shown, in the same call.
                    activity.clearInspirationTask();
                    return;
                }
                return;
            case 3:
                Integer progress = (Integer) argument;
                int i3 = InspirationListActivity.DEFAULT_INDEX;
                activity.getClass();
                // Caps progress at 100, so 130 is shown as 100, while values below 100, negatives
                // included, pass through unchanged.
                int p = Math.min(progress.intValue(), 100);
                activity.listViewModel.progress.set(p);
                return;
            case 4:
                Boolean state = (Boolean) argument;
                int i4 = InspirationListActivity.DEFAULT_INDEX;
                activity.getClass();
                // Only true clears the loading flag; false leaves isLoading as it was.
                if (state.booleanValue()) {
                    activity.listViewModel.isLoading.set(Boolean.FALSE);
                    return;
                }
                return;
            default:
                // Any type other than 0 to 4 lands here and expects a list.
                List items = (List) argument;
                int i5 = InspirationListActivity.DEFAULT_INDEX;
                // The query is issued before the list is applied, whether or not the list is
                // empty.
                activity.queryInspirationTask();
                // A null list and an empty list are treated alike: the adapter switches to its
                // empty state and isEmpty becomes true, yet submitList still receives that null or
                // empty list.
                if (items != null && !items.isEmpty()) {
                    z = false;
                }
                BaseListAdapter baseListAdapter = activity.stateLayoutHelper;
                baseListAdapter.setUseEmpty(z);
                activity.listViewModel.isEmpty.set(z);
                baseListAdapter.submitList(items, null);
                return;
        }
    }
}
