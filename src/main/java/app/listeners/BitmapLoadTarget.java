package app.listeners;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Glide target that saves the loaded bitmap through the fragment.
 */
public final class BitmapLoadTarget extends com.bumptech.glide.request.target.c_2 {
    public final MemoryDetailFragment host;

    public BitmapLoadTarget(MemoryDetailFragment memoryDetailFragment) {
        this.host = memoryDetailFragment;
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object obj, a3.c_2 transition) {
        Bitmap resource = (Bitmap) obj;
        boolean isRecycled = resource.isRecycled();
        MemoryDetailFragment memoryDetailFragment = this.host;
        // A recycled bitmap cannot be written out, so a message is shown instead.
        if (!isRecycled) {
            memoryDetailFragment.saveBitmapToGallery(resource);
        } else {
            memoryDetailFragment.showToast(memoryDetailFragment.getString(2132083948));
        }
    }
}
