/*
 * Declares the action button binding, which holds the layout's Button and has no variables.
 * inflate builds it from the action_button_2 layout and casts the result, and
 * ActionButtonBindingImpl supplies the behaviour.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class ActionButtonBinding extends ViewDataBinding {
    public static final int flagNone = 0;
    public final Button button;
    public ActionButtonBinding(DataBindingComponent component, View root_, Button button) {
        super(0, root_, component);
        this.button = button;
    }

    public static ActionButtonBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast works only when inflateInternal returns an ActionButtonBinding for this layout;
        // any other result throws ClassCastException.
        return (ActionButtonBinding) ViewDataBinding.inflateInternal(inflater, R.layout.action_button_2, null, false, null);
    }
}
