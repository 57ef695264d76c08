/*
 * Renders preset looks through a 33×33×33 colour lookup table. The table is built once per preset
 * id by running computeColor on every grid colour and is then cached. Each pixel of an 8-bit BGR
 * image is mapped through it with tetrahedral interpolation into a float image scaled to 0..1.
 * computeColor chains exposure and contrast, zone tone shifts, the tone curve, saturation and
 * vibrance, per-hue HSL bands, colour grading, skin and sky protection, and fade. Vignette and
 * grain work in place on float BGR rows and the unsharp mask on the whole Mat, sharing the HSL,
 * smoothstep and clamp helpers.
 */
package com.dravelio.glasses.home.media.imageeditor;

import java.util.HashMap;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import text.Strings;

public abstract class ImageFilterProcessor {

    /**
     * Tables by preset id, read and filled only inside the class lock in applyPreset; each holds
     * 33³×3 = 107,811 bytes.
     */
    public static final HashMap<String, byte[]> lutCache = new HashMap<>();
    private static final int LUT_SIZE = 33;
    /**
     * Parallel with hslBandCenters: the band at index i is looked up in Preset.hsl by this name
     * and centred on that hue in degrees.
     */
    public static final String[] hslBandNames = {
            "red", "orange", "yellow", "green", "cyan", "blue", "purple", "magenta"};
    public static final double[] hslBandCenters = {0d, 30d, 60d, 120d, 180d, 240d, 275d, 320d};

