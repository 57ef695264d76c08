/*
 * Declares the views and the two data variables of the stabilize_base layout and leaves rebinding
 * to a subclass. inflate builds the layout with no parent and no binding component, then casts the
 * result to this type.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import com.airbnb.lottie.LottieAnimationView;

import app.ui.decoration.AudioState;
import com.dravelio.glasses.R;
import prompter.PrompterVm;

public abstract class StabilizeBaseBinding extends ViewDataBinding {
    public final TextView actionView;
    public final View divider;
    public final EditText inputOne;
    public final EditText inputTwo;
    public final ImageView iconView;
    public final LottieAnimationView animationView;
    public final FrameLayout containerLayout;
    public final TextView titleText;
    public final TextView subtitleText;
    /**
     * Unlike the views these are not final; StabilizeBinding assigns them in setVariable and reads
     * them in executeBindings.
     */
    public AudioState dataModel;
    public PrompterVm viewModel;

    public StabilizeBaseBinding(DataBindingComponent _bindingComponent, View _root
            , TextView actionView, View divider, EditText inputOne, EditText inputTwo, ImageView iconView
            , LottieAnimationView animationView, FrameLayout containerLayout, TextView titleText
            , TextView subtitleText) {
        // The count 4 matches the four observables, local ids 0 to 3, that StabilizeBinding
        // registers and dispatches in onFieldChange.
        super(4, _root, _bindingComponent);
        this.actionView = actionView;
        this.divider = divider;
        this.inputOne = inputOne;
        this.inputTwo = inputTwo;
        this.iconView = iconView;
        this.animationView = animationView;
        this.containerLayout = containerLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    public static StabilizeBaseBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The cast throws ClassCastException if inflateInternal returns a binding of another type
        // for this layout.
        return (StabilizeBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.stabilize_base, null, false, null);
    }
}
