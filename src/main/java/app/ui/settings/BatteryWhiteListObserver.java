/*
 * Reacts to a change in a keep-alive item's checkedState. It recomputes the settings button and
 * done view through KeepAliveItemViewHolder.updateItemViews, then has the holder's adapter redraw
 * the row at the captured position.
 */
package app.ui.settings;


import androidx.databinding.Observable;
import app.databinding.KeepAliveItemBinding2;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

public final class BatteryWhiteListObserver extends Observable.OnPropertyChangedCallback {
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
    public final void onPropertyChanged(Observable sender, int propertyId) {
        // A null or false value counts as unchecked, so the settings button shows whenever
        // item.checked is set.
        final boolean checked = Boolean.TRUE.equals(item.checkedState.mValue);
        KeepAliveItemViewHolder.updateItemViews(binding, item, checked);
        adapter.adapter.notifyItemChanged(position);
    }
}
