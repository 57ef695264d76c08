package app.ui.settings;

import app.binding3.ItemCallback;
import app.binding3.ObservedHolder;
import app.databinding.KeepAliveItemBinding2;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

public final class BatteryWhiteListObserver extends ItemCallback {
    public final KeepAliveItemViewHolder adapter;
    public final KeepAliveViewModel.KeepAliveItem item;
    public final KeepAliveItemBinding2 binding;
    public final int position;

    public BatteryWhiteListObserver(KeepAliveItemViewHolder adapter, KeepAliveViewModel.KeepAliveItem item, KeepAliveItemBinding2 binding, int position) {
        this.adapter = adapter;
        this.item = item;
        this.binding = binding;
        this.position = position;
    }

    @Override
    public final void onChanged(ObservedHolder sender, int propertyId) {
        // A null checked value counts as false, which gives the not-enabled views.
        final boolean checked = Boolean.TRUE.equals(item.checkedState.value);
        KeepAliveItemViewHolder.updateItemViews(binding, item, checked);
        // The position is fixed when the row is bound, so this refreshes that row index even if
        // the list has changed.
        adapter.adapter.notifyItemChanged(position);
    }
}
