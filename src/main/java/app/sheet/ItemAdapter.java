/*
 * Creates and binds rows for a list of ListItem entries, each row a data-bound chooser layout
 * whose holder is given this adapter, so the selectedIndex and listener set on the adapter are
 * reachable from every row.
 */
package app.sheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingUtil;
import app.databinding.ChooserBinding;
import app.dispatch.TaskDispatcher;

import com.dravelio.glasses.R;
import view.BaseListAdapter;

public final class ItemAdapter extends BaseListAdapter {
    public int selectedIndex;
    public TaskDispatcher listener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parentView) {
        ChooserBinding binding = (ChooserBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.chooser, parentView, false);
        return new ItemViewHolder(this, binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index, Object item) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        ListItem listItem = (ListItem) item;
        // The holder keeps the row index and is itself bound as the target item, next to the
        // ListItem as source.
        itemHolder.position = index;
        ChooserBinding binding = itemHolder.binding;
        binding.setSourceItem(listItem);
        binding.setTargetItem(itemHolder);
    }
}
