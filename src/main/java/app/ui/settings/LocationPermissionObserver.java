/*
 * Updates a location row when the item's enabledState changes. An enabled value shows the done
 * view and hides the settings button, and any other value does the reverse. The holder's adapter
 * then redraws the row at the captured position.
 */
package app.ui.settings;


import androidx.databinding.Observable;
import app.databinding.KeepAliveItemBinding2;
import android.view.View;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

public final class LocationPermissionObserver extends Observable.OnPropertyChangedCallback {
    public final KeepAliveItemViewHolder adapter;
    public final KeepAliveViewModel.KeepAliveItem item;
    public final KeepAliveItemBinding2 binding;
    public final int position;

    public LocationPermissionObserver(KeepAliveItemViewHolder adapter, KeepAliveViewModel.KeepAliveItem item, KeepAliveItemBinding2 binding, int position) {
        this.adapter = adapter;
        this.item = item;
        this.binding = binding;
        this.position = position;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        // A null value counts as not enabled, so the settings button is shown.
        final boolean enabled = Boolean.TRUE.equals(item.enabledState.mValue);
        binding.settingButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
        binding.doneView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        adapter.adapter.notifyItemChanged(position);
    }
}
