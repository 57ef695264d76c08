/*
 * Wraps the placeholder binding that MediaSelectAdapter inflates for its add-item cell, using the
 * binding's root as the item view.
 */
package media.adapter;

import app.databinding.PlaceholderBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class AddItemViewHolder extends RecyclerView.ViewHolder {
    public final PlaceholderBinding binding;

    public AddItemViewHolder(PlaceholderBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
