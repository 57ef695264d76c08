/*
 * Keeps the inflated StatusBinding for a duration row so CameraDurationAdapter can set its model
 * on each bind without looking the binding up.
 */
package app.ui.settings;

import app.databinding.StatusBinding;
import holder.BaseViewHolder;

public final class CameraDurationViewHolder extends BaseViewHolder {

    public final StatusBinding binding;

    public CameraDurationViewHolder(StatusBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
