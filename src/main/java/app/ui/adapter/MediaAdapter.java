package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingUtil;
import app.databinding.MediaItemBinding2;
import app.media.inspiration2.MediaViewHolder;

import com.bumptech.glide.Glide;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import view.BaseListAdapter;

/**
 * The media grid of the home tab and the media picker: photos and videos as thumbnails (a video
 * with its length), date rows (MediaItem.TYPE_HEADER, view type 0) as plain text rows that the
 * span lookups stretch over the whole width. An empty list shows the empty view once useEmpty is
 * set.
 */
public final class MediaAdapter extends BaseListAdapter {
    /** Whether the empty view keeps the list's header and footer; the grid has neither. */
    public boolean headerWithEmpty;
    public boolean footerWithEmpty;
    /** Set once the media picker heads its rows with date rows. */
    public boolean stickyHeaders;

    @Override
    public final int getItemViewType(int position, java.util.List list) {
        return ((MediaItem) list.get(position)).getType();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        if (viewType == MediaItem.TYPE_HEADER) {
            return new RecyclerView.ViewHolder(new TextView(context)) { };
        }
        return new MediaViewHolder((MediaItemBinding2) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.media_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, Object data) {
        MediaItem item = (MediaItem) data;
        if (item.getType() == MediaItem.TYPE_HEADER) {
            ((TextView) holder.itemView).setText(item.getDate());
            return;
        }
        MediaItemBinding2 binding = ((MediaViewHolder) holder).binding;
        binding.setItem(item);
        Glide.with(getContext()).load(item.getPath()).into(binding.actionIcon);
        // Only videos show their length.
        binding.duration.setText(item.getType() == MediaItem.TYPE_VIDEO ? item.getDuration() : "");
    }
}
