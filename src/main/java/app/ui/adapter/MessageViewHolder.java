/*
 * Holder over the panel layout, keeping its binding so the adapter can reach its views.
 */
package app.ui.adapter;

import app.databinding.PanelViewsBinding;
import holder.BaseViewHolder;

public final class MessageViewHolder extends BaseViewHolder {

    public final PanelViewsBinding binding;

    public MessageViewHolder(PanelViewsBinding binding) {
        super(binding.root);
        this.binding = binding;
    }
}
