/*
 * Holds the ListItemBinding2 for OptionAdapter's filter rows (mode 0), using its rootView as the
 * item view.
 */
package media.adapter;

import app.databinding.ListItemBinding2;

import androidx.recyclerview.widget.RecyclerView;

public final class FilterViewHolder extends RecyclerView.ViewHolder {
    public final ListItemBinding2 binding;

    public FilterViewHolder(ListItemBinding2 binding) {
        super(binding.rootView);
        this.binding = binding;
    }
}
