package app.ui.adapter;

import app.databinding.TextViewBinding;
import holder.BaseViewHolder;

/**
 * Holder that uses the binding's firstText view as its item view and keeps the binding for later
 * binds.
 */
public final class TextViewHolder extends BaseViewHolder {

    public final TextViewBinding binding;

    public TextViewHolder(TextViewBinding binding) {
        super(binding.firstText);
        this.binding = binding;
    }

}
