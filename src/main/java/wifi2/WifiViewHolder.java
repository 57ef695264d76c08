/*
 * Keeps the row's WifiItemBaseBinding so the adapter can set data and icons on it. The binding's
 * root view is given to BaseViewHolder.
 */
package wifi2;

import app.databinding.WifiItemBaseBinding;

import holder.BaseViewHolder;

public final class WifiViewHolder extends BaseViewHolder {

    public final WifiItemBaseBinding binding;

    public WifiViewHolder(WifiItemBaseBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

}
