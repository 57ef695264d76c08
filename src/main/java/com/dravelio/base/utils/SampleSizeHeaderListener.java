/*
 * Applied once each image header is decoded: forces software allocation, downsamples by the given
 * factor (2 gives half width and height), and makes incomplete input fail instead of producing a
 * partial image.
 */
package com.dravelio.base.utils;

import android.graphics.ImageDecoder;


public final class SampleSizeHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final int sampleSize;

    public SampleSizeHeaderListener(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    @Override public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
        decoder.setTargetSampleSize(sampleSize);
        decoder.setOnPartialImageListener(new NoPartialImageListener());
    }
}
