/*
 * Shows a grid of media items for selection, with an add-item entry always at position 0 and the
 * picked items numbered in order. getItemCount adds one row for that entry, and getItemViewType
 * and onBindViewHolder subtract one from the position to index into items. View type -1 builds the
 * add holder, 2 builds a video holder and any other type builds an image holder. The badge number
 * comes from the activity behind the order callbacks, and clicks go to ViewClickHandler or
 * MediaClickListener, each given an action code.
 */
package media.adapter;

import app.binding3.DataBindingUtil;
import app.databinding.EmptyStateBinding;
import app.databinding.ImageTextBinding2;
import app.databinding.PlaceholderBinding;
import app.listeners.ViewClickHandler;
import app.ui.adapter.BitmapLoadTarget;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;
import com.dravelio.glasses.home.media.videobuilder.SelectActivityCallbacks;
import com.dravelio.glasses.home.media.videobuilder.VideoBuilderSelectActivity;

import java.io.File;
import java.util.ArrayList;

public final class MediaSelectAdapter extends RecyclerView.Adapter {
    /**
     * Holds the MediaItem rows only, not the add entry, so the item at adapter position p is
     * items.get(p - 1).
     */
    public final ArrayList items = new ArrayList();
    public final SelectActivityCallbacks selection;
    public final SelectActivityCallbacks preview;
    public final SelectActivityCallbacks remove;
    public final SelectActivityCallbacks order;

    public MediaSelectAdapter(SelectActivityCallbacks selection, SelectActivityCallbacks preview, SelectActivityCallbacks remove, SelectActivityCallbacks order) {
        this.selection = selection;
        this.preview = preview;
        this.remove = remove;
        this.order = order;
    }

    /**
     * indexOfItem gives the badge number, and anything up to 0 means not selected. The container
     * toggles between VISIBLE and GONE. Text and background are set in both branches, so a
     * recycled row never keeps another item's badge.
     */
    public final void bindSelectionBadge(View container, TextView badge, MediaItem item) {
        SelectActivityCallbacks cb = this.order;
        int index = VideoBuilderSelectActivity.DEFAULT_INDEX;
        int number = cb.activity.indexOfItem(item);
        boolean selected = number > 0;
        container.setVisibility(selected ? View.VISIBLE : View.GONE);
        if (selected) {
            badge.setText(String.valueOf(number));
            badge.setBackgroundResource(R.drawable.bg_number_badge);
        } else {
            badge.setText("");
            badge.setBackgroundResource(R.drawable.bg_select_badge);
        }
    }

    @Override
    public final int getItemCount() {
        // One extra row for the add entry, so an empty list still gives a count of 1 and the add
        // entry stays visible.
        return this.items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // position 0 is the add-item entry
        if (position == 0) {
            return -1;
        }
        // Position 3 reads items index 2, and that item's type picks the holder in
        // onCreateViewHolder, where 2 means a video.
        return ((MediaItem)this.items.get(position - 1)).getType();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add entry has no MediaItem, so this returns before the position - 1 lookup, which
        // would read index -1 at position 0; code 18 tells ViewClickHandler which action to run.
        if (holder instanceof AddItemViewHolder) {
            ((AddItemViewHolder)holder).binding.getRoot().setOnClickListener(new ViewClickHandler(this, 18));
            return;
        }
        MediaItem item = (MediaItem)this.items.get(position - 1);
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder vh = (ImageViewHolder)holder;
            ((RequestBuilder)Glide.with(vh.binding.rightIcon).load(item.getPath()).centerCrop()).into(vh.binding.rightIcon);
            TextView label = vh.binding.label;
            // The label TextView serves as the badge and the divider view as its container, so the
            // badge hides along with the container.
            this.bindSelectionBadge(vh.binding.divider, label, item);
            ImageTextBinding2 binding = vh.binding;
            // The row click uses code 0 and the leftIcon click uses code 1, so one listener class
            // serves both; the video branch uses 2 and 3 for the same pair.
            binding.getRoot().setOnClickListener(new MediaClickListener(this, item, 0));
            binding.leftIcon.setOnClickListener(new MediaClickListener(this, item, 1));
        } else {
            VideoViewHolder vh = (VideoViewHolder)holder;
            String path = item.getPath();
            // The tag records which path this recycled view now shows, and BitmapLoadTarget is
            // given the same path for the cover that arrives later.
            vh.binding.secondImageView.setTag(path);
            if (AviCoverLoader.isAviPath(path)) {
                RequestManager manager = Glide.with(vh.binding.secondImageView);
                DrawableImageViewTarget target = new DrawableImageViewTarget(vh.binding.secondImageView);
                // Clearing any Glide request still pending on this view stops an earlier binding's
                // load from painting over the AVI cover.
                manager.clear(target);
                String key = AviCoverLoader.buildCacheKey(new File(path));
                // With no cache key there is no lookup, and a null bitmap empties the view, so a
                // recycled row does not show the last row's cover while loadCover runs.
                Bitmap cached = key == null ? null : AviCoverLoader.BITMAP_CACHE.get(key);
                vh.binding.secondImageView.setImageBitmap(cached);
                AviCoverLoader.loadCover(vh.binding.secondImageView.getContext(), new File(path), new BitmapLoadTarget(path, vh, 1));
            } else {
                ((RequestBuilder)Glide.with(vh.binding.secondImageView).load(path).centerCrop()).into(vh.binding.secondImageView);
            }
            // The duration text comes from the item as given, with no formatting here.
            vh.binding.secondTextView.setText(item.getDuration());
            TextView title = vh.binding.firstTextView;
            this.bindSelectionBadge(vh.binding.dividerView, title, item);
            EmptyStateBinding binding = vh.binding;
            binding.getRoot().setOnClickListener(new MediaClickListener(this, item, 2));
            binding.firstImageView.setOnClickListener(new MediaClickListener(this, item, 3));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // -1 only comes from getItemViewType for position 0, the add entry.
        if (viewType == -1) {
            return new AddItemViewHolder((PlaceholderBinding)DataBindingUtil.inflate(inflater, R.layout.placeholder_2, parent, false));
        }
        // Type 2 gets the video layout, and every other type falls through to the image layout
        // below.
        if (viewType == 2) {
            return new VideoViewHolder((EmptyStateBinding)DataBindingUtil.inflate(inflater, R.layout.layout_media_select_adapter, parent, false));
        }
        return new ImageViewHolder((ImageTextBinding2)DataBindingUtil.inflate(inflater, R.layout.image_text_2, parent, false));
    }
}
