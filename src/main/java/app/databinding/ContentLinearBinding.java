/*
 * Abstract binding for the content_linear layout that exposes its LinearLayout and a nested
 * PanelBinding. inflate obtains the concrete instance from the shared inflateInternal helper and
 * casts it to this type. StatusBinding2 is the subclass that supplies the rebind logic.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBinderMapperImpl;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class ContentLinearBinding extends ViewDataBinding {

    public final LinearLayout container;
    public final PanelBinding innerBinding;

    public ContentLinearBinding(DataBindingComponent bindingComponent, View view, LinearLayout container, PanelBinding innerBinding) {
        super(0, view, bindingComponent);
        this.container = container;
        this.innerBinding = innerBinding;
    }

    public static ContentLinearBinding inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // The view has no parent and is not attached, so the caller adds the root itself. The cast
        // assumes inflateInternal returns a ContentLinearBinding for R.layout.content_linear.
        return (ContentLinearBinding) ViewDataBinding.inflateInternal(inflater, R.layout.content_linear, null, false, null);
    }
}
