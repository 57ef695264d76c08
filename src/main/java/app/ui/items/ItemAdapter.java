/*
 * Builds and binds toggle option rows for a RecyclerView: onCreateViewHolder inflates the selector
 * layout into a data binding wrapped in an ItemViewHolder tied to this adapter, and
 * onBindViewHolder records the row position on that holder and gives the binding the row's model
 * and the holder.
 */
package app.ui.items;

import app.binding3.DataBindingUtil;
import app.databinding.SelectorBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import view.BaseListAdapter;

public final class ItemAdapter extends BaseListAdapter {
  public PositionListener itemListener;
  /** The selected row; a row click moves it (StabilizeItemBinding). */
  public int selectedIndex;

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i, Object obj) {
    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
    // Every list item must be a ToggleItemModel, or this cast throws ClassCastException.
    ToggleItemModel toggleItemModel = (ToggleItemModel) obj;
    // The position is stored before the holder reaches the binding, so the binding gets a holder
    // already carrying this row's index.
    itemViewHolder.position = i;
    SelectorBinding selectorBinding = itemViewHolder.binding;
    selectorBinding.setOptionState(toggleItemModel);
    selectorBinding.setItemState(itemViewHolder);
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int i, ViewGroup viewGroup) {
    LayoutInflater from = LayoutInflater.from(context);
    int i2 = SelectorBinding.DEFAULT_MODE;
    // The view is not attached to the parent here, because RecyclerView adds row views itself.
    SelectorBinding selectorBinding = (SelectorBinding) DataBindingUtil.inflate(from, R.layout.selector, viewGroup, false);
    return new ItemViewHolder(this, selectorBinding);
  }
}
