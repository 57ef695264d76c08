/*
 * Holds the binding for one cell of the select-image grid, which InspirationSelectAdapter fills
 * with the image, rank badge and tap handlers.
 */
package app.media.inspiration2;

import app.databinding.MediaItemBinding2;

import androidx.recyclerview.widget.RecyclerView;

public final class MediaViewHolder extends RecyclerView.ViewHolder {
    public final MediaItemBinding2 binding;

    public MediaViewHolder(MediaItemBinding2 binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
