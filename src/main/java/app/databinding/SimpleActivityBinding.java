/*
 * Abstract data binding base for the simple_activity layout with no view fields of its own.
 * inflate loads the mapper and then inflates the layout detached from any parent.
 */
package app.databinding;

import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import com.dravelio.glasses.R;

public abstract class SimpleActivityBinding extends ViewDataBinding {
  public static SimpleActivityBinding inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    return (SimpleActivityBinding) ViewDataBinding.inflateInternal(inflater, R.layout.simple_activity, null, false, null);
  }

  /**
   * Passes localFieldCount, root and component through unchanged to ViewDataBinding.
   */
  public SimpleActivityBinding(int localFieldCount, View root, Object bindingComponent) {
    super(localFieldCount, root, bindingComponent);
  }
}
