/*
 * Shows scanned glasses in a list: onBindViewHolder gets each item as an Object, casts it to a
 * ScanDeviceBean (any other type throws ClassCastException) and writes its name and address into
 * the row's two text views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;
import com.dravelio.glasses.users.guide.data.bean.ScanDeviceBean;

import view.BaseListAdapter;

/** The guide's scanned glasses, one row each: the device name over its address. */
public final class DeviceAdapter extends BaseListAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_scanned_device_item, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row, and
        // its views are looked up by id on every bind.
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
        ScanDeviceBean device = (ScanDeviceBean) item;
        ((TextView) holder.itemView.findViewById(R.id.guide_scanned_device_name)).setText(device.getName());
        ((TextView) holder.itemView.findViewById(R.id.guide_scanned_device_address)).setText(device.getAddress());
    }
}
