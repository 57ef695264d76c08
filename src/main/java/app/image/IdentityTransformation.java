/*
 * Image transformation that returns the given resource unchanged whatever the context and size;
 * one shared instance serves callers.
 */
package app.image;

import app.transform.ImageTransformation;

import app.resource.ImageResource;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation implements ImageTransformation {
    public static final IdentityTransformation INSTANCE = new IdentityTransformation();

    @Override
    public final ImageResource transform(Context context, ImageResource resource, int width, int height) {
        return resource;
    }

    /**
     * Adds nothing to the digest, so caching is unaffected by this transformation.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
