package app.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.fragment.app.FragmentContainerView;

/**
 * Holds only the fragment container view and passes 0 as the first base-constructor argument.
 */
public abstract class FragmentContainerBinding3 extends Z.w_2 {
  public final FragmentContainerView fragmentContainer;

  public FragmentContainerBinding3(Z.f_2 bindingComponent, View root,
      FragmentContainerView fragmentContainer) {
    super(0, root, bindingComponent);
    this.fragmentContainer = fragmentContainer;
  }

  public static FragmentContainerBinding3 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = Z.g.a;
    // The cast throws ClassCastException unless this call yields a FragmentContainerBinding3.
    return (FragmentContainerBinding3) Z.w_2.l(inflater, 2131624024, null, false, null);
  }
}
