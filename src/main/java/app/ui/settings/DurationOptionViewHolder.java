/*
 * Wraps a radio-style row's root view with its DurationAdapter, which SelectionObserver uses in
 * its non-zero mode to refresh the row and reach the adapter's listener.
 */
package app.ui.settings;

import app.databinding.RadioItemBinding;
import androidx.recyclerview.widget.RecyclerView;

public final class DurationOptionViewHolder extends RecyclerView.ViewHolder {

    public final DurationAdapter adapter;

    public int position;

    public DurationOptionViewHolder(DurationAdapter adapter, RadioItemBinding binding) {
        super(binding.getRoot());
        this.adapter = adapter;
    }
}
