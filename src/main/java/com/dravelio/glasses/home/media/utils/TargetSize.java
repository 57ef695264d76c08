package com.dravelio.glasses.home.media.utils;

/**
 * The size a photo is interpolated to: width and height, whether it is a portrait size, and
 * whether it was detected from the photo's EXIF size against the server's sizes (such a size is
 * applied exactly, without the pixel threshold check).
 */
public final class TargetSize {
    public final int width;
    public final int height;
    public final boolean portrait;
    public final boolean detected;

    public TargetSize(int width, int height, boolean portrait, boolean detected) {
        this.width = width;
        this.height = height;
        this.portrait = portrait;
        this.detected = detected;
    }
}
