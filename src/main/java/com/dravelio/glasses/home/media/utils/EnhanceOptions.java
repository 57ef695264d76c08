package com.dravelio.glasses.home.media.utils;

/**
 * The interpolation plan for one photo: the target size, whether to interpolate at all, whether
 * the exact-size call is used, and whether interpolation is forced even when the size matches.
 */
public final class EnhanceOptions {
    public static final EnhanceOptions DISABLED = new EnhanceOptions(0, 0, false, false, false);

    public final int width;
    public final int height;
    public final boolean enabled;
    public final boolean exact;
    public final boolean forced;

    public EnhanceOptions(int width, int height, boolean enabled, boolean exact, boolean forced) {
        this.width = width;
        this.height = height;
        this.enabled = enabled;
        this.exact = exact;
        this.forced = forced;
    }
}
