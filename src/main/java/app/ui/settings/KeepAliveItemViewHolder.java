/*
 * Row holder for the keep-alive guide list that keeps its adapter and the position it was last
 * bound at. The static helper sets the settings button and done view from an item's checked flag
 * and a live enabled value. showGuide maps the bound item's flag to a guide page on the fragment
 * held by the adapter's callbacks.
 */
package app.ui.settings;

import app.databinding.KeepAliveItemBinding2;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideRef;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

public final class KeepAliveItemViewHolder extends RecyclerView.ViewHolder {

    public final KeepAliveGuideAdapter adapter;

    /**
     * Set by the adapter on each bind that finds a binding, and read by showGuide.
     */
    public int position;

    public KeepAliveItemViewHolder(KeepAliveGuideAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
    }

    public static void updateItemViews(KeepAliveItemBinding2 binding, KeepAliveViewModel.KeepAliveItem item, boolean enabled) {
        // An unchecked item always hides the button; a checked item shows it only while not
        // enabled. The done view follows enabled alone, so with checked true and enabled false,
        // the button is shown and the done view is hidden.
        final int enabledVisibility = item.checked ? (enabled ? View.GONE : View.VISIBLE) : View.GONE;
        binding.settingButton.setVisibility(enabledVisibility);
        binding.doneView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    // Opens the guide that matches the flag of the bound item.
    public final void showGuide() {
        // If callbacks is unset, a tap does nothing.
        final KeepAliveGuideRef callbacks = adapter.callbacks;
        if (callbacks != null) {
            int index = this.position;
            // The item is looked up in callbacks.fragment.items, not in the adapter's own list.
            KeepAliveGuideFragment fragment = callbacks.fragment;
            // Uses the last bound position, which must still index the fragment's items.
            KeepAliveViewModel.KeepAliveItem item = (KeepAliveViewModel.KeepAliveItem) fragment.items.get(index);
            // iconUrl holds the flag name; each flag opens its own string resource with the item's
            // url, and a flag that matches none of these opens nothing.
            if (item.iconUrl.equals("FLAG_BATTERY_WHITE_LIST")) {
                fragment.openWebPage(R.string.keep_alive_guide_battery, item.url);
                return;
            }
            if (item.iconUrl.equals("FLAG_BACKGROUND_RUNNING_PERMISSION")) {
                fragment.openWebPage(R.string.keep_alive_guide_background, item.url);
                return;
            }
            if (item.iconUrl.equals("FLAG_BACKGROUND_TASK_LOCK")) {
                fragment.openWebPage(R.string.keep_alive_guide_lock, item.url);
                return;
            }
            if (item.iconUrl.equals("FLAG_CLOSE_AUTO_MANAGE")) {
                fragment.openWebPage(R.string.keep_alive_guide_auto_manage, item.url);
                return;
            }
            if (item.iconUrl.equals("FLAG_ALLOW_BACKGROUND_HIGH_BATTERY")) {
                fragment.openWebPage(R.string.keep_alive_guide_high_battery, item.url);
                return;
            }
            if (item.iconUrl.equals("FLAG_SELECT_BACKGROUND_UNLIMITED")) {
                fragment.openWebPage(R.string.keep_alive_guide_unlimited, item.url);
            }
        }
    }
}
