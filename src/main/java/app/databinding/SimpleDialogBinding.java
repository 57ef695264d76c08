/*
 * Abstract base for the simple dialog layout. It carries the ServiceHolder that subclasses read
 * when they handle clicks, and inflate obtains the concrete instance through inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.state2.ServiceHolder;
import com.dravelio.glasses.R;

public abstract class SimpleDialogBinding extends ViewDataBinding {

    /**
     * Null until a subclass assigns it. LiveStreamDialogBinding fills it through setVariable with
     * id 7.
     */
    public ServiceHolder data;

    public static SimpleDialogBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (SimpleDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.simple_dialog, null, false, null);
    }

    /**
     * The binding component is typed as Object here, unlike the other base classes, which take a
     * DataBindingComponent.
     */
    public SimpleDialogBinding(int fieldCount, View view, Object bindingComponent) {
        super(fieldCount, view, bindingComponent);
    }
}