    public static void applyPreset(Mat dst, Mat bgr, ImageFilterCatalog.Preset preset) {
        byte[] lutData;
        // Because the table is built inside the lock, concurrent calls for one preset build it
        // only once, while calls for other presets wait during the build.
        synchronized (ImageFilterProcessor.class) {
            lutData = lutCache.get(preset.id);
            if (lutData == null) {
                lutData = new byte[LUT_SIZE * LUT_SIZE * LUT_SIZE * 3];
                ImageFilterCatalog.HslAdjustment[] hslBands = new ImageFilterCatalog.HslAdjustment[hslBandNames.length];
                for (int i = 0; i < hslBandNames.length; i++) {
                    hslBands[i] = preset.hsl.get(hslBandNames[i]);
                }
                double[] hsl = new double[3];
                double[] grade = new double[3];
                double[] rgb = new double[3];
                double[] output = new double[3];
                int offset = 0;
                // Blue is the outermost axis and red the innermost, so colour (b, g, r) starts at
                // ((b×33 + g)×33 + r)×3; index 16 on an axis stands for 16/32 = 0.5.
                for (int blue = 0; blue < LUT_SIZE; blue++) {
                    double inputB = blue / (double) (LUT_SIZE - 1);
                    for (int green = 0; green < LUT_SIZE; green++) {
                        double inputG = green / (double) (LUT_SIZE - 1);
                        for (int red = 0; red < LUT_SIZE; red++) {
                            double inputR = red / (double) (LUT_SIZE - 1);
                            computeColor(inputB, inputG, inputR, preset, hslBands, hsl, grade, rgb, output);
                            // Stored as B, G, R bytes; 255 becomes byte -1 and is read back with &
                            // 0xff.
                            lutData[offset++] = (byte) Math.round(clamp01(output[0]) * 255d);
                            lutData[offset++] = (byte) Math.round(clamp01(output[1]) * 255d);
                            lutData[offset++] = (byte) Math.round(clamp01(output[2]) * 255d);
                        }
                    }
                }
                lutCache.put(preset.id, lutData);
            }
        }
        int lutSpan = LUT_SIZE - 1;
        int width = dst.cols();
        int rowLength = width * 3;
        // dst is written as floats and bgr read as bytes, so bgr must be 8-bit three-channel and
        // dst 32-bit float three-channel with the same width.
        float[] mapped = new float[rowLength];
        byte[] source = new byte[rowLength];
        for (int row = 0; row < dst.rows(); row++) {
            bgr.get(row, 0, source);
            for (int col = 0; col < width; col++) {
                int offset = col * 3;
                // Maps 0..255 onto 0..32 grid units; 128 becomes about 16.06, giving cell 16 with
                // step 0.06.
                float blue = (source[offset] & 0xff) * (lutSpan / 255f);
                float green = (source[offset + 1] & 0xff) * (lutSpan / 255f);
                float red = (source[offset + 2] & 0xff) * (lutSpan / 255f);
                // Capping the cell at 31 keeps the +1 corners inside the grid: input 255 lands at
                // 32.0 and uses cell 31 with step 1.0.
                int blueCell = Math.min((int) blue, lutSpan - 1);
                int greenCell = Math.min((int) green, lutSpan - 1);
                int redCell = Math.min((int) red, lutSpan - 1);
                float blueStep = blue - blueCell;
                float greenStep = green - greenCell;
                float redStep = red - redCell;
                // One cell along blue, green or red adds 3×33×33, 3×33 or 3 to an offset.
                int base = ((blueCell * LUT_SIZE + greenCell) * LUT_SIZE + redCell) * 3;
                // Tetrahedral interpolation: walk from the base corner to the opposite corner
                // along the axes ordered by their fractional step, largest first.
                int first;
                int second;
                float largest;
                float middle;
                float smallest;
                // In all six cases first is one cell along the axis with the largest step and
                // second adds one cell along the middle axis, so the corners used are base, first,
                // second and v111.
                if (blueStep >= greenStep) {
                    if (greenStep >= redStep) {
                        first = base + 3 * LUT_SIZE * LUT_SIZE;
                        second = first + 3 * LUT_SIZE;
                        largest = blueStep;
                        middle = greenStep;
                        smallest = redStep;
                    } else if (blueStep >= redStep) {
                        first = base + 3 * LUT_SIZE * LUT_SIZE;
                        second = first + 3;
                        largest = blueStep;
                        middle = redStep;
                        smallest = greenStep;
                    } else {
                        first = base + 3;
                        second = base + 3 * LUT_SIZE * LUT_SIZE + 3;
                        largest = redStep;
                        middle = blueStep;
                        smallest = greenStep;
                    }
                } else {
                    if (blueStep >= redStep) {
                        first = base + 3 * LUT_SIZE;
                        second = base + 3 * LUT_SIZE * LUT_SIZE + 3 * LUT_SIZE;
                        largest = greenStep;
                        middle = blueStep;
                        smallest = redStep;
                    } else if (greenStep >= redStep) {
                        first = base + 3 * LUT_SIZE;
                        second = first + 3;
                        largest = greenStep;
                        middle = redStep;
                        smallest = blueStep;
                    } else {
                        first = base + 3;
                        second = base + 3 * LUT_SIZE + 3;
                        largest = redStep;
                        middle = greenStep;
                        smallest = blueStep;
                    }
                }
                int v111 = base + 3 * LUT_SIZE * LUT_SIZE + 3 * LUT_SIZE + 3;
                for (int channel = 0; channel < 3; channel++) {
                    float c000 = lutData[base + channel] & 0xff;
                    float cFirst = lutData[first + channel] & 0xff;
                    float cSecond = lutData[second + channel] & 0xff;
                    float c111 = lutData[v111 + channel] & 0xff;
                    // Dividing by 255 leaves dst in 0..1 rather than 0..255.
                    mapped[offset + channel] = ((c111 - cSecond) * smallest
                            + Strings.lerp(cSecond, cFirst, middle,
                                    Strings.lerp(cFirst, c000, largest, c000)))
                            / 255f;
                }
            }
            dst.put(row, 0, mapped);
        }
    }

    /**
     * Sharpens in place as bgr × (1 + amount) − blurred × amount: amount 0.5 gives 1.5 × pixel −
     * 0.5 × blur, a negative amount blends toward the blur, and magnitudes under 0.001 are
     * skipped. The empty Size makes OpenCV derive the kernel size from radius, which serves as
     * sigma.
     */
    public static void applyUnsharpMask(Mat bgr, float amount, double radius) {
        if (Math.abs(amount) < 0.001d) return;
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(bgr, blurred, new Size(), radius);
        Core.addWeighted(bgr, 1d + amount, blurred, -amount, 0d, bgr);
        blurred.release();
    }

    /**
     * Moves hue toward the zone hue and saturation toward 1 by saturation × weight, leaving
     * lightness alone. The hue difference takes the short way round: zone 350° against hue 10°
     * gives (350 − 10 + 540) % 360 − 180 = −20, so the hue moves down past 0°.
     */
    public static void applyColorGradeZone(
            double[] hsl, ImageFilterCatalog.GradeZone zone, double weight) {
        double strength = zone.saturation * weight;
        if (strength <= 0d) return;
        double deltaHue = (zone.hueDegrees - hsl[0] + 540d) % 360d - 180d;
        hsl[0] = wrapHue(hsl[0] + deltaHue * strength);
        hsl[1] = clamp01(hsl[1] + (1d - hsl[1]) * strength);
    }

