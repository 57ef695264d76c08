/*
 * Declares a binding for the plain layout with one assignable DialogState model and no view
 * references. The constructor passes its index, root and container straight to ViewDataBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.dialog2.DialogState;
import com.dravelio.glasses.R;

public abstract class PlainBinding extends ViewDataBinding {
    public DialogState model;

    public static PlainBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (PlainBinding) ViewDataBinding.inflateInternal(inflater, R.layout.plain, null, false, null);
    }

    public PlainBinding(int index, View root_, Object container_) {
        super(index, root_, container_);
    }
}
