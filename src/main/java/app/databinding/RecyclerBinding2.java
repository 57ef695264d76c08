/*
 * Data binding base for the recycler_2 layout, exposing a WrapContentRecyclerView and a nested
 * PanelBinding for its header. inflate loads the mapper and then inflates with no parent.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;

import com.dravelio.base.widget.WrapContentRecyclerView;
import com.dravelio.glasses.R;

public abstract class RecyclerBinding2 extends ViewDataBinding {
  public final WrapContentRecyclerView recyclerView;

  /**
   * A binding of its own for the header section, so header views are reached through it rather
   * than through this class.
   */
  public final PanelBinding header;

  public RecyclerBinding2(DataBindingComponent bindingComponent, View root,
      WrapContentRecyclerView recyclerView, PanelBinding header) {
    // Zero local fields, so this binding observes no objects.
    super(0, root, bindingComponent);
    this.recyclerView = recyclerView;
    this.header = header;
  }

  public static RecyclerBinding2 inflate(LayoutInflater inflater) {
    // Reading the mapper triggers its static initialization.
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    return (RecyclerBinding2) ViewDataBinding.inflateInternal(inflater, R.layout.recycler_2, null, false, null);
  }
}
