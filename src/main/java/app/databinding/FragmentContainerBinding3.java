/*
 * Holds a typed reference to a FragmentContainerView and creates the binding through the shared
 * data binding inflation path. inflate loads the mapper first and then inflates the
 * fragment_container_2 layout with no parent, casting the result to this abstract type.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;
import com.dravelio.glasses.R;

public abstract class FragmentContainerBinding3 extends ViewDataBinding {
  public final FragmentContainerView fragmentContainer;

  public FragmentContainerBinding3(DataBindingComponent bindingComponent, View root,
      FragmentContainerView fragmentContainer) {
    // Zero local fields, so this binding observes no objects itself.
    super(0, root, bindingComponent);
    this.fragmentContainer = fragmentContainer;
  }

  public static FragmentContainerBinding3 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    // No parent, no attach and no binding component; the cast succeeds only if the mapper returns
    // a subclass of this type.
    return (FragmentContainerBinding3) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_container_2, null, false, null);
  }
}
