/*
 * Abstract binding for the simple_2 layout that declares no variables of its own; inflate creates
 * it with no parent or binding component and casts the result, so the layout must map to a
 * subclass.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class SimpleBinding extends ViewDataBinding {
    public SimpleBinding(int localFieldCount, View root, Object bindingComponent) {
        super(localFieldCount, root, bindingComponent);
    }

    public static SimpleBinding inflate(LayoutInflater inflater) {
        // loads the shared binder mapper
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SimpleBinding) ViewDataBinding.inflateInternal(inflater, R.layout.simple_2, null, false, null);
    }
}
