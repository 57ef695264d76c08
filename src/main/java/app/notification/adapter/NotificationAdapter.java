/*
 * Binds notification items into rows inflated from the notification_item layout. Each bind
 * attaches a new SwitchCheckListener holding this adapter and the item, so switch changes reach
 * the activity stored in activityHolder.
 */
package app.notification.adapter;

import app.binding3.DataBindingUtil;
import app.databinding.NotificationItemBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.delegate.ResultDispatcher;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.notification.data.bean.NotificationItem;

import view.BaseListAdapter;

public final class NotificationAdapter extends BaseListAdapter {

    /**
     * Read when a switch changes; while it is null, toggles update only the item.
     */
    public ResultDispatcher activityHolder;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        NotificationViewHolder vh = (NotificationViewHolder) holder;
        NotificationItem notificationItem = (NotificationItem) item;
        // A null item leaves the row with whatever it was last bound to.
        if (notificationItem == null) {
            return;
        }
        vh.binding.setItem(notificationItem);
        // The listener is replaced on every bind, so a recycled row reports to its current item.
        vh.binding.notificationSwitch.setOnCheckedChangeListener(new SwitchCheckListener(this, notificationItem));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int variableId = NotificationItemBinding.DEFAULT_VALUE;
        NotificationItemBinding binding = (NotificationItemBinding) DataBindingUtil.inflate(inflater, R.layout.notification_item, parent, false);
        return new NotificationViewHolder(binding);
    }
}
