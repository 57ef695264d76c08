/*
 * Binds the constraint item layout, exposing its root ConstraintLayout and a label TextView; the
 * static inflate has the data-binding runtime inflate it unattached and casts the result.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class ConstraintItemBinding extends ViewDataBinding {

    public final TextView labelView;
    public final ConstraintLayout rootLayout;

    /**
     * Zero local observable fields are declared, and the layout comes before the text view in the
     * argument order.
     */
    public ConstraintItemBinding(DataBindingComponent _bindingComponent, View _root, ConstraintLayout layout, TextView textView) {
        super(0, _root, _bindingComponent);
        rootLayout = layout;
        labelView = textView;
    }


    public static ConstraintItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (ConstraintItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.constraint_item, null, false, null);
    }

}
