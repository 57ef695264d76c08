package app.navigation.results;

import app.databinding.TripleTextBinding;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the binding of one three-line result row; its root view is the item view handed to
 * RecyclerView.
 */
public final class TripleTextViewHolder extends RecyclerView.ViewHolder {
    public final TripleTextBinding binding;

    public TripleTextViewHolder(TripleTextBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
