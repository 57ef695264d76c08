/*
 * Row holder that keeps the row's SelectionItemBinding, its owning adapter and the adapter
 * position last assigned in SummaryAdapter.onBindViewHolder.
 */
package summary;

import app.databinding.SelectionItemBinding;
import holder.BaseViewHolder;

public final class SummaryViewHolder extends BaseViewHolder {

    public final SummaryAdapter adapter;
    public final SelectionItemBinding binding;
    public int position;

    public SummaryViewHolder(SummaryAdapter adapter, SelectionItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        this.adapter = adapter;
    }
}
