/*
 * Lists keep-alive guide items with a divider under every row except the last and a settings
 * button whose visibility follows each item's state. The battery white-list item listens to
 * checkedState and the location item listens to enabledState, each through an observer registered
 * at bind time. The watched map pairs each holder with the observable and callback it last
 * subscribed to, so a rebind unregisters that pair first. The fragment supplies the context for
 * inflation and the permission check, and callbacks is read by holders when a guide is opened.
 */
package app.ui.settings;

import app.binding3.DataBindingUtil;
import app.databinding.KeepAliveItemBinding2;
import app.permission.PermissionUtils;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.databinding.Observable;
import androidx.recyclerview.widget.RecyclerView;
import com.dravelio.glasses.R;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideFragment;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveGuideRef;
import com.dravelio.glasses.home.setting.keepalive.KeepAliveViewModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KeepAliveGuideAdapter extends RecyclerView.Adapter {
    public final KeepAliveGuideFragment fragment;
    /**
     * Elements must be KeepAliveViewModel.KeepAliveItem, because onBindViewHolder casts each one.
     */
    public final List items;

    /**
     * Null until it is assigned from outside; while it is null, holders open no guide.
     */
    public KeepAliveGuideRef callbacks;
    // The state and observer each holder last watched, removed before the holder is bound again.
    private final Map<KeepAliveItemViewHolder, Object[]> watched = new HashMap<>();

    public KeepAliveGuideAdapter(KeepAliveGuideFragment fragment, List items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final KeepAliveItemViewHolder holder = (KeepAliveItemViewHolder) viewHolder;
        // On the first bind there is nothing to remove, so this returns null.
        final Object[] previous = watched.remove(holder);
        if (previous != null) {
            ((Observable) previous[0]).removeOnPropertyChangedCallback((Observable.OnPropertyChangedCallback) previous[1]);
        }
        final KeepAliveItemBinding2 binding = (KeepAliveItemBinding2) DataBindingUtil.getBinding(holder.itemView);
        // If no binding is found, nothing is bound, and the entry was already removed, so the
        // holder stays unwatched.
        if (binding != null) {
            binding.setHandler(holder);
            binding.setSetting((KeepAliveViewModel.KeepAliveItem) items.get(position));
            // With 3 items, only position 2 hides the divider.
            final int lineVisibility = position == items.size() - 1 ? View.GONE : View.VISIBLE;
            binding.divider.setVisibility(lineVisibility);
            holder.position = position;
            // holder.adapter is this adapter, set in onCreateViewHolder, so this reads the same
            // element as items.get(position).
            KeepAliveViewModel.KeepAliveItem item = (KeepAliveViewModel.KeepAliveItem) holder.adapter.items.get(position);
            // This is an initial value that the two flag branches below overwrite; other items
            // keep it.
            binding.settingButton.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            // Only these two flags register observers, so holders that show any other item are
            // left without an entry in watched.
            if (item.iconUrl.equals("FLAG_BATTERY_WHITE_LIST")) {
                // A null mValue counts as unchecked.
                final boolean checked = Boolean.TRUE.equals(item.checkedState.mValue);
                KeepAliveItemViewHolder.updateItemViews(binding, item, checked);
                final BatteryWhiteListObserver observer = new BatteryWhiteListObserver(holder, item, binding, position);
                item.checkedState.addOnPropertyChangedCallback(observer);
                watched.put(holder, new Object[]{item.checkedState, observer});
            } else if (item.iconUrl.equals("FLAG_ALWAYS_ALLOW_LOCATION")) {
                // The live check sets the first
                // state, and later changes arrive through enabledState.
                final boolean enabled = PermissionUtils.checkSelfPermission(holder.adapter.fragment.requireContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
                // Unlike updateItemViews, this ignores item.checked, so the button and the done
                // view are always opposites.
                binding.settingButton.setVisibility(enabled ? View.GONE : View.VISIBLE);
                binding.doneView.setVisibility(enabled ? View.VISIBLE : View.GONE);
                final LocationPermissionObserver observer = new LocationPermissionObserver(holder, item, binding, position);
                item.enabledState.addOnPropertyChangedCallback(observer);
                watched.put(holder, new Object[]{item.enabledState, observer});
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the root view is passed on, and the bind step later fetches the binding back from
        // itemView.
        KeepAliveItemBinding2 binding = (KeepAliveItemBinding2) DataBindingUtil.inflate(LayoutInflater.from(fragment.getContext()), R.layout.layout_keep_alive_guide_adapter, parent, false);
        return new KeepAliveItemViewHolder(this, binding.getRoot());
    }
}
