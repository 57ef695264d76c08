/*
 * Declares the views of the fragment_host_2 layout: a FragmentContainerView, a RelativeLayout
 * container and a title text. inflate builds the concrete binding for that layout without a parent
 * and casts it to this abstract type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingUtil;
import app.binding3.DataBindingComponent;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class FragmentHostBinding extends ViewDataBinding {

    public final FragmentContainerView fragmentContainer;
    public final RelativeLayout container;
    public final TextView titleText;



    public static FragmentHostBinding inflate(LayoutInflater inflater) {
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (FragmentHostBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_host_2, null, false, null);
    }




    public FragmentHostBinding(DataBindingComponent bindingComponent, View root, FragmentContainerView fragmentContainer, RelativeLayout container, TextView titleText) {
        // Passes 0 as the first ViewDataBinding argument, where the bindings that observe fields
        // pass a positive count. No observable variables are declared here.
        super(0, root, bindingComponent);
this.fragmentContainer = fragmentContainer;
this.container = container;
this.titleText = titleText;
    }
}
