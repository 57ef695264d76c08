/*
 * Declares an abstract binding that exposes the fragment container view of the fragment container
 * layout. A concrete subclass builds it through the constructor, and callers get one from the
 * static inflate.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;

import app.binding3.ViewDataBinding;
import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import com.dravelio.glasses.R;

public abstract class FragmentContainerBinding2 extends ViewDataBinding {

    /**
     * Holds the container that hosts fragments; it is the only view this binding exposes.
     */
    public final FragmentContainerView fragmentContainer;

    public FragmentContainerBinding2(DataBindingComponent dataBindingComponent, View root,
                                     FragmentContainerView fragmentContainer) {
        super(0, root, dataBindingComponent);
        this.fragmentContainer = fragmentContainer;
    }

    /**
     * Inflates detached from any parent, so the caller attaches the root view. The result of
     * inflateInternal is cast, and the cast throws if the layout maps to another binding type.
     */
    @NonNull
    public static FragmentContainerBinding2 inflate(@NonNull LayoutInflater inflater) {
        // reading the mapper makes sure the binding utility class is initialized
        DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
        return (FragmentContainerBinding2) ViewDataBinding.inflateInternal(
                inflater,
                R.layout.fragment_container,
                null,
                false,
                null);
    }
}
