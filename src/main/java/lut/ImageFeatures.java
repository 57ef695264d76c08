/*
 * Holds luminance, zone, color and quality statistics of an image as public mutable float fields,
 * and formats them into two text summaries.
 */
package lut;

/**
 * Statistical features of an image
 */
public final class ImageFeatures {

    // Luminance statistics
    public float lumIdx;
    public float minLum;
    public float maxLum;
    public float p5;
    public float p95;
    public float iqr;
    public float std;
    public float contrast;
    public float dynamicRange;

    // Zone distribution
    public float shadow;
    public float highlight;

    // Color
    public float red;
    public float green;
    public float blue;
    public float colorTemp;

    // Quality metrics
    public float sharpness;
    public float snr;

    /**
     * Get compact string representation
     */
    public String toShortString() {
        // Prints a subset: colorTemp with no decimals and a K suffix, snr with a dB suffix, and
        // the shadow and highlight fractions with three decimals.
        return String.format(
            "lumIdx=%.1f, ctemp=%.0fK, snr=%.1fdB, p5=%.1f, p95=%.1f, std=%.1f, shadow=%.3f, highlight=%.3f, sharp=%.1f",
            lumIdx, colorTemp, snr, p5, p95, std, shadow, highlight, sharpness
        );
    }

    @Override
    public String toString() {
        // Unlike toShortString, this includes iqr, red, green, blue and dynamicRange but omits
        // std; neither method prints minLum, maxLum or contrast.
        return String.format(
            "ImageFeatures{lum=%.1f, p5=%.1f, p95=%.1f, iqr=%.1f, R=%.1f, G=%.1f, B=%.1f, ctemp=%.0f, snr=%.1f, sharp=%.1f, shadow=%.3f, highlight=%.3f, dr=%.1f}",
            lumIdx, p5, p95, iqr, red, green, blue, colorTemp, snr, sharpness, shadow, highlight, dynamicRange
        );
    }
}
