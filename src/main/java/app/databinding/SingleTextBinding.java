/*
 * Holds the binding for a layout with a single text view, with no variables and no observable
 * fields. `inflate` builds it from `single_text` with no parent view, so the caller attaches the
 * root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class SingleTextBinding extends ViewDataBinding {
    public final TextView titleText;

    public SingleTextBinding(DataBindingComponent dataBindingComponent, View root, TextView titleText) {
        super(0, root, dataBindingComponent);
        this.titleText = titleText;
    }

    public static SingleTextBinding inflate(LayoutInflater layoutInflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SingleTextBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.single_text, null, false, null);
    }
}
