/*
 * Row holder keeping the inflated binding, the owning adapter and the index of the row it last
 * bound.
 */
package app.sheet;

import app.databinding.ChooserBinding;
import holder.BaseViewHolder;

public final class ItemViewHolder extends BaseViewHolder {
    public final ChooserBinding binding;
    public final ItemAdapter adapter;
    /**
     * Stays -1 until ItemAdapter binds a row.
     */
    public int position = -1;

    public ItemViewHolder(ItemAdapter adapter, ChooserBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
        this.binding = binding;
    }
}
