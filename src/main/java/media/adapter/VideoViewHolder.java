/*
 * Holds the EmptyStateBinding that MediaSelectAdapter inflates for type 2 video cells, rooted at
 * the binding's root.
 */
package media.adapter;

import app.databinding.EmptyStateBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public final EmptyStateBinding binding;

    public VideoViewHolder(EmptyStateBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
