/*
 * Binds banner entries into list rows, each showing the entry's title and its background image
 * from bgUrl with rounded corners, inside a holder that reacts to touch.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

import app.databinding.ActivityMediaBinding;
import app.feature.BannerInfo;
import storage.StorageDirs;
import view.BaseListAdapter;

public final class PhotoItemDelegate extends BaseListAdapter {

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(Context context, int viewType, ViewGroup parent) {
        ActivityMediaBinding binding = ActivityMediaBinding.inflate(LayoutInflater.from(context), parent);
        return new TouchResetViewHolder(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        TouchResetViewHolder holder = (TouchResetViewHolder) viewHolder;
        BannerInfo item = (BannerInfo) data;
        holder.binding.title.setText(item.title);

        ActivityMediaBinding binding = holder.binding;
        // The 20dp radius is converted to pixels on each bind and applied to all four corners.
        float cornerRadius = StorageDirs.dpToPx(getContext(), 20f);
        ShapeAppearanceModel model = binding.image.getShapeAppearanceModel().toBuilder()
                .setAllCorners(CornerFamily.ROUNDED, cornerRadius)
                .build();
        binding.image.setShapeAppearanceModel(model);
        Context context = getContext();
        com.bumptech.glide.Glide.with(context)
                .load(item.bgUrl)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .centerCrop()
                .into(binding.image);
        // A recycled row may still carry the scale, offset or overlay of an earlier touch, so it
        // is reset on every bind.
        TouchResetViewHolder.resetView(binding.root);
    }
}
