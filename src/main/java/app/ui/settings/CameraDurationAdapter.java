/*
 * Binds duration items to status rows and sets each item's second-divider flag so that it is shown
 * on every row except the last.
 */
package app.ui.settings;

import app.binding3.DataBindingUtil;
import app.databinding.StatusBinding;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.items.DurationItem;
import com.dravelio.glasses.R;
import view.BaseListAdapter;

public final class CameraDurationAdapter extends BaseListAdapter {
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        CameraDurationViewHolder vh = (CameraDurationViewHolder) holder;
        DurationItem duration = (DurationItem) item;
        if (duration != null) {
            // With 4 items, positions 0 to 2 give true and position 3 gives false; the flag is
            // stored on the item itself and stays until that item is bound again.
            final boolean visible = position < getItemCount() - 1;
            duration.showSecondDivider.set(visible);
        }
        // A null item still reaches setModel.
        vh.binding.setModel(duration);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        StatusBinding binding = (StatusBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.status, parent, false);
        return new CameraDurationViewHolder(binding);
    }
}
