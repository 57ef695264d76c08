/*
 * Abstract binding for the fragment_container_4 layout that exposes only its
 * FragmentContainerView. ContainerFragmentBinding extends it with the dirty-flag handling, and
 * inflate gets the instance through inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class FragmentContainerBinding4 extends ViewDataBinding {

    public final FragmentContainerView container;

    public FragmentContainerBinding4(DataBindingComponent bindingComponent, View view, FragmentContainerView container) {
        super(0, view, bindingComponent);
        this.container = container;
    }

    public static FragmentContainerBinding4 inflate(LayoutInflater inflater) {
        // Reading the mapper makes sure the data binding utilities are initialized.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // Inflated without a parent and unattached. The cast fails with ClassCastException if
        // inflateInternal returns some other binding type for this layout.
        return (FragmentContainerBinding4) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_container_4, null, false, null);
    }
}