    /**
     * Adds one offset to all three channels of each float pixel, changing brightness without tint.
     * The offset blends per-pixel noise with noise shared across clumpSize blocks, weighted by
     * roughness, and is scaled by sigma8Bit / 255 to suit the 0..1 range; size 30 gives 3-pixel
     * blocks. A given seed always gives the same pattern, and seed + 31 gives the clumped layer a
     * different hash input.
     */
    public static void applyGrain(Mat bgr, ImageFilterCatalog.Grain grain, int seed) {
        if (grain.sigma8Bit <= 0f) return;
        int width = bgr.cols();
        float[] source = new float[width * 3];
        int clumpSize = Math.max(1, Math.round(grain.size / 12f));
        double lumaSigma = grain.sigma8Bit / 255d;
        for (int row = 0; row < bgr.rows(); row++) {
            bgr.get(row, 0, source);
            for (int col = 0; col < width; col++) {
                double fine = hashNoise(seed, col, row);
                double clumped = hashNoise(seed + 31, col / clumpSize, row / clumpSize);
                double noise = (fine * grain.roughness + clumped * (1d - grain.roughness)) * lumaSigma;
                int offset = col * 3;
                source[offset] += noise;
                source[offset + 1] += noise;
                source[offset + 2] += noise;
            }
            bgr.put(row, 0, source);
        }
    }

    /**
     * Piecewise-linear lookup: the loop stops at the first segment whose right end is at or above
     * the input, or at the last segment, so inputs past either end extrapolate along the end
     * segment. With x = {0, 128, 255} and y = {0, 100, 255}, 0.5 becomes 127.5, stays in segment 0
     * with span about 0.996, and returns about 99.6 / 255 ≈ 0.39.
     */
    public static double applyToneCurve(double value, ImageFilterCatalog.ToneCurve curve) {
        double input = value * 255d;
        int segment = 0;
        while (segment < curve.x8Bit.length - 2 && input > curve.x8Bit[segment + 1]) {
            segment++;
        }
        double span = (input - curve.x8Bit[segment])
                / (curve.x8Bit[segment + 1] - (double) curve.x8Bit[segment]);
        return (curve.y8Bit[segment]
                + (curve.y8Bit[segment + 1] - curve.y8Bit[segment]) * span) / 255d;
    }

    /**
     * Scales each pixel by 1 − strength × smoothstep(0.3, 1, r), where r is the distance from the
     * centre scaled so an edge midpoint sits near 0.71 and a corner near 1. The centre is
     * untouched, and a corner keeps about half its value at strength 0.5. Math.max(1, ...) stops a
     * one-pixel dimension from dividing by 0.5.
     */
    public static void applyVignette(Mat bgr, float strength) {
        if (strength <= 0f) return;
        int width = bgr.cols();
        int height = bgr.rows();
        float[] source = new float[width * 3];
        for (int row = 0; row < height; row++) {
            bgr.get(row, 0, source);
            double dy = (row - (height - 1) / 2d) / Math.max(1d, height / 2d);
            for (int col = 0; col < width; col++) {
                double dx = (col - (width - 1) / 2d) / Math.max(1d, width / 2d);
                double radius = Math.sqrt(dx * dx + dy * dy) / 1.4142d;
                double factor = 1d - strength * smoothstep(0.3d, 1d, radius);
                int offset = col * 3;
                source[offset] *= factor;
                source[offset + 1] *= factor;
                source[offset + 2] *= factor;
            }
            bgr.put(row, 0, source);
        }
    }

    /**
     * Integer hash of seed and coordinates in which int multiplication wraps on overflow; the low
     * 16 bits, 0..65535, are divided by 32767.5 and shifted to a value in −1..1.
     */
    public static double hashNoise(int seed, int x, int y) {
        int value = seed ^ (x * 0x45d9f3b) ^ (y * 0x119de1f3);
        value = (value ^ (value >>> 16)) * 0x45d9f3b;
        return ((value ^ (value >>> 16)) & 0xffff) / 32767.5d - 1d;
    }

