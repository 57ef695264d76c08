/*
 * Holds a cosplay item's data binding so that MixedItemAdapter can rebind the row without looking
 * up views again.
 */
package app.aihistory;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CosplayItemBinding;

public final class CosplayItemViewHolder extends RecyclerView.ViewHolder {
    public final CosplayItemBinding binding;

    public CosplayItemViewHolder(CosplayItemBinding cosplayItemBinding) {
        super(cosplayItemBinding.getRoot());
        this.binding = cosplayItemBinding;
    }
}
