package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapperImpl;

/**
 * Has no observed fields and wraps a constraint layout root and one label.
 */
public abstract class ConstraintItemBinding extends Z.w_2 {

    public final TextView labelView;
    public final ConstraintLayout rootLayout;

    public ConstraintItemBinding(Z.f_2 _bindingComponent, View _root, ConstraintLayout layout, TextView textView) {
        super(0, _root, _bindingComponent);
        rootLayout = layout;
        labelView = textView;
    }


    /**
     * Returns a detached root. The cast fails if the layout's binding is another type.
     */
    public static ConstraintItemBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = Z.g.a;
        return (ConstraintItemBinding) Z.w_2.l(inflater, 2131624022, null, false, null);
    }

}
