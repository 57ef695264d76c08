/*
 * A RecyclerView adapter that shows one of three row kinds, chosen once by the viewType fixed at
 * construction: 0 binds CosplayItemBean rows through data binding, 1 shows MediaItem thumbnails,
 * and any other value shows TravelMode rows. onCreateViewHolder and onBindViewHolder switch on the
 * same field, so the holder class created and the item class read at each position always belong
 * to the same mode. The items list is shared by reference and read by position during binding.
 * Modes other than 0 cast it to ArrayList, so callers must pass an ArrayList for them.
 */
package app.aihistory;

import androidx.recyclerview.widget.RecyclerView;

import app.binding3.DataBindingUtil;
import app.databinding.CosplayItemBinding;
import app.databinding.ImagePairItemBinding;
import app.navigation.holders.NavigationHeaderViewHolder;
import cosplay.CosplayTheme;
import app.ui.adapter.BitmapLoadTarget;
import media.adapter.PlaceholderViewHolder;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dravelio.glasses.R;
import com.dravelio.glasses.bean.MediaItem;
import com.dravelio.glasses.device.navigation.data.bean.TravelMode;
import com.dravelio.glasses.home.ai.data.bean.CosplayItemBean;
import com.dravelio.glasses.home.media.utils.AviCoverLoader;
import com.dravelio.glasses.home.media.videobuilder.SelectActivityCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MixedItemAdapter extends RecyclerView.Adapter {
    public final Object callback;
    /**
     * Adapter-wide mode rather than a per-position type; the int passed to onCreateViewHolder is
     * never consulted.
     */
    public final int viewType;
    public final List items;

    public MixedItemAdapter(List list, Object obj, int i) {
        this.viewType = i;
        this.items = list;
        this.callback = obj;
    }

    /**
     * Starts in mode 1 with a fresh empty ArrayList, so the count is zero until items are added to
     * that list.
     */
    public MixedItemAdapter(SelectActivityCallbacks selectActivityCallbacks) {
        this.viewType = 1;
        this.items = new ArrayList();
        this.callback = selectActivityCallbacks;
    }

    @Override
    public final int getItemCount() {
        switch (this.viewType) {
            case 0:
                List list = this.items;
                // Only mode 0 tolerates a null list, reporting zero rows for it.
                return list != null ? list.size() : 0;
            case 1:
                return ((ArrayList) this.items).size();
            default:
                return ((ArrayList) this.items).size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (this.viewType) {
            case 0:
                CosplayItemViewHolder cosplayItemViewHolder = (CosplayItemViewHolder) viewHolder;
                List list = this.items;
                CosplayItemBean cosplayItemBean = (CosplayItemBean) list.get(i);
                CosplayItemBinding cosplayItemBinding = cosplayItemViewHolder.binding;
                cosplayItemBinding.setCosplayItem(cosplayItemBean);
                // The callback is cast to CosplayTheme here, so mode 0 needs a CosplayTheme
                // callback.
                cosplayItemBinding.setViewModel((CosplayTheme) this.callback);
                cosplayItemBinding.setPosition(i);
                // Every row except the last gets true; with three items, positions 0 and 1 are
                // selected and position 2 is not.
                cosplayItemBinding.setSelected(i != list.size() - 1);
                cosplayItemBinding.executePendingBindings();
                return;
            case 1:
                PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) viewHolder;
                MediaItem mediaItem = (MediaItem) ((ArrayList) this.items).get(i);
                String path = mediaItem.getPath();
                ImagePairItemBinding imagePairItemBinding = placeholderViewHolder.binding;
                // The tag is the same path string later handed to BitmapLoadTarget for the
                // asynchronous cover.
                imagePairItemBinding.imgPost.setTag(path);
                if (mediaItem.getType() == 2 && AviCoverLoader.isAviPath(path)) {
                    // AVI covers come from the loader's cache or are decoded asynchronously
                    RequestManager requestManager = Glide.with(imagePairItemBinding.imgPost);
                    ImageView imageView = imagePairItemBinding.imgPost;
                    // Cancels any Glide request still bound to this recycled view, so an earlier
                    // Glide load cannot overwrite the cover set below.
                    requestManager.clear(imageView);
                    String buildCacheKey = AviCoverLoader.buildCacheKey(new File(path));
                    // A null key or a cache miss yields null, which blanks the view until
                    // loadCover delivers a bitmap.
                    Bitmap bitmap = buildCacheKey == null ? null : AviCoverLoader.BITMAP_CACHE.get(buildCacheKey);
                    ImageView imageView2 = imagePairItemBinding.imgPost;
                    imageView2.setImageBitmap(bitmap);
                    AviCoverLoader.loadCover(imageView2.getContext(), new File(path), new BitmapLoadTarget(path, placeholderViewHolder, 2));
                } else {
                    // Non-AVI items, and any item whose type is not 2, go straight through Glide
                    // with a center crop.
                    Glide.with(imagePairItemBinding.imgPost).load(path).centerCrop().into(imagePairItemBinding.imgPost);
                }
                // The listener sits on imgPre rather than imgPost and carries this row's
                // MediaItem.
                imagePairItemBinding.imgPre.setOnClickListener(new ClickHandler(10, this, mediaItem));
                return;
            default:
                NavigationHeaderViewHolder navigationHeaderViewHolder = (NavigationHeaderViewHolder) viewHolder;
                TravelMode travelMode = (TravelMode) ((ArrayList) this.items).get(i);
                navigationHeaderViewHolder.titleView.setText(travelMode.label);
                navigationHeaderViewHolder.titleView.setSelected(travelMode.selected);
                // Only the selected mode shows its container.
                navigationHeaderViewHolder.container.setVisibility(travelMode.selected ? View.VISIBLE : View.GONE);
                // The handler receives the holder rather than the TravelMode, so the item is not
                // fixed at bind time.
                navigationHeaderViewHolder.itemView.setOnClickListener(new ClickHandler(17, this, navigationHeaderViewHolder));
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (this.viewType) {
            case 0:
                // attachToParent is false because RecyclerView attaches the row itself.
                CosplayItemBinding cosplayItemBinding = (CosplayItemBinding) DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.cosplay_item, viewGroup, false);
                return new CosplayItemViewHolder(cosplayItemBinding);
            case 1:
                ImagePairItemBinding imagePairItemBinding2 = ImagePairItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup);
                return new PlaceholderViewHolder(imagePairItemBinding2);
            default:
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_header, viewGroup, false);
                NavigationHeaderViewHolder navigationHeaderViewHolder = new NavigationHeaderViewHolder(inflate);
                // These fields are filled after construction, and onBindViewHolder depends on both
                // being set here.
                navigationHeaderViewHolder.titleView = (TextView) inflate.findViewById(R.id.tv_travel_mode);
                navigationHeaderViewHolder.container = inflate.findViewById(R.id.ll_travel_mode_container);
                return navigationHeaderViewHolder;
        }
    }
}
