/*
 * Abstract binding for the media list layout, holding a RecyclerView, an included PanelBinding
 * used for the empty state and an ItemAdapter variable that subclasses bind.
 */
package app.databinding;

import app.binding3.DataBindingComponent;
import app.binding3.DataBindingUtil;
import app.binding3.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBinderMapperImpl;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.items.ItemAdapter;
import com.dravelio.glasses.R;

public abstract class MediaListBinding extends ViewDataBinding {
  // variables
  public ItemAdapter viewModel;
  // views
  public final RecyclerView listView;
  public final PanelBinding emptyState;

  public MediaListBinding(DataBindingComponent bindingComponent, View root, RecyclerView listView
      , PanelBinding emptyState) {
    // Zero observed fields are passed, so no field changes reach this binding.
    super(0, root, bindingComponent);
    this.listView = listView;
    this.emptyState = emptyState;
  }

  public static MediaListBinding inflate(LayoutInflater inflater) {
    DataBinderMapperImpl mapper = DataBindingUtil.sMapper;
    // Inflates with no parent and without attaching, so the caller must add the returned root
    // itself.
    return (MediaListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.media_list, null, false, null);
  }
}
