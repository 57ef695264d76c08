/*
 * Base fragment that inflates a data-binding layout described by a subclass's LayoutSpec, binds
 * its view model and extra variables, and holds the binding only while the view exists. The host
 * activity is stored on attach, and setupViews runs from onCreate before any view is inflated.
 * createLayoutSpec is called on each onCreateView, and onDestroyView unregisters the binding's
 * field observers and drops it.
 */
package app.ui.base;

import layout.LayoutSpec;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import app.binding3.WeakListener;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseBindingFragment extends Fragment {

  public AppCompatActivity activity;
  public ViewDataBinding binding;

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host is not a AppCompatActivity.
    activity = (AppCompatActivity) context;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before onCreateView, so binding is still null here on first creation and setupViews
    // must not rely on it.
    setupViews();
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    LayoutSpec layoutSpec = createLayoutSpec();
    ViewDataBinding binding = DataBindingUtil.inflate(inflater, layoutSpec.layoutId, container, false);
    binding.setLifecycleOwner(getViewLifecycleOwner());
    binding.setVariable(layoutSpec.variableId, (ViewModel) layoutSpec.viewModel);
    SparseArray<Object> objects = (SparseArray<Object>) layoutSpec.bindingParams;
    // Each entry's key is used as a binding variable id and its value is set on it; an empty array
    // adds nothing.
    for (int i = 0, len = objects.size(); i < len; i++) {
      binding.setVariable(objects.keyAt(i), objects.valueAt(i));
    }
    this.binding = binding;
    return binding.getRoot();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    for (WeakListener animateBinding : binding.mLocalFieldObservers) {
      if (animateBinding != null) animateBinding.unregister();
    }
    // Cleared so the fragment holds no views after destroy; binding reads null until the next
    // onCreateView.
    binding = null;
  }

  public abstract void setupViews();

  public abstract LayoutSpec createLayoutSpec();
}
