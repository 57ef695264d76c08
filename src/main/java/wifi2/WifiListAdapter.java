/*
 * Builds and fills the rows of a WiFi list. Each row is inflated from wifi_item_base through data
 * binding and wrapped in a WifiViewHolder. It is then bound to its WifiItem, with a signal icon
 * chosen from the item's signal level.
 */
package wifi2;

import app.databinding.WifiItemBaseBinding;

import app.binding3.DataBindingUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.device.live.data.bean.WifiItem;

import view.BaseListAdapter;

/**
 * WiFi 列表适配器
 */
public final class WifiListAdapter extends BaseListAdapter {
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int type, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToParent is false because RecyclerView adds the row view to the parent itself.
        WifiItemBaseBinding binding = (WifiItemBaseBinding) DataBindingUtil.inflate(inflater, R.layout.wifi_item_base, parent, false);
        return new WifiViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder h, int position, Object item) {
        WifiViewHolder holder = (WifiViewHolder) h;
        WifiItem wifi = (WifiItem) item;
        holder.binding.setWifiItem(wifi);
        // Applies the binding immediately rather than on the next frame, so a recycled row does
        // not briefly show the previous item's data.
        holder.binding.executePendingBindings();
        // 设置信号图标
        switch ((Integer) wifi.signalLevel.mValue) {
            case 4:
                holder.binding.signalIcon.setImageResource(R.drawable.ic_wifi_signal_1);
                break;
            case 3:
                holder.binding.signalIcon.setImageResource(R.drawable.ic_wifi_signal_3);
                break;
            case 2:
                holder.binding.signalIcon.setImageResource(R.drawable.ic_wifi_signal_2);
                break;
            default:
                holder.binding.signalIcon.setImageResource(R.drawable.ic_wifi_signal_4);
                break;
        }
    }


}
