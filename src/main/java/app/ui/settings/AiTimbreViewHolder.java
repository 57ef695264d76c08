/*
 * Holds a timbre row's view and the AiTimbreAdapter that created it, which SelectionObserver uses
 * to refresh the row and reach the listener.
 */
package app.ui.settings;

import app.databinding.TimbreItemBinding;
import holder.BaseViewHolder;

public final class AiTimbreViewHolder extends BaseViewHolder {
    public int position;

    public final AiTimbreAdapter adapter;

    public AiTimbreViewHolder(AiTimbreAdapter adapter, TimbreItemBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
    }
}