    /**
     * Grades one input colour in 0..1 and writes the result to output in B, G, R order, matching
     * the table byte order. hsl keeps the HSL of the ungraded input for the protection masks,
     * while grade carries the working colour. applyPreset allocates the four arrays once and
     * passes the same ones for every grid point.
     */
    public static void computeColor(
            double inputB,
            double inputG,
            double inputR,
            ImageFilterCatalog.Preset preset,
            ImageFilterCatalog.HslAdjustment[] hslBands,
            double[] hsl,
            double[] grade,
            double[] rgb,
            double[] output) {
        ImageFilterCatalog.Base base = preset.base;
        rgbToHsl(inputR, inputG, inputB, hsl);
        // Exposure gain first, then contrast around mid-grey 0.5.
        double blue = (inputB * base.exposureGain - 0.5d) * base.contrastAlpha + 0.5d;
        double green = (inputG * base.exposureGain - 0.5d) * base.contrastAlpha + 0.5d;
        double red = (inputR * base.exposureGain - 0.5d) * base.contrastAlpha + 0.5d;
        // Rec. 709 luma weights give the brightness that selects the highlight, shadow, white and
        // black shifts below.
        double luma = 0.2126d * red + (0.7152d * green + 0.0722d * blue);
        double toneAdjust = base.highlights * smoothstep(0.45d, 1d, luma) * 0.25d
                + base.shadows * (1d - smoothstep(0d, 0.55d, luma)) * 0.25d
                + base.whites * smoothstep(0.75d, 1d, luma) * 0.20d
                + base.blacks * (1d - smoothstep(0d, 0.25d, luma)) * 0.20d;
        // Dehaze acts as extra contrast around 0.5, applied together with the tone shift before
        // the per-channel offsets are added.
        double dehazeGain = 1d + base.dehaze * 0.60d;
        blue = (blue + toneAdjust - 0.5d) * dehazeGain + 0.5d + base.bgrShift8Bit[0] / 255d;
        green = (green + toneAdjust - 0.5d) * dehazeGain + 0.5d + base.bgrShift8Bit[1] / 255d;
        red = (red + toneAdjust - 0.5d) * dehazeGain + 0.5d + base.bgrShift8Bit[2] / 255d;
        blue = applyToneCurve(clamp01(blue), preset.toneCurve);
        green = applyToneCurve(clamp01(green), preset.toneCurve);
        red = applyToneCurve(clamp01(red), preset.toneCurve);
        rgbToHsl(red, green, blue, grade);
        grade[1] = clamp01(grade[1] * base.saturationScale);
        // Positive vibrance closes part of the gap to full saturation, so already saturated
        // colours move less: vibrance 0.4 takes 0.5 to 0.5 + 0.5 × 0.2 = 0.6. Negative vibrance
        // scales saturation down.
        if (base.vibrance >= 0f) {
            grade[1] = clamp01(grade[1] + (1d - grade[1]) * base.vibrance * 0.5d);
        } else {
            grade[1] = clamp01(grade[1] * (1d + base.vibrance * 0.5d));
        }
        double hueAdjust = 0d;
        double satAdjust = 0d;
        double lumAdjust = 0d;
        for (int band = 0; band < hslBands.length; band++) {
            // Each band has a triangular window that reaches zero 45° from its centre, and
            // overlapping windows add: hue 45° gets weight 2/3 from orange at 30°, 2/3 from yellow
            // at 60° and none from red.
            double deltaHue = (hslBandCenters[band] - grade[0] + 540d) % 360d - 180d;
            double window = clamp01(1d - Math.abs(deltaHue) / 45d);
            ImageFilterCatalog.HslAdjustment adjust = hslBands[band];
            hueAdjust += window * adjust.hueDegrees;
            satAdjust += window * adjust.saturation;
            lumAdjust += window * adjust.luminance;
        }
        grade[0] = wrapHue(grade[0] + hueAdjust);
        grade[1] = clamp01(grade[1] + satAdjust);
        grade[2] = clamp01(grade[2] + lumAdjust);
        ImageFilterCatalog.ColorGrading grading = preset.colorGrading;
        // Lightness masks for the three zones; balance 1 halves the shadow weight and raises the
        // highlight weight by half, both clamped to 1, and the midtone weight ignores balance.
        double shadowMask = 1d - smoothstep(0.10d, 0.55d, grade[2]);
        double midMask = clamp01(1d - Math.abs(grade[2] - 0.5d) / 0.35d);
        double highlightMask = smoothstep(0.45d, 0.90d, grade[2]);
        double balance = grading.balance;
        applyColorGradeZone(grade, grading.shadow,
                clamp01((1d - balance * 0.5d) * shadowMask));
        applyColorGradeZone(grade, grading.midtone, midMask);
        applyColorGradeZone(grade, grading.highlight,
                clamp01((balance * 0.5d + 1d) * highlightMask));
        double hue = grade[0];
        double saturation = grade[1];
        double lightness = grade[2];
        // Standard HSL to RGB conversion: the sector hPrime picks which channels get chroma and x,
        // and match then restores the lightness.
        double chroma = saturation * (1d - Math.abs(2d * lightness - 1d));
        double hPrime = wrapHue(hue) / 60d;
        double x = chroma * (1d - Math.abs(hPrime % 2d - 1d));
        double primaryR;
        double primaryG;
        double primaryB;
        if (hPrime < 1d) {
            primaryR = chroma;
            primaryG = x;
            primaryB = 0d;
        } else if (hPrime < 2d) {
            primaryR = x;
            primaryG = chroma;
            primaryB = 0d;
        } else if (hPrime < 3d) {
            primaryR = 0d;
            primaryG = chroma;
            primaryB = x;
        } else if (hPrime < 4d) {
            primaryR = 0d;
            primaryG = x;
            primaryB = chroma;
        } else if (hPrime < 5d) {
            primaryR = x;
            primaryG = 0d;
            primaryB = chroma;
        } else {
            primaryR = chroma;
            primaryG = 0d;
            primaryB = x;
        }
        double match = lightness - chroma / 2d;
        rgb[0] = clamp01(primaryR + match);
        rgb[1] = clamp01(primaryG + match);
        rgb[2] = clamp01(primaryB + match);
        // Both masks come from the ungraded input: skin centres on hue 28° with a 30° reach, sky
        // on 210° with a 45° reach, and each is gated by saturation and lightness. The stronger
        // weighted mask blends the result back toward the input colour.
        double skinProtectMask = clamp01(
                1d - Math.abs((28d - hsl[0] + 540d) % 360d - 180d) / 30d)
                * smoothstep(0.08d, 0.35d, hsl[1])
                * smoothstep(0.10d, 0.35d, hsl[2])
                * (1d - smoothstep(0.82d, 1d, hsl[2]));
        double skyProtectMask = clamp01(
                1d - Math.abs((210d - hsl[0] + 540d) % 360d - 180d) / 45d)
                * smoothstep(0.12d, 0.45d, hsl[1])
                * smoothstep(0.20d, 0.55d, hsl[2]);
        double protect = clamp01(Math.max(
                skinProtectMask * base.skinProtect,
                skyProtectMask * base.skyProtect));
        // Fade lowers contrast and lifts blacks: at fade 1 black maps to 0.08 and white to 0.88,
        // before protection is blended in.
        double fade = preset.effects.fade;
        output[0] = (rgb[2] * (1d - 0.20d * fade) + 0.08d * fade) * (1d - protect) + inputB * protect;
        output[1] = (rgb[1] * (1d - 0.20d * fade) + 0.08d * fade) * (1d - protect) + inputG * protect;
        output[2] = (rgb[0] * (1d - 0.20d * fade) + 0.08d * fade) * (1d - protect) + inputR * protect;
    }

