/*
 * Wraps a title row's root view and keeps the OptionAdapter that created it in the observable
 * field, along with a mutable position field.
 */
package app.ui.settings;

import app.databinding.TitleBinding;
import androidx.recyclerview.widget.RecyclerView;
import media.adapter.OptionAdapter;

public final class SettingItemViewHolder extends RecyclerView.ViewHolder {

    public final OptionAdapter observable;
    public int position;

    public SettingItemViewHolder(OptionAdapter adapter, TitleBinding binding) {
        super(binding.getRoot());
        this.observable = adapter;
    }
}
