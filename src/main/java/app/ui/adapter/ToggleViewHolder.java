/*
 * Holds a toggle row's binding with a touch listener attached once, and provides a reset that
 * stops animation and press feedback on a row.
 */
package app.ui.adapter;

import android.view.View;

import app.databinding.ImageTextBinding;
import app.listeners.ViewTouchListener;
import holder.BaseViewHolder;

public final class ToggleViewHolder extends BaseViewHolder {

    public final ImageTextBinding binding;

    /** record this in bind */
    public boolean checked;
    /**
     * Null until the first bind, which lets the delegate tell a fresh holder from one already
     * styled.
     */
    public Boolean lastChecked;

    public ToggleViewHolder(ImageTextBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        ViewTouchListener listener = new ViewTouchListener(this, 4);
        binding.getRoot().setOnTouchListener(listener);
    }

    public static void resetView(View itemView) {
        itemView.animate().cancel();
        itemView.clearAnimation();
        itemView.setPressed(false);
        itemView.setScaleX(1f);
        itemView.setScaleY(1f);
        itemView.setTranslationZ(0f);
        itemView.jumpDrawablesToCurrentState();
    }

}
