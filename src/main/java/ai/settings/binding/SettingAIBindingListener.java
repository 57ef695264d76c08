/*
 * Routes an observable's property-change callbacks to one of three behaviours chosen by kind at
 * construction. Kind 0 asks a SettingAIActivity to refresh AI timbre data, kind 1 forwards the
 * change to a ViewDataBinding held through a WeakListener, and any other kind rewrites the
 * selected-count label of a PrompterListActivity. addListener and removeListener attach this
 * object to an Observable or detach it, and setLifecycleOwner does nothing.
 */
package ai.settings.binding;

import androidx.lifecycle.LifecycleOwner;

import app.base.activity.LoaderBaseActivity;
import app.binding3.WeakListener;
import app.binding3.ObservableInt;

import androidx.databinding.Observable;
import app.binding3.ObservableReference;
import app.binding3.ViewDataBinding;
import app.log.AppLog;

import com.dravelio.glasses.R;
import com.dravelio.glasses.audio.zalvalix.ui.activity.PrompterListActivity;
import com.dravelio.glasses.home.ai.ui.SettingAIActivity;

import aievents.RequestAiTimbreEvent;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.ReferenceQueue;

public final class SettingAIBindingListener extends Observable.OnPropertyChangedCallback implements ObservableReference {
    /**
     * Selects the branch in onPropertyChanged: 0, 1, or anything else for the default branch.
     */
    public final int kind;
    /**
     * Its runtime type must match kind or the cast in onPropertyChanged throws ClassCastException:
     * SettingAIActivity for 0, WeakListener for 1, PrompterListActivity otherwise.
     */
    public final Object target;

    public SettingAIBindingListener(LoaderBaseActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
    public final void onPropertyChanged(Observable observedHolder, int propertyId) {
        switch (this.kind) {
            case 0:
                AppLog.logMessage("aiLanguageCode onPropertyChanged, start requestAiTimbre !");
                // The event is posted before the view model call, so subscribers are notified even
                // if that call throws.
                EventBus.getDefault().post(new RequestAiTimbreEvent());
                ((SettingAIActivity) this.target).timbreViewModel.requestAiTimbreInfo();
                break;
            case 1:
                WeakListener bindingListener = (WeakListener) this.target;
                ViewDataBinding binding = (ViewDataBinding) bindingListener.get();
                // A null binding means the weak reference was cleared, so the listener unregisters
                // itself; control then falls through to the break.
                if (binding == null) {
                    bindingListener.unregister();
                }
                // Bindings run at once only if the change came from the very observable this
                // listener tracks, no rebind is already pending, and onFieldChange reports that
                // the field change matters.
                if (binding != null && ((Observable) bindingListener.mTarget) == observedHolder && !binding.mPendingRebind && binding.onFieldChange(bindingListener.mLocalFieldId, propertyId, observedHolder)) {
                    binding.executePendingBindings();
                    return;
                }
                break;
            default:
                PrompterListActivity prompterListActivity = (PrompterListActivity) this.target;
                // Reads the current selectedCount each time, so the label always shows the latest
                // value as the single format argument.
                Object[] formatArgs = {((ObservableInt) prompterListActivity.viewModel.contentState.selectedCount).mValue};
                String string = prompterListActivity.getString(R.string.prompter_selected_count, formatArgs);
                // The count label is the layout's id-only TextView that no binding expression sets
                // (hintText, settings_view15).
                prompterListActivity.binding.hintText.setText(string);
                break;
        }
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner owner) {
    }

    @Override
    public void addListener(Object obj) {
        ((Observable) obj).addOnPropertyChangedCallback(this);
    }

    @Override
    public void removeListener(Object obj) {
        ((Observable) obj).removeOnPropertyChangedCallback(this);
    }

    /**
     * Binding-side constructor. It fixes kind to 1 and wraps the binding in a WeakListener that
     * points back to this object, passing the reference queue through.
     */
    public SettingAIBindingListener(ViewDataBinding binding, int localFieldId, ReferenceQueue referenceQueue) {
        this.kind = 1;
        this.target = new WeakListener(binding, localFieldId, this, referenceQueue);
    }
}
