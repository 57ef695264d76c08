/*
 * Returning false makes ImageDecoder throw the exception instead of producing a partially decoded
 * image.
 */
package com.dravelio.base.utils;

import android.graphics.ImageDecoder;

public final class NoPartialImageListener implements ImageDecoder.OnPartialImageListener {
    @Override
    public final boolean onPartialImage(ImageDecoder.DecodeException e) {
        return false;
    }
}
