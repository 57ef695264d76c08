/*
 * Shows pickable MediaItems with Glide thumbnails and a number badge giving each selected item's
 * place in the selection order. The order is kept in `selectedPositions`, which
 * setSelectedPositions replaces and then refreshes row by row. Each row's views get click
 * listeners that capture the item and its bind-time position.
 */
package app.media.inspiration2;

import app.binding3.DataBindingUtil;
import app.callback.MultiCallback;

import app.databinding.MediaItemBinding2;

import app.util4.ImageBackupUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InspirationSelectAdapter extends view.BaseListAdapter {
    public MultiCallback listener;
    /**
     * Item indices in selection order; an item's 1-based place in this list is the number shown on
     * its badge. It starts empty.
     */
    public final ArrayList selectedPositions = new ArrayList(Collections.EMPTY_LIST);

    @Override // view.BaseListAdapter
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int i, final Object obj) {
        final MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        MediaItem videoItem = (MediaItem) obj;
        mediaViewHolder.binding.setItem(videoItem);
        if (videoItem != null) {
            // Glide is bound to the application context, so the load is not tied to an activity's
            // lifecycle.
            final RequestBuilder requestBuilder = Glide.with(ImageBackupUtils.appContext.getApplicationContext()).load(videoItem.getPath()).centerCrop();
            MediaItemBinding2 mediaItemBinding = mediaViewHolder.binding;
            requestBuilder.into(mediaItemBinding.actionIcon);
            int index = 0;
            mediaItemBinding.duration.setActivated(videoItem.isSelected());
            final ArrayList arrayList = this.selectedPositions;
            if (videoItem.isSelected()) {
                // The badge is the 1-based index of i in selectedPositions. For example, with [7,
                // 3], row 3 shows "2". The loop does not stop early, so with duplicate entries the
                // last match wins.
                while (index < arrayList.size()) {
                    if (((Integer) arrayList.get(index)).intValue() == i) {
                        mediaItemBinding.duration.setText(String.valueOf(index + 1));
                    }
                    index++;
                }
            } else {
                mediaItemBinding.duration.setText("");
            }
            // The duration, overlay and action icon use MediaItemClickListener modes 0, 1 and 2,
            // and the thumbnail uses ImagePreviewClickListener.
            mediaItemBinding.duration.setOnClickListener(new MediaItemClickListener(this, videoItem, i, 0));
            mediaItemBinding.thumbnail.setOnClickListener(new ImagePreviewClickListener(this, mediaItemBinding, videoItem, i));
            mediaItemBinding.overlay.setOnClickListener(new MediaItemClickListener(this, videoItem, i, 1));
            mediaItemBinding.actionIcon.setOnClickListener(new MediaItemClickListener(this, videoItem, i, 2));
        }
    }

    @Override // view.BaseListAdapter
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int i, ViewGroup viewGroup) {
        return new MediaViewHolder((MediaItemBinding2) DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.media_item, viewGroup, false));
    }

    /**
     * Copies the list into selectedPositions, then notifies each listed position, with its item as
     * payload, so those rows rebind with their new numbers. Rows absent from the new list are not
     * refreshed here, and every entry must be a valid index into getItems().
     */
    public final void setSelectedPositions(List list) {
        ArrayList arrayList = this.selectedPositions;
        arrayList.clear();
        arrayList.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            int position = ((Integer) list.get(i)).intValue();
            notifyItemChanged(position, getItems().get(position));
        }
    }
}
