/*
 * Receives a bitmap from a Glide load and passes it to the owning MemoryDetailFragment, which
 * saves it to the gallery; a bitmap that is already recycled gets a save-failed toast instead.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravelio.glasses.R;

public final class BitmapLoadTarget extends CustomTarget<Bitmap> {
    public final MemoryDetailFragment host;

    public BitmapLoadTarget(MemoryDetailFragment memoryDetailFragment) {
        this.host = memoryDetailFragment;
    }

    /**
     * Nothing is released here because the bitmap is handed on at once and no reference to it is
     * kept.
     */
    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        boolean isRecycled = resource.isRecycled();
        MemoryDetailFragment memoryDetailFragment = this.host;
        if (!isRecycled) {
            memoryDetailFragment.saveBitmapToGallery(resource);
        } else {
            memoryDetailFragment.showToast(memoryDetailFragment.getString(R.string.save_failed));
        }
    }
}
