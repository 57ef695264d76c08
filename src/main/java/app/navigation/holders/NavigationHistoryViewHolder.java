/*
 * Wraps a history row's binding, passing its root view to RecyclerView and keeping the binding for
 * access to child views.
 */
package app.navigation.holders;

import app.databinding.ImageTextItemBinding2;

import androidx.recyclerview.widget.RecyclerView;

public final class NavigationHistoryViewHolder extends RecyclerView.ViewHolder {
    public final ImageTextItemBinding2 binding;

    public NavigationHistoryViewHolder(ImageTextItemBinding2 binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
