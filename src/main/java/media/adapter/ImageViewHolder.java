/*
 * Holds the ImageTextBinding2 that MediaSelectAdapter uses for every non-video media cell, rooted
 * at the binding's root.
 */
package media.adapter;

import app.databinding.ImageTextBinding2;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final ImageTextBinding2 binding;

    public ImageViewHolder(ImageTextBinding2 binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
