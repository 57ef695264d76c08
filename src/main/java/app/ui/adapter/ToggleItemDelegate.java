/*
 * Binds FeatureInfo items to image-and-text rows. Each row shows the item's icon and name, fades
 * both to half opacity when the item is not visible, and picks one of two background drawables by
 * visibility. The holder remembers the last visibility it drew, so the background is reset only
 * when that value changes.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.binding3.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dravelio.glasses.R;

import app.databinding.ImageTextBinding;
import app.feature.FeatureInfo;
import view.BaseListAdapter;

public final class ToggleItemDelegate extends BaseListAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        ImageTextBinding binding = (ImageTextBinding) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.image_text, parent, false);
        return new ToggleViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        ToggleViewHolder holder = (ToggleViewHolder) viewHolder;
        FeatureInfo item = (FeatureInfo) data;
        holder.binding.icon.setImageResource(item.iconRes);
        holder.binding.titleText.setText(item.nameRes);
        // Visible items draw at full opacity and hidden ones at 0.5, applied to both the icon and
        // the title.
        float alpha = item.visible ? 1f : 0.5f;
        holder.binding.icon.setAlpha(alpha);
        holder.binding.titleText.setAlpha(alpha);
        holder.checked = item.visible;

        View itemView = holder.binding.getRoot();
        ToggleViewHolder.resetView(itemView);
        // lastChecked is null on a fresh holder, so the first bind always sets the background;
        // later binds with the same visibility skip it.
        if (holder.lastChecked == null || holder.lastChecked != item.visible) {
            itemView.setBackgroundResource(item.visible ? R.drawable.translate_status_bg : R.drawable.text_opt_status_bg);
            holder.lastChecked = item.visible;
        }
    }

}
