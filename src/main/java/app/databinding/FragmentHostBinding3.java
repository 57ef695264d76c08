/*
 * Abstract data-binding base for the fragment host layout, holding its fragment container view.
 * inflate hands the work to ViewDataBinding.inflateInternal with no parent and no binding
 * component, then casts the result. This means the mapper must return a subclass of this type for
 * that layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import com.dravelio.glasses.R;

public abstract class FragmentHostBinding3 extends ViewDataBinding {

    @NonNull
    public final FragmentContainerView fragmentContainer;

    public FragmentHostBinding3(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root,
            @NonNull FragmentContainerView fragmentContainer
    ) {
        super(0, root, bindingComponent);
        // The container is fixed at construction and never reassigned.
        this.fragmentContainer = fragmentContainer;
    }

    @NonNull
    public static FragmentHostBinding3 inflate(@NonNull LayoutInflater inflater) {
        // Reads the shared mapper before inflating.
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        // With a null parent and attachToParent false, the caller must add the returned root view
        // to a hierarchy itself.
        return (FragmentHostBinding3) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_host, null, false, null);
    }
}
