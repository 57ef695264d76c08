package adapter;

import androidx.recyclerview.widget.RecyclerView;

import databinding.ItemTextBinding;

/**
 * A list row holding its text binding; CallbackAdapter's mode 4 fills the row's text once the
 * row's data is loaded.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ItemTextBinding binding;

    public ItemViewHolder(ItemTextBinding binding) {
        super(binding.textView);
        this.binding = binding;
    }
}
