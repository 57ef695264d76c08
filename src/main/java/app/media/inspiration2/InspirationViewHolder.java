/*
 * Holds the binding for one inspiration row, so InspirationAdapter can reach its cover and icon
 * views when binding and attaching tap handlers.
 */
package app.media.inspiration2;

import app.databinding.InspirationItemBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class InspirationViewHolder extends RecyclerView.ViewHolder {
    public final InspirationItemBinding binding;

    public InspirationViewHolder(InspirationItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
