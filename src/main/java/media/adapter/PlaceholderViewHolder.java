/*
 * Holds an ImagePairItemBinding, using the binding's rootView as the RecyclerView item view.
 */
package media.adapter;

import app.databinding.ImagePairItemBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public final ImagePairItemBinding binding;

    public PlaceholderViewHolder(ImagePairItemBinding binding) {
        super(binding.rootView);
        this.binding = binding;
    }
}
