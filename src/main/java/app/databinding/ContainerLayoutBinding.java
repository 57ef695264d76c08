/*
 * Holds a data-binding for a layout with a fragment container and a title text view. Callers get
 * an instance from inflate, which goes through the shared ViewDataBinding inflation and casts the
 * result to this abstract type.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;
import com.dravelio.glasses.R;

public abstract class ContainerLayoutBinding extends ViewDataBinding {

    public final FragmentContainerView container;
    public final TextView titleText;

    public ContainerLayoutBinding(DataBindingComponent bindingComponent, View view, FragmentContainerView container, TextView titleText) {
        // Passes 0 as the first base-constructor argument, as TextLayoutBinding does, while
        // ImagePreviewBinding passes 3.
        super(0, view, bindingComponent);
        this.container = container;
        this.titleText = titleText;
    }

    public static ContainerLayoutBinding inflate(LayoutInflater inflater) {
        // Loads the binder mapper before inflating
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Uses no parent and no attachment, so the caller must place the returned binding's root
        // view in a hierarchy itself.
        return (ContainerLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.container_layout, null, false, null);
    }
}
