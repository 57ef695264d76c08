/*
 * Carries a loaded bitmap to the view that asked for it, with the destination, a tag and a mode
 * fixed at construction. deliver casts the target by mode: 0 means a plain ImageView, 1 a video
 * holder's second image, and any other value a placeholder holder's post image. The bitmap is
 * applied only while the view's tag still equals the captured tag, so a view rebound to other
 * content in the meantime keeps its newer image.
 */
package app.ui.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import media.adapter.PlaceholderViewHolder;
import media.adapter.VideoViewHolder;

public final class BitmapLoadTarget {

    public final Object target;
    public final String tag;
    /**
     * The ImageView constructor always sets 0; the holder constructor takes the caller's value.
     */
    public final int mode;

    public BitmapLoadTarget(ImageView target, String tag) {
        this.mode = 0;
        this.target = target;
        this.tag = tag;
    }

    public BitmapLoadTarget(String tag, RecyclerView.ViewHolder target, int mode) {
        this.mode = mode;
        this.tag = tag;
        this.target = target;
    }

    public final void deliver(@Nullable Bitmap bitmap) {
        switch (mode) {
            default: {
                PlaceholderViewHolder holder = (PlaceholderViewHolder) target;
                Object tag = holder.binding.imgPost.getTag();
                if (this.tag.equals(tag)) {
                    holder.binding.imgPost.setImageBitmap(bitmap);
                }
            } break;
            case 1: {
                VideoViewHolder holder = (VideoViewHolder) target;
                Object tag = holder.binding.secondImageView.getTag();
                if (this.tag.equals(tag)) {
                    holder.binding.secondImageView.setImageBitmap(bitmap);
                }
            } break;
            case 0: {
                ImageView imageView = (ImageView) target;
                Object tag = imageView.getTag();
                // Mode 0 also requires the view's tag to be a String, and a null bitmap clears the
                // drawable.
                if (tag instanceof String mediaPath && mediaPath.equals(this.tag)) {
                    if (bitmap == null) {
                        imageView.setImageDrawable(null);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }
}
