/*
 * Holds the ItemTextImageBinding for OptionAdapter's effect rows (mode 1), with the binding's
 * rootView as the item view.
 */
package media.adapter;

import app.databinding.ItemTextImageBinding;

import androidx.recyclerview.widget.RecyclerView;

public final class EffectViewHolder extends RecyclerView.ViewHolder {
    public final ItemTextImageBinding binding;

    public EffectViewHolder(ItemTextImageBinding binding) {
        super(binding.rootView);
        this.binding = binding;
    }
}
