/*
 * Holds the icon-pair binding for an image row, which MultiTypeAdapter creates and binds when its
 * view type is 0.
 */
package app.media.inspiration2;

import app.databinding.IconPairBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
    public final IconPairBinding binding;

    public ImageViewHolder(IconPairBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
