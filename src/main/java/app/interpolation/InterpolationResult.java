package app.interpolation;

import org.opencv.core.Mat;

/**
 * The outcome of one image interpolation: the image to use (a new Mat when interpolated is true,
 * else the caller's own), the source and result sizes, the scale factor and the time it took.
 */
public final class InterpolationResult {
    public final Mat mat;
    public final boolean interpolated;
    public final int originalWidth;
    public final int originalHeight;
    public final int width;
    public final int height;
    public final double scale;
    public final long costMs;

    public InterpolationResult(Mat mat, boolean interpolated, int originalWidth, int originalHeight,
                               int width, int height, double scale, long costMs) {
        this.mat = mat;
        this.interpolated = interpolated;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.width = width;
        this.height = height;
        this.scale = scale;
        this.costMs = costMs;
    }
}
