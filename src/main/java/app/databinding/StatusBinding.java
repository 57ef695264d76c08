/*
 * Declares the status layout binding around a DurationItem model, which subclasses must set
 * through setModel. inflate builds the binding from the status layout and casts the result.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.ui.items.DurationItem;
import com.dravelio.glasses.R;

public abstract class StatusBinding extends ViewDataBinding {
    public static final int flagNone = 0;
    public DurationItem model;

    public static StatusBinding inflate(LayoutInflater inflater) {
        // reads the shared binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (StatusBinding) ViewDataBinding.inflateInternal(inflater, R.layout.status, null, false, null);
    }

    public abstract void setModel(DurationItem model);

    public StatusBinding(int index, View root_, Object container_) {
        super(index, root_, container_);
    }
}
