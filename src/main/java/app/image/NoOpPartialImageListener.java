/*
 * Returns false for every partial image, so ImageDecoder treats incomplete input as failure.
 */
package app.image;

import android.graphics.ImageDecoder;

public final class NoOpPartialImageListener implements ImageDecoder.OnPartialImageListener {
    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException e) {
        return false;
    }
}
