/*
 * Holder whose item view is the bound layout's root, keeping the binding for later binds.
 */
package app.ui.adapter;

import app.databinding.LottieBinding;
import holder.BaseViewHolder;

public final class LabelViewHolder extends BaseViewHolder {

    public final LottieBinding binding;

    public LabelViewHolder(LottieBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

}
