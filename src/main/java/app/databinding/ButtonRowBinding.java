/*
 * Abstract data binding for a row with a button, a title text and a RelativeLayout container. Its
 * inflate method produces the concrete binding for the button_row layout.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.ui.inset.OwnerRef;
import com.dravelio.glasses.R;

public abstract class ButtonRowBinding extends ViewDataBinding {
    public OwnerRef mViewModel;
    public final Button button;
    public final TextView titleText;
    public final RelativeLayout container;

    public ButtonRowBinding(DataBindingComponent bindingComponent, View root, Button button, TextView titleText, RelativeLayout container) {
        // The 0 is the number of observed local fields, so this binding registers none.
        super(0, root, bindingComponent);
        this.button = button;
        this.titleText = titleText;
        this.container = container;
    }

    public static ButtonRowBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated with no parent and not attached. Because the result is cast to this type, the
        // layout must map to a ButtonRowBinding subclass.
        return (ButtonRowBinding) ViewDataBinding.inflateInternal(inflater, R.layout.button_row, null, false, null);
    }
}
