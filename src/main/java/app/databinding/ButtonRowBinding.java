package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.ui.inset.OwnerRef;

/**
 * abstract base for a row holding a button, a title text and a container, plus its view model
 */
public abstract class ButtonRowBinding extends Z.w_2 {
    public OwnerRef mViewModel;
    public final Button button;
    public final TextView titleText;
    public final RelativeLayout container;

    public ButtonRowBinding(Z.f_2 bindingComponent, View root, Button button, TextView titleText, RelativeLayout container) {
        super(0, root, bindingComponent);
        this.button = button;
        this.titleText = titleText;
        this.container = container;
    }

    public static ButtonRowBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        // the result is cast to this type, so a layout bound to any other class throws
        // ClassCastException
        return (ButtonRowBinding) Z.w_2.l(inflater, 2131624157, null, false, null);
    }
}
