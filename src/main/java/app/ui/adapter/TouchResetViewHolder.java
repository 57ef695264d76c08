/*
 * Holds a banner row's binding with a touch listener attached once, and resets the row's
 * touch-driven visuals so a reused row starts clean.
 */
package app.ui.adapter;

import android.view.View;

import com.dravelio.glasses.R;

import app.databinding.ActivityMediaBinding;
import app.listeners.ViewTouchListener;
import holder.BaseViewHolder;

public final class TouchResetViewHolder extends BaseViewHolder {

    public final ActivityMediaBinding binding;

    public TouchResetViewHolder(ActivityMediaBinding binding) {
        super(binding.root);
        this.binding = binding;
        binding.root.setOnTouchListener(new ViewTouchListener(this, 3));
    }

    /** Cancels running animations and restores the default scale, offset and overlay of the item. */
    public static void resetView(View itemView) {
        // Either child may be absent, and each is reset only when found.
        View banner = itemView.findViewById(R.id.iv_start);
        View contentView = itemView.findViewById(R.id.iv_check);
        itemView.animate().cancel();
        itemView.setScaleX(1f);
        itemView.setScaleY(1f);
        if (banner != null) {
            banner.animate().cancel();
            banner.setTranslationX(0f);
        }
        if (contentView != null) {
            contentView.animate().cancel();
            // The check overlay is made transparent and removed from layout, so a reset row shows
            // no overlay.
            contentView.setAlpha(0f);
            contentView.setVisibility(View.GONE);
        }
    }

}