    public static void rgbToHsl(
            double red, double green, double blue, double[] hsl) {
        double max = Math.max(red, Math.max(green, blue));
        double min = Math.min(red, Math.min(green, blue));
        double chroma = max - min;
        double lightness = (max + min) / 2d;
        double saturation = 0d;
        double hue = 0d;
        // Near-grey colours keep hue and saturation at 0, which also avoids dividing by a zero
        // chroma.
        if (chroma > 1e-6d) {
            saturation = chroma / (1d - Math.abs(2d * lightness - 1d));
            if (max == red) {
                // This case can give a negative hue; wrapHue brings it into 0..360.
                hue = ((green - blue) / chroma) % 6d;
            } else if (max == green) {
                hue = (blue - red) / chroma + 2d;
            } else {
                hue = (red - green) / chroma + 4d;
            }
            hue *= 60d;
        }
        hsl[0] = wrapHue(hue);
        hsl[1] = clamp01(saturation);
        hsl[2] = clamp01(lightness);
    }

    public static double wrapHue(double hue) {
        // Java's % keeps the sign of the dividend, so −30 stays −30 here and is then moved to 330.
        double wrapped = hue % 360d;
        return wrapped < 0d ? wrapped + 360d : wrapped;
    }

    /**
     * Hermite ramp from 0 at edge0 to 1 at edge1; smoothstep(0.45, 1, 0.725) has t = 0.5 and
     * returns 0.5.
     */
    public static double smoothstep(double edge0, double edge1, double value) {
        double t = clamp01((value - edge0) / (edge1 - edge0));
        return t * t * (3d - 2d * t);
    }

    public static double clamp01(double value) {
        return Math.max(0d, Math.min(1d, value));
    }
}
