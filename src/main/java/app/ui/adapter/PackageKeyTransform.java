/*
 * Returns each bitmap unchanged and only adds the app's package name to the disk cache key of
 * images loaded with this transformation.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class PackageKeyTransform extends BitmapTransformation {

    public final Context context;

    public PackageKeyTransform(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public final Bitmap transform(
            @NonNull BitmapPool pool,
            @NonNull Bitmap toTransform,
            int outWidth,
            int outHeight
    ) {
        // The input bitmap is returned as is, so the output equals the input.
        return toTransform;
    }

    @Override
    public final void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        try {
            // The UTF-8 bytes of the package name are this transformation's whole contribution to
            // the key.
            messageDigest.update(context.getPackageName().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
