/*
 * List adapter for summary scene choices. Each row inflates selection_item through data binding
 * and is bound to one SummaryItem plus its own view holder.
 */
package summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingUtil;
import app.databinding.SelectionItemBinding;
import com.dravelio.glasses.R;
import view.BaseListAdapter;

public final class SummaryAdapter extends BaseListAdapter {

    /**
     * Index of the selected scene, written by SummaryDialog.showScenes after it submits the list.
     */
    public int selectedIndex;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        SelectionItemBinding binding = (SelectionItemBinding) DataBindingUtil.inflate(inflater, R.layout.selection_item, parent, false);
        return new SummaryViewHolder(this, binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        SummaryViewHolder viewHolder = (SummaryViewHolder) holder;
        SummaryItem viewModel = (SummaryItem) item;
        // The item goes into the selection variable and the holder into the item variable. The
        // position is stored on the holder at every bind, because a recycled holder is rebound to
        // other positions.
        viewHolder.binding.setSelection(viewModel);
        viewHolder.binding.setItem(viewHolder);
        viewHolder.position = position;
    }
}
